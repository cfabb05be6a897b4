/*
 * Keeps a local SQLite table of chat contacts keyed by hxid and written through one upsert method.
 * Each call opens the database through a new helper, updates by hxid, inserts when no row matched,
 * then closes the helper. The method is synchronized on the class, so no other call can insert
 * between one call's update and its insert.
 */
package com.MIRIVO.sphhd.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天联系人数据库：保存环信id对应的头像、昵称和用户id
 */
public class DbUtils {

	private static final String DB_NAME = "sph_user.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_USER = "user";

	/**
	 * 以hxid为键保存一个聊天联系人，已有则更新，没有则新增
	 */
	public static synchronized void handleUserDb(Context context, ContentValues userCV) {
		// Values without a non-empty hxid are dropped, since hxid is both the primary key and the
		// match column.
		if (userCV == null || userCV.getAsString("hxid") == null || userCV.getAsString("hxid").equals("")) {
			return;
		}
		// The application context keeps the helper from holding on to an activity.
		UserDbHelper helper = new UserDbHelper(context.getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		// Updating before inserting avoids a primary-key conflict for a known hxid; the keys in
		// userCV are used as column names, so they need to be among hxid, imgurl, nickname and
		// userid.
		int rows = db.update(TABLE_USER, userCV, "hxid = ?", new String[] { userCV.getAsString("hxid") });
		if (rows == 0) {
			db.insert(TABLE_USER, null, userCV);
		}
		helper.close();
	}

	private static class UserDbHelper extends SQLiteOpenHelper {

		public UserDbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs on the first open of a new database; the primary key allows at most one row per
			// hxid.
			db.execSQL("CREATE TABLE " + TABLE_USER
					+ " (hxid TEXT PRIMARY KEY, imgurl TEXT, nickname TEXT, userid TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
