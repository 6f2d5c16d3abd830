/*
 * Exposes the "profilers" table read-only under an authority built from the app name. onCreate
 * opens the shared database and prepares the table. query passes the caller's projection,
 * selection, arguments and sort order directly to the SQL builder, and every write method throws
 * SQLException.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import logging.DebugLog;
import app.ui.Constants;

public class ProfileContentProvider extends ContentProvider {

	public static Uri buildContentUri() {
		String AUTHORITY = "com.zalneren." + Constants.getAppName() + ".profilers";
		return Uri.parse("content://" + AUTHORITY);
	}

	@Override
	public int delete(Uri arg0, String arg1, String[] arg2) {
		throw new SQLException("Read-only access is allowed");
	}

	@Override
	public String getType(Uri uri) {
		String AUTHORITY = "com.zalneren." + Constants.getAppName() + ".profilers";
		String type = "vnd.android.cursor.dir/" + AUTHORITY;

		return type;
	}

	@Override
	public Uri insert(Uri arg0, ContentValues arg1) {
		throw new SQLException("Read-only access is allowed");
	}

	@Override
	public boolean onCreate() {
		AppDatabase.getInstance(getContext());
		// Runs at provider creation, so the table is prepared before any query reaches it.
		AppDatabase.prepareTable(AppDatabase.getInstance(getContext()).getDatabase(), "profilers");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		DebugLog.e("ProfileContentProvider", "start query uri=" + uri.toString());
		// The URI is not parsed, so any path under the authority queries the whole table, filtered
		// only by the selection.
		Cursor cursor = AppDatabase.getInstance(getContext()).getDatabase().query(SupportSQLiteQueryBuilder.builder("profilers").columns(projection).selection(selection, selectionArgs).orderBy(sortOrder).create());
		// Lets observers of this URI re-query when a change is notified on it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri arg0, ContentValues arg1, String arg2, String[] arg3) {
		throw new SQLException("Read-only access is allowed");
	}

}
