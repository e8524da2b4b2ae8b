/*
 * Stores the signed-in user's ID, PW, SessionID and JSessionID in the DratetoUser table. getData
 * reads only the first row, and deleteData clears the whole table. An existing row is changed with
 * updateData, because saveData inserts and fails on a duplicate UserID. Each call opens and closes
 * the shared handle in DB.
 */
package com.drateto.sqllite;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;

public class UserTable {
	public static String getCreateTableDDL() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS DratetoUser ");
		sb.append("(UserID TEXT NOT NULL, PW TEXT NOT NULL, SessionID TEXT NOT NULL, JSessionID TEXT NOT NULL, PRIMARY KEY(UserID)");
		sb.append(");");
		
		return sb.toString();
	}

	synchronized public Hashtable<String, String> getData(Context context){
		DB.openReadableDB(context);
		
		ArrayList<Hashtable<String, String>> reDataList = DB.query(
				"DratetoUser", null, null, null, null, null);
		DB.closeReadableDB();
		
		if(reDataList!=null){
			// Returns the first row as a column-name map. Null means no stored user or a query
			// error.
			return reDataList.get(0);
		}else{
			return null;
		}
	}
	
	synchronized public boolean saveData(Context context, String key, String pw, String sessionID, String jsessionID){
		ContentValues Cvs = new ContentValues();
		Cvs.put("UserID", key);
		Cvs.put("PW", pw);
		// SessionID is NOT NULL, so a null session ID is stored as "" to let the insert succeed.
		Cvs.put("SessionID", sessionID == null ? "" : sessionID);
		Cvs.put("JSessionID", jsessionID);

		DB.openWritableDB(context);
		long reNum = DB.insert("DratetoUser", null, Cvs);
		DB.closeWritableDB();
		
		if(reNum<=0){
			return false;
		}else{
			return true;
		}
	}
	
	synchronized public boolean updateData(Context context, String key, String pw, String sessionID, String jsessionID){
		ContentValues Cvs = new ContentValues();
		Cvs.put("UserID", key);
		Cvs.put("PW", pw);
		Cvs.put("SessionID", sessionID);
		Cvs.put("JSessionID", jsessionID);
		
		DB.openWritableDB(context);
		// The row is matched by the old UserID and all four columns are overwritten. Returns false
		// if no row matched.
		long reNum = DB.update("DratetoUser", Cvs, "UserID = ?", new String[]{key});
		DB.closeWritableDB();

		if(reNum<=0){
			return false;
		}else{
			return true;
		}
	}

	synchronized public boolean deleteData(Context context){
		DB.openWritableDB(context);
		// Passing a null where clause removes every row. Returns false if the table was already
		// empty.
		long reNum = DB.delete("DratetoUser", null, null);
		DB.closeWritableDB();

		if(reNum<=0){
			return false;
		}else{
			return true;
		}
	}
}
