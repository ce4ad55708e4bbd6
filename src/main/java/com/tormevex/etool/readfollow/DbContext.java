package com.tormevex.etool.readfollow;

import android.database.sqlite.SQLiteDatabase;

/**
 * The follow-read database wrapper: the same as book.db.DbContext.
 */
public class DbContext extends com.tormevex.etool.book.db.DbContext {
	public DbContext(SQLiteDatabase db) {
		super(db);
	}
}
