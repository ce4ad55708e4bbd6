/*
 * Hands out DbContext wrappers around SQLite databases: the app's own database through
 * DBConnection, or any database file opened by path. The default path is fixed at construction as
 * external storage plus DB_PATH, and setDbPath replaces it for later default opens.
 */
package com.tormevex.etool.baike;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.book.db.DbContext;

public class DbSupport {
	public static final String DB_PATH = "/security/db/data.db";

	private String dbPath = Environment.getExternalStorageDirectory() + DB_PATH;

	public static final String SYSTEM_DATABASE_NAME = "wenlu.db";

	public static final int SYSTEM_DATABASE_VERSION = 1;
	
	private DBConnection dbConnection;
	
	public DbSupport(){
		dbConnection=new DBConnection(EToolApplication.getInstance());
	}
	
	public DbContext getSystemDbContext() {
		return new DbContext(dbConnection.getWritableDatabase());
	}

	public DbContext getDefaultDbContext() {
		return new DbContext(getDefaultDB());
	}

	public DbContext getDbContext(String dbPath) {
		return new DbContext(getDB(dbPath));
	}

	public SQLiteDatabase getDefaultDB() {
		return getDB(dbPath);
	}

	/**
	 * Opens read-write without a create flag, so the file must already exist; each call opens a
	 * new handle.
	 */
	public SQLiteDatabase getDB(String dbPath) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null,
				SQLiteDatabase.OPEN_READWRITE);
		return db;
	}

	public String getDbPath() {
		return dbPath;
	}

	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}
}
