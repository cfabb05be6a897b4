/*
 * Opens the local SQLite file behind the search-keyword provider and creates its single table on
 * first use.
 */
package com.MIRIVO.sphhd.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索关键字数据库：热词（row1、row2…）与搜索历史（history）共用一张表 search_key_table。
 * 同一 parent_id 下的关键字唯一，REPLACE INTO 时重复的关键字只保留最新的一行。
 */
public class SearchKeyConn extends SQLiteOpenHelper {

	private static final String DB_NAME = "search_key.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, and that drops the table, so
	 * every stored keyword row is lost.
	 */
	private static final int DB_VERSION = 1;
	public static final String TABLE_NAME = "search_key_table";

	public SearchKeyConn(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each row gets an autoincrement _id. The composite UNIQUE constraint means a second row
		// with the same parent_id and keyWords conflicts, and how the conflict resolves depends on
		// the insert statement used.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "parent_id TEXT, SearchTitle TEXT, SearchImg TEXT, keyWords TEXT, "
				+ "UNIQUE (parent_id, keyWords))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
