/*
 * Exposes search_key_table through a ContentProvider. Every operation ignores the incoming Uri and
 * goes straight to the one table, forwarding the selection, arguments and values unchanged. The
 * helper is created in onCreate and only opens the database on the first read or write.
 */
package com.MIRIVO.sphhd.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 搜索关键字的ContentProvider，数据存放在 SearchKeyConn 的 search_key_table 中。
 */
public class SearchKeyProvider extends ContentProvider {

	public static final String AUTHORITY = "com.MIRIVO.sphhd.searchkey";
	public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + SearchKeyConn.TABLE_NAME);

	private SearchKeyConn mConn;

	@Override
	public boolean onCreate() {
		mConn = new SearchKeyConn(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mConn.getReadableDatabase().query(SearchKeyConn.TABLE_NAME, projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 when the row cannot be written, for example on a UNIQUE
		// conflict, and that becomes a null Uri. Otherwise the new row id is appended, e.g. id 5
		// gives URI + "/5".
		long id = mConn.getWritableDatabase().insert(SearchKeyConn.TABLE_NAME, null, values);
		return id < 0 ? null : Uri.withAppendedPath(URI, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mConn.getWritableDatabase().delete(SearchKeyConn.TABLE_NAME, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mConn.getWritableDatabase().update(SearchKeyConn.TABLE_NAME, values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// The dir MIME type is returned for any Uri, including the per-row Uris that insert hands
		// back.
		return "vnd.android.cursor.dir/vnd." + AUTHORITY;
	}
}
