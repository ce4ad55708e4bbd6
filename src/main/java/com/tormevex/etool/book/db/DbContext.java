/*
 * Wraps one SQLiteDatabase and runs raw SQL on it, reading every column back as a string.
 */
package com.tormevex.etool.book.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DbContext {
	private SQLiteDatabase db;
	public DbContext(SQLiteDatabase db) {
		this.db = db;
	}
	
	/**
	 * Each row becomes an array of column strings. The database is closed afterwards, so one
	 * context serves one call, and a database that is already closed gives an empty list.
	 */
	public List<String[]> queryList(String sql, String[] selectionArgs){
		List<String[]> list = new ArrayList<String[]>();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			int columnCount = cursor.getColumnCount();
			while(cursor.moveToNext()){
				String[] items = new String[columnCount];
				for (int i = 0; i < columnCount; i++) {
					items[i] = cursor.getString(i);
				}
				list.add(items);
			}
			cursor.close();
			db.close();
		}
		return list;
	}
	
	/**
	 * Returns column 0 of the first row, or "" when there is no row or the database is closed.
	 */
	public String queryUnique(String sql, String[] selectionArgs){
		String result = "";
		if(db.isOpen()){
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if(cursor.moveToNext()){
				result = cursor.getString(0);
			}
			cursor.close();
			db.close();
		}
		return result;
	}
	
	public void executeSQL(String sql, String[] bindArgs){
		if(db.isOpen()){
			db.execSQL(sql,bindArgs);
			db.close();
		}
	}

	/**
	 * Unlike executeSQL, this takes no bind arguments and leaves the database open.
	 */
	public void execSQL(String sql){
		if(db.isOpen()){
			db.execSQL(sql);
		}
	}
	
	public SQLiteDatabase getDb() {
		return db;
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}
	
}
