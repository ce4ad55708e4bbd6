/*
 * Hands out DbContext wrappers over two kinds of database. One is the helper-managed app database
 * from DBConnection, opened writable. The others are database files opened read-write by path,
 * with a default path under external storage. setDbPath changes that default for later calls to
 * getDefaultDB and getDefaultDbContext.
 */
package com.tormevex.gaokao.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tormevex.gaokao.XiaoYouApplication;

public class DbSupport {

    public static final int SYSTEM_DATABASE_VERSION = 1;
    public static final String SYSTEM_DATABASE_NAME = "wenlu.db";
    public static final String DB_PATH = "/security/db/data.db";
	
	private DBConnection dbConnection;
	
	/**
	 * Set once per instance from the external storage root plus DB_PATH; later default calls read
	 * this field, so setDbPath redirects them.
	 */
	private String dbPath = Environment.getExternalStorageDirectory()+DB_PATH;

	public DbSupport()
    {
       // Creating the helper does not open anything; the first getWritableDatabase call in
       // getSystemDbContext opens the file and runs onCreate if the file is new.
       dbConnection= new DBConnection(XiaoYouApplication.getInstance());
    }

	/**
	 * 获取系统DBContext
	 * @return
	 */
	public DbContext getSystemDbContext(){
		return new DbContext(dbConnection.getWritableDatabase());
	}
	
	/**
	 * 获取默认DBContext
	 * @return
	 */
	public DbContext getDefaultDbContext(){
		return new DbContext(getDefaultDB());
	}
	
	/**
	 * 获取DBContext，根据数据库路径
	 * @param dbPath
	 * @return
	 */
	public DbContext getDbContext(String dbPath){
		return new DbContext(getDB(dbPath));
	}
	
	/**
	 * 获取默认SQLiteDatabase
	 * @return
	 */
	public SQLiteDatabase getDefaultDB(){
		return getDB(dbPath);
	}
	
	/**
	 * 根据数据库路径获取SQLiteDatabase
	 * @param dbPath
	 * @return
	 */
	public SQLiteDatabase getDB(String dbPath){
		// Without a create flag, a file that does not exist makes this throw instead of being
		// created.
		return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
	
	public String getDbPath() {
		return dbPath;
	}

	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}
}
