/*
 * Opens the app's SQLite database under the name and version from DbSupport. The first time it is
 * created, it makes two tables with identical columns, favorite_baike_acticle and baike_acticle.
 * Each is keyed by id and holds an article id, a time, title, channel and content.
 */
package com.tormevex.etool.readfollow;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBConnection extends SQLiteOpenHelper {
    public DBConnection(Context ctx) {
        super(ctx, DbSupport.SYSTEM_DATABASE_NAME, null, DbSupport.SYSTEM_DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        String favorite_acticle_sql = "create table favorite_baike_acticle(id bigint auto_increment," +
                "acticleId bigint," +
                "time bigint ," +
                "title varchar(200)," +
                "channel varchar(50)," +
                "content text," +
                "primary key(id));";
        db.execSQL(favorite_acticle_sql);

        String acticle_sql = "create table baike_acticle(id bigint auto_increment," +
                "acticleId bigint," +
                "time bigint ," +
                "title varchar(200)," +
                "channel varchar(50)," +
                "content text," +
                "primary key(id));";
        db.execSQL(acticle_sql);
    }

    /**
     * Empty, so raising SYSTEM_DATABASE_VERSION leaves the existing tables exactly as they are.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                          final int newVersion) {
    }
}
