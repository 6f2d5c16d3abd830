/*
 * Exposes the "subscribers" table read-only under an authority built from the app name. query
 * forwards projection, selection, arguments and sort order unchanged to the SQL builder, and
 * insert, update and delete each throw SQLException.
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

public class SubscribersContentProvider extends ContentProvider {

    @Override
    public int delete(Uri arg0, String arg1, String[] arg2) {
        throw new SQLException("Read-only access is allowed");
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets the same directory MIME type, because this provider does not recognise
        // single-item paths.
        String AUTHORITY = "com.zalneren." + Constants.getAppName() + ".subscribers";
        return "vnd.android.cursor.dir/" + AUTHORITY;
    }

    @Override
    public Uri insert(Uri arg0, ContentValues arg1) {
        throw new SQLException("Read-only access is allowed");
    }

    @Override
    public boolean onCreate() {
        // Opens the shared database at creation, so that the first query does not have to.
        AppDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        if (DebugLog.debugEnabled)
            DebugLog.e("SubscribersContentProvider", "start query uri=" + uri.toString());
        // The URI path is ignored, so filtering comes only from the selection. A null sort order
        // leaves the row order to SQLite.
        Cursor cursor = AppDatabase.getInstance(getContext()).getDatabase()
                .query(SupportSQLiteQueryBuilder.builder("subscribers").columns(projection).selection(selection, selectionArgs).orderBy(sortOrder).create());
        // Lets content observers of this URI re-query when a change is notified on it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri arg0, ContentValues arg1, String arg2, String[] arg3) {
        throw new SQLException("Read-only access is allowed");
    }

}
