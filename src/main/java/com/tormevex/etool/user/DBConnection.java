/*
 * SQLiteOpenHelper for the app database named and versioned by DbSupport constants; it creates the
 * footprint table when the database file is first created.
 */
package com.tormevex.etool.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBConnection extends SQLiteOpenHelper {
    public DBConnection(Context ctx) {
        super(ctx, DbSupport.SYSTEM_DATABASE_NAME, null, DbSupport.SYSTEM_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table footprint(fid bigint auto_increment,type int,content text, time bigint,title varchar(500),primary key(fid));";
        db.execSQL(sql);
    }

    /**
     * Empty, so raising the version leaves an existing schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
