/*
 * Serves files from the MMS storage directory: openFile opens them and delete removes them, while
 * query, insert, update and getType do nothing and return null or 0. Both file operations resolve
 * the URI path against a base directory. They refuse any target whose canonical path falls outside
 * that directory, so "../" segments or symlinks cannot reach other files.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.android.mms.util.MmsUtils;

import logging.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MmsContentProvider extends ContentProvider {

	@Override
	public int delete(Uri uri, String arg1, String[] arg2) {
		// If getDirPath returns null, new File(null, child) resolves the URI path on its own, and
		// the containment check then uses the working directory as its base.
		String path = MmsUtils.getDirPath();
		File delFile = new File(path, uri.getPath());
		// The containment check comes before exists(), so a path that escapes the directory
		// returns 0 without being examined.
		if (!isInsideDirectory(path == null ? null : new File(path), delFile)) {
			return 0;
		}
		if (delFile.exists()) {
			boolean result = delFile.delete();
			DebugLog.e("MmsContentProvider",
					"delete File uri=" + uri.toString() + " result=" + result);
			return result ? 1 : 0;
		}
		return 0;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		DebugLog.e("MmsContentProvider", "openFile=" + uri.toString() + " mode="
				+ mode + " path=" + uri.getPath());

		File mmsDirectory = MmsUtils.getMmsDirectory();
		// Only the exact mode "r" opens read-only. Any other mode, including "rw" and "w", opens
		// write-only, creating the file and truncating existing content.
		int m = TextUtils.equals(mode, "r") ? ParcelFileDescriptor.MODE_READ_ONLY
				: ParcelFileDescriptor.MODE_WRITE_ONLY|ParcelFileDescriptor.MODE_CREATE|ParcelFileDescriptor.MODE_TRUNCATE;
		File filePath = new File(mmsDirectory, uri.getPath());
		if (!isInsideDirectory(mmsDirectory, filePath)) {
			throw new FileNotFoundException(uri.getPath());
		}
		return ParcelFileDescriptor.open(filePath, m);
	}

	/**
	 * Canonical paths resolve "..", "." and symlinks before the comparison. The separator is
	 * appended so that a sibling such as /x/mms2 is not taken to be inside /x/mms. The base
	 * directory itself counts as inside. An IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File baseDir, File file) {
		try {
			String basePath = (baseDir == null ? new File("") : baseDir).getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.equals(basePath) || filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues arg1) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] arg1, String arg2, String[] arg3,
			String arg4) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
