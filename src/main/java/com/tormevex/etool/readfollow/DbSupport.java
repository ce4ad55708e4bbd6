/*
 * Hands out DbContext wrappers over SQLite databases. One is the app's own database, opened
 * through DBConnection; the others are database files opened directly by path, by default DB_PATH
 * under external storage.
 */
package com.tormevex.etool.readfollow;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tormevex.etool.EToolApplication;

public class DbSupport {

    public static final int SYSTEM_DATABASE_VERSION = 1;

    public static final String SYSTEM_DATABASE_NAME = "wenlu.db";

    public static final String DB_PATH = "/security/db/data.db";

    /**
     * Computed once per instance; setDbPath changes which file getDefaultDB and
     * getDefaultDbContext open.
     */
    private String dbPath = Environment.getExternalStorageDirectory() + DB_PATH;

    private DBConnection dbConnection = new DBConnection(EToolApplication.getInstance());

    public DbContext getSystemDbContext(){
        // getWritableDatabase creates the tables through DBConnection.onCreate on the first call.
        return new DbContext(dbConnection.getWritableDatabase());
    }

    public DbContext getDefaultDbContext() {
        return new DbContext(getDefaultDB());
    }

    public DbContext getDbContext(String path) {
        return new DbContext(getDB(path));
    }

    public SQLiteDatabase getDefaultDB() {
        return getDB(dbPath);
    }

    public SQLiteDatabase getDB(String path) {
        // Without the CREATE flag, the file must already exist, or openDatabase throws
        // SQLiteException.
        return SQLiteDatabase.openDatabase(path, null,SQLiteDatabase.OPEN_READWRITE);
    }

    public String getDbPath() {
        return dbPath;
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }
}
