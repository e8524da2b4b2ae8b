/*
 * Key–value store kept in the KVMap table. It reads all pairs or one value, and saves, updates and
 * deletes by key. Saving and updating are separate: saveData fails for a key that already exists,
 * and updateData fails for one that does not, so callers must choose the right method. Each call
 * opens and closes the shared handle in DB.
 */
package com.drateto.sqllite;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;

public class MapTable {
	public static String getCreateTableDDL() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS KVMap ");
		sb.append("(MyKey TEXT NOT NULL, MyValue TEXT NOT NULL, PRIMARY KEY(MyKey DESC)");
		sb.append(");");
		
		return sb.toString();
	}

	/**
	 * Returns null when the table is empty, not an empty list.
	 */
	synchronized public ArrayList<Hashtable<String, String>> getFullData(Context context){
		DB.openReadableDB(context);
		
		ArrayList<Hashtable<String, String>> reDataList = DB.query(
				"KVMap", null, null, null, null, null);
		DB.closeReadableDB();
		
		return reDataList;
	}
	
	synchronized public String getData(Context context, String key){
		DB.openReadableDB(context);
		
		ArrayList<Hashtable<String, String>> reDataList = DB.query(
				"KVMap", "MyKey = ?", new String[]{key}, null, null, null);
		DB.closeReadableDB();
		
		if(reDataList!=null){
			// DB.query never returns an empty list, so a non-null result always has at least one
			// row. MyKey is the primary key, so it has exactly one.
			return reDataList.get(0).get("MyValue");
		}else{
			return null;
		}
	}
	
	synchronized public boolean saveData(Context context, String key, String value){
		ContentValues Cvs = new ContentValues();
		Cvs.put("MyKey", key);
		Cvs.put("MyValue", value);

		DB.openWritableDB(context);
		// A duplicate MyKey makes the insert throw inside DB.insert. The result is then 0 and this
		// method returns false.
		long reNum = DB.insert("KVMap", null, Cvs);
		DB.closeWritableDB();
		
		if(reNum<=0){
			return false;
		}else{
			return true;
		}
	}
	
	synchronized public boolean updateData(Context context, String key, String value){
		ContentValues Cvs = new ContentValues();
		Cvs.put("MyKey", key);
		Cvs.put("MyValue", value);
		
		DB.openWritableDB(context);
		// Returns false when no row has this key, since zero updated rows counts as failure.
		long reNum = DB.update("KVMap", Cvs, "MyKey = ?", new String[]{key});
		DB.closeWritableDB();

		if(reNum<=0){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Returns false when the key did not exist.
	 */
	synchronized public boolean deleteData(Context context, String key){
		DB.openWritableDB(context);
		long reNum = DB.delete("KVMap", "MyKey = ?", new String[]{key});
		DB.closeWritableDB();

		if(reNum<=0){
			return false;
		}else{
			return true;
		}
	}
}
