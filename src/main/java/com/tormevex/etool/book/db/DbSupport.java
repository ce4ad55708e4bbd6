/*
 * Hands out DbContext objects over either the helper-managed system database or a database file
 * opened by path, which by default sits under external storage.
 */
package com.tormevex.etool.book.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tormevex.etool.EToolApplication;

public class DbSupport{
	public static final int SYSTEM_DATABASE_VERSION = 1;
	public static final String DB_PATH = "/security/db/data.db";
	public static final String SYSTEM_DATABASE_NAME = "sw.db";
	
	/**
	 * Computed once for each instance; setDbPath affects only later calls to getDefaultDB.
	 */
	private String dbPath = Environment.getExternalStorageDirectory() + DB_PATH;
	private DBConnection dbConnection = new DBConnection(EToolApplication.getInstance());
	
	public DbContext getSystemDbContext(){
		// Returns a new context on each call, because a context closes the database after use, and
		// the helper reopens the database on the next call.
		return new DbContext(dbConnection.getWritableDatabase());
	}
	
	public DbContext getDefaultDbContext(){
		return new DbContext(getDefaultDB());
	}
	
	public DbContext getDbContext(String path){
		return new DbContext(getDB(path));
	}
	
	public SQLiteDatabase getDefaultDB(){
		return getDB(dbPath);
	}
	
	public SQLiteDatabase getDB(String path){
		// Opened read-write without a create flag, so the file must already exist.
		return SQLiteDatabase.openDatabase(path, null,SQLiteDatabase.OPEN_READWRITE);
	}
	
	public String getDbPath() {
		return dbPath;
	}
	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}
}
