/*
 * Opens and migrates the app database and logs each lifecycle step with the database name and
 * version. Those two fields exist only for the log lines. A new database gets the KVMap,
 * DratetoUser and Company tables. A version change rebuilds the user and company tables.
 */
package com.drateto.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateto.util.DratetoLog;

public class DatabaseHelper extends SQLiteOpenHelper {
	private String name;
	private int version;

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		
		this.name = name;
		this.version = version;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DratetoLog.d(DratetoLog.SQLLITE_LOG, "onCreate DB="+this.name+", version="+this.version);
		
		// Each DDL runs in its own transaction, so a failure in a later table leaves the earlier
		// ones created.
		DB.execTransactionSQL(db, MapTable.getCreateTableDDL());
		DB.execTransactionSQL(db, UserTable.getCreateTableDDL());
		DB.execTransactionSQL(db, CompanyTable.getCreateTableDDL());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// The logged version is the new one held by this helper, not oldVersion.
		DratetoLog.d(DratetoLog.SQLLITE_LOG, "onUpgrade DB="+this.name+", version="+this.version);

		// Only DratetoUser and Company are dropped. KVMap keeps its rows, because its CREATE
		// statement in onCreate uses IF NOT EXISTS.
		DB.execTransactionSQL(db, "DROP TABLE IF EXISTS DratetoUser");
		DB.execTransactionSQL(db, "DROP TABLE IF EXISTS Company");
		
		onCreate(db);
	}

	@Override
	synchronized public void close() {
		super.close();
		
		DratetoLog.d(DratetoLog.SQLLITE_LOG, "close DB="+this.name+", version="+this.version);
	}

	@Override
	synchronized public SQLiteDatabase getReadableDatabase() {
		DratetoLog.d(DratetoLog.SQLLITE_LOG, "getReadableDatabase DB="+this.name+", version="+this.version);
		
		return super.getReadableDatabase();
	}

	@Override
	synchronized public SQLiteDatabase getWritableDatabase() {
		DratetoLog.d(DratetoLog.SQLLITE_LOG, "getWritableDatabase DB="+this.name+", version="+this.version);
		
		return super.getWritableDatabase();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		
		DratetoLog.d(DratetoLog.SQLLITE_LOG, "onOpen DB="+this.name+", version="+this.version);
	}
	
}
