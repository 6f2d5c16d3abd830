/*
 * Gives read-only access to the sending_mms_v2 table. A UriMatcher, built once per process, tells
 * the bare authority (code 1) apart from a single numeric id (code 2). For code 2, query adds an
 * _id filter to the caller's selection, and it sorts by _id when no order is given. getType maps
 * the same codes to MIME types, and insert, update and delete throw SQLException.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import androidx.sqlite.db.SupportSQLiteQueryBuilder;
import android.text.TextUtils;

import logging.DebugLog;
import app.ui.Constants;

/**
 * Handles requests to the SendingMms table of the database.
 */
public class SendingMmsContentProvider extends ContentProvider {

    /**
     * Built lazily on first getType or query, because the authority depends on
     * Constants.getAppName(). It is shared by all instances in the process.
     */
    private static UriMatcher uriMatcher;

    /**
     * Checks for null inside the class lock, so concurrent first calls from getType and query
     * build only one matcher. onCreate does not call this, so the matcher exists only after the
     * first getType or query.
     */
    private void initUriMatcher() {
        synchronized (SendingMmsContentProvider.class) {
        if (uriMatcher == null) {
            String AUTHORITY = "com.zalneren." + Constants.getAppName() + ".sending.mms";

            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

            // The empty path matches the authority alone and returns code 1.
            uriMatcher.addURI(AUTHORITY, "", 1);

            uriMatcher.addURI(AUTHORITY, "#", 2);
        }
        }
    }

    @Override
    public int delete(Uri arg0, String arg1, String[] arg2) {
        throw new SQLException("Read-only access is allowed");
    }

    @Override
    public String getType(Uri uri) {
        initUriMatcher();
        String type = "";
        // A URI matching neither pattern, such as one with a non-numeric or extra segment, throws
        // IllegalArgumentException here.
        switch (uriMatcher.match(uri)) {
            case 1:

                type = "vnd.android.cursor.dir/com.zalneren.uinbox";
                break;
            case 2:
                type = "vnd.android.cursor.item/messages";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new SQLException("Read-only access is allowed");
    }

    @Override
    public boolean onCreate() {
        AppDatabase.getInstance(getContext() /* Context */);

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        if (DebugLog.debugEnabled) {
            DebugLog
                    .e("SendingMmsContentProvider.query()",
                            "performing a query against the SendingMms table");
        }

        initUriMatcher();

        String whereClause = "";
        if (uriMatcher.match(uri) == 2) {
            whereClause += TextUtils.isEmpty(selection) ? "" : selection;
            whereClause += !TextUtils.isEmpty(selection) ? " AND " : "";
            whereClause += "_id";
            whereClause += " = ";
            whereClause += uri.getPathSegments().get(0);
        } else {
            whereClause += TextUtils.isEmpty(selection) ? "" : selection;
        }

        String order;
        // An empty or null sort order falls back to ascending _id, giving a stable row order.
        if (TextUtils.isEmpty(sortOrder)) {
            order = "_id";
        } else {
            order = sortOrder;
        }

        AppDatabase db = AppDatabase.getInstance(getContext() /* Context */);

        Cursor c = db.getDatabase().query(SupportSQLiteQueryBuilder.builder("sending_mms_v2").columns(projection).selection(whereClause, selectionArgs).orderBy(order).create());

        // Registers the requested URI so that content observers are told to re-query when a change
        // is notified on it.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public int update(Uri arg0, ContentValues arg1, String arg2,
                      String[] arg3) {
        throw new SQLException("Read-only access is allowed");
    }
}
