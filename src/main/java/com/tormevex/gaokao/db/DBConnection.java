/*
 * Defines the app's own SQLite schema through the platform open-helper. The database name and
 * version come from DbSupport, and on first open the helper calls onCreate, which creates five
 * tables: saved news, saved words, news, selected news and web addresses.
 */
package com.tormevex.gaokao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBConnection extends SQLiteOpenHelper
{
    public DBConnection(Context ctx) {
        super(ctx, DbSupport.SYSTEM_DATABASE_NAME, null, DbSupport.SYSTEM_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table declares id as integer with primary key(id), so SQLite uses it as the rowid
        // alias and assigns it when an insert leaves it out; saveTime holds a long value.
        String favoriteNews_SQL = "create table favorite_news(id integer,newsId int,saveTime bigint ,title varchar(200),subtitle varchar(500),content text,primary key(id));";
        db.execSQL(favoriteNews_SQL);

        String favoriteWords_SQL = "create table favorite_word(id integer,newsId int,saveTime bigint,word varchar(200),content text,primary key(id));";
        db.execSQL(favoriteWords_SQL);

        // news and select_news have identical columns; channel becomes 'all' when an insert does
        // not set it.
        String news_SQL = "create table news(id integer,newsId int,title varchar(200),subtitle varchar(500),content text, channel varchar(50) NULL DEFAULT 'all',primary key(id));";
        db.execSQL(news_SQL);

        String selectnews_SQL = "create table select_news(id integer,newsId int,title varchar(200),subtitle varchar(500),content text, channel varchar(50) NULL DEFAULT 'all',primary key(id));";
        db.execSQL(selectnews_SQL);

        String webaddress_SQL = "create table web_addr(id integer,title varchar(200),url varchar(2000),time bigint,primary key(id));";
        db.execSQL(webaddress_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
