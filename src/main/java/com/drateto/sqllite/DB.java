/*
 * Static access layer for the app's single SQLite file. It holds one writable and one readable
 * handle that all table classes share. Callers must call openWritableDB or openReadableDB, then
 * one operation, then the matching close. Each write helper wraps its work in a transaction and
 * turns SQLException into a result of 0. query converts a cursor into a list of
 * column-name-to-value Hashtables.
 */
package com.drateto.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Hashtable;

public class DB {
	private static final int DATABASE_VERSION = 10;
	private static final String DATABASE_NAME = "drateto.sse.sqlite.db";

	private static SQLiteDatabase writableDB;
	private static SQLiteDatabase readableDB;

	/**
	 * A new helper is built on every open. The schema version is read from DATABASE_VERSION, and a
	 * raised version triggers DatabaseHelper.onUpgrade.
	 */
	private static DatabaseHelper getDatabaseHelper(Context context){
		return new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public static void openWritableDB(Context context){
		// A handle left open by an earlier caller is closed before being replaced, so only one
		// writable handle exists at a time.
		closeWritableDB();
		
		writableDB = getDatabaseHelper(context).getWritableDatabase();
	}

	public static void closeWritableDB(){
		if(writableDB!=null){
			writableDB.close();
			writableDB = null;
		}
	}
	
	public static void openReadableDB(Context context){
		closeReadableDB();
		
		readableDB = getDatabaseHelper(context).getReadableDatabase();
	}

	public static void closeReadableDB(){
		if(readableDB!=null){
			readableDB.close();
			readableDB = null;
		}
	}
	
	/**
	 * Requires openReadableDB first. If readableDB is null or the query throws, the result is
	 * null. The result is also null when there are no rows, never an empty list.
	 */
	public static ArrayList<Hashtable<String, String>> query(
			String table, String selection, String[] selectionArgs, 
			String groupBy, String having, String orderBy){

		try {
			ArrayList<Hashtable<String, String>> list = null;
			
			Cursor cursor = readableDB.query(
					table, null, selection, selectionArgs, groupBy, having, orderBy);
			
			if(cursor!=null && cursor.getCount()!=0){
				list = new ArrayList<Hashtable<String,String>>();
				
				if(!cursor.isFirst()){
					cursor.moveToFirst();
				}
				
				// Each row becomes one Hashtable keyed by column name, sized to the column count,
				// and is added in cursor order.
				for(int i=0; i<cursor.getCount(); i++){
					Hashtable<String, String> h = new Hashtable<String, String>(cursor.getColumnCount());
					
					for(int j=0; j<cursor.getColumnCount(); j++){
						h.put(cursor.getColumnName(j), cursor.getString(j));
					}
					
					cursor.moveToNext();
					
					list.add(h);
				}
			}
			
			cursor.close();
			
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the new row ID. If insertOrThrow fails (for example on a duplicate primary key), it
	 * returns 0 and the transaction ends without commit.
	 */
	public static long insert(String table, String nullColumnHack, ContentValues values){

		long reNum = 0;
		try {
			writableDB.beginTransaction();
			reNum = writableDB.insertOrThrow(table, nullColumnHack, values);
			writableDB.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			writableDB.endTransaction();
		}

		return reNum;
	}

	/**
	 * All rows go in one transaction, so one failing row rolls back the whole batch. On success
	 * the result is the row ID of the last row inserted.
	 */
	public static long insertBatch(String table, String nullColumnHack,
			ContentValues[] values) {
		long reNum = 0;
		try {
			writableDB.beginTransaction();
			for (int i = 0; i < values.length; i++) {
				reNum = writableDB.insertOrThrow(table, nullColumnHack,
						values[i]);
			}
			writableDB.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			writableDB.endTransaction();
		}
		return reNum;
	}

	/**
	 * Returns the number of rows deleted, or 0 on error. A null whereClause deletes every row.
	 */
	public static int delete(String table, String whereClause, String[] whereArgs){

		int reNum = 0;
		try {
			writableDB.beginTransaction();
			reNum = writableDB.delete(table, whereClause, whereArgs);
			writableDB.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			writableDB.endTransaction();
		}

		return reNum;
	}

	/**
	 * Returns the number of rows changed. A key with no match gives 0, just as an error does.
	 */
	public static int update(String table, ContentValues values, String whereClause, String[] whereArgs){

		int reNum = 0;
		try {
			writableDB.beginTransaction();
			reNum = writableDB.update(table, values, whereClause, whereArgs);
			writableDB.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			writableDB.endTransaction();
		}

		return reNum;
	}

	/**
	 * Works on the database passed in by the helper's callbacks, not on the static handles. Unlike
	 * the helpers above, it lets exceptions propagate after the rollback.
	 */
	public static void execTransactionSQL(SQLiteDatabase db, String sql){
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
