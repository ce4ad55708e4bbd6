/*
 * Opens the app's private sw.db through SQLiteOpenHelper and, when the file is first created,
 * makes the news, favarite_category and wordbook tables; favorite_book is created elsewhere when
 * first needed.
 */
package com.tormevex.etool.book.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBConnection extends SQLiteOpenHelper{
	
	public DBConnection(Context ctx) {
		super(ctx, DbSupport.SYSTEM_DATABASE_NAME, null, DbSupport.SYSTEM_DATABASE_VERSION);
	}
	public void onCreate(SQLiteDatabase db) {
		//新闻管理
		String news_SQL = "create table news(id integer primary key autoincrement,newsId int,title varchar(200),version int,content text,channel varchar(50));";
		db.execSQL(news_SQL);
		
		//收藏分类
		String favarite_category_SQL = "create table favarite_category(id integer primary key autoincrement,category varchar(200));";
		db.execSQL(favarite_category_SQL);

		//生词本
		String wordbook_SQL = "create table wordbook(id integer primary key autoincrement,word varchar(200),time bigint(20),content text);";
		db.execSQL(wordbook_SQL);
	}
	/**
	 * At version 1 there is no upgrade step; this runs only when SYSTEM_DATABASE_VERSION rises,
	 * and even then it changes nothing.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
