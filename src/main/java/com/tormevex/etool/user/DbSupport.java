/*
 * Hands out SQLite databases and DbContext wrappers from two sources: the app's own database
 * through DBConnection, and database files opened by absolute path. The default path sits under
 * external storage and can be changed with setDbPath before later default opens.
 */
package com.tormevex.etool.user;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.book.db.DbContext;

public class DbSupport {
    public static final int SYSTEM_DATABASE_VERSION = 1;
    public static final String SYSTEM_DATABASE_NAME = "tata.db";

    public static final String DB_PATH = "/security/db/data.db";

    /**
     * Example: a storage root of /sdcard gives /sdcard/security/db/data.db.
     */
    private String dbPath = Environment.getExternalStorageDirectory() + DB_PATH;

    private DBConnection dbConnection;

    public DbSupport() {
        dbConnection = new DBConnection(EToolApplication.getInstance());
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
     * Opens read-write without the create flag, so a database file must already exist at dbPath.
     */
    public SQLiteDatabase getDB(String dbPath) {
        return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public String getDbPath() {
        return dbPath;
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }
}
