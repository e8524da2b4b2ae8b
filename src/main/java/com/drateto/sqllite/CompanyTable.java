/*
 * Defines and uses the Company table: its DDL, a substring search over three columns, batch
 * insert, and delete-all. Each method opens the shared handle in DB, runs a single operation, and
 * closes it again, so calls must not overlap with other DB users.
 */
package com.drateto.sqllite;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;

public class CompanyTable {
	public static String getCreateTableDDL() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS Company ");
		// CompanyID is the primary key, so saving a company whose ID already exists makes the
		// insert throw. Because insertBatch runs in one transaction, the whole batch is then
		// rolled back.
		sb.append("(StockID TEXT NOT NULL, CompanyID TEXT NOT NULL, CompanyShortName TEXT NOT NULL," +
				" LogoUrl TEXT NOT NULL, CompanyPinYin TEXT NOT NULL,PRIMARY KEY(CompanyID)");
		sb.append(");");
		
		return sb.toString();
	}

	/**
	 * Returns rows whose StockID, CompanyShortName or CompanyPinYin contains key, sorted by
	 * StockID. It returns null both when nothing matches and when any exception occurs.
	 */
	synchronized public ArrayList<Hashtable<String, String>> likeData(Context context, String key) {
		try {
			DB.openReadableDB(context);
			
			// the search text is bound as an argument, wrapped in % for a substring match
			String pattern = "%" + key + "%";
			StringBuffer sb = new StringBuffer();
			sb.append("StockID Like ? escape '"+((char)3)+"' ");
			sb.append("Or CompanyShortName Like ? escape '"+((char)3)+"' ");
			sb.append("Or CompanyPinYin Like ? escape '"+((char)3)+"' ");
			
			ArrayList<Hashtable<String, String>> reDataList = DB.query(
					"Company", sb.toString(), new String[]{pattern, pattern, pattern}, null, null, " StockID ASC");
			
			DB.closeReadableDB();

			if (reDataList != null) {
				return reDataList;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Each row of datas is read as [StockID, CompanyShortName, LogoUrl, CompanyID, optional
	 * CompanyPinYin]. Returns true when the batch insert reports a positive row ID.
	 */
	public synchronized boolean saveBatchData(Context context, String[][] datas) {
		ContentValues[] Cvs = new ContentValues[datas.length];
		for (int i = 0; i < Cvs.length; i++) {
			Cvs[i] = new ContentValues();
			Cvs[i].put("StockID", datas[i][0]);
			Cvs[i].put("CompanyShortName", datas[i][1]);
			Cvs[i].put("LogoUrl", datas[i][2]);
			Cvs[i].put("CompanyID", datas[i][3]);
			// CompanyPinYin is NOT NULL. A missing or empty fifth element is stored as "-", so the
			// row can still be inserted and stays searchable.
			if (datas[i].length > 4) {
				if (datas[i][4].equals("")) {
					Cvs[i].put("CompanyPinYin", "-");
				} else {// 有CompanyPinYin
					Cvs[i].put("CompanyPinYin", datas[i][4]);
				}
			} else {
				Cvs[i].put("CompanyPinYin", "-");
			}
		}

		DB.openWritableDB(context);
		long reNum = DB.insertBatch("Company", null, Cvs);
		DB.closeWritableDB();

		if (reNum <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns false when the table was already empty, because zero deleted rows is treated like a
	 * failure.
	 */
	public synchronized boolean deleteAllData(Context context) {
		DB.openWritableDB(context);
		long reNum = DB.delete("Company", null, null);
		DB.closeWritableDB();

		if (reNum <= 0) {
			return false;
		} else {
			return true;
		}
	}
}
