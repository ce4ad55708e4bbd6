/*
 * Opens the SQLite database named by DbSupport at its version and, only when the database is first
 * created, makes two tables with identical columns: favorite_baike_acticle and baike_acticle.
 */
package com.tormevex.etool.baike;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBConnection extends SQLiteOpenHelper {

	public DBConnection(Context ctx) {
		super(ctx, DbSupport.SYSTEM_DATABASE_NAME, null,DbSupport.SYSTEM_DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建所有表
		String favorite_acticle_sql="create table favorite_baike_acticle(id bigint auto_increment,acticleId bigint," +
				"time bigint ," +
				"title varchar(200),channel varchar(50),content text,primary key(id));";
		db.execSQL(favorite_acticle_sql);
		
		 // The second statement reuses the same variable and defines exactly the same columns as
		 // the first.
		 favorite_acticle_sql="create table baike_acticle(id bigint auto_increment,acticleId bigint," +
				"time bigint ," +
				"title varchar(200),channel varchar(50),content text,primary key(id));";
		db.execSQL(favorite_acticle_sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
