package com.tormevex.gaokao.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The same thing as the book module's DbContext, under the name DbSupport uses.
 */
public class DbContext extends com.tormevex.etool.book.db.DbContext {

	public DbContext(SQLiteDatabase db) {
		super(db);
	}
}
