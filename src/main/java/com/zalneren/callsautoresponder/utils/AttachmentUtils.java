package com.zalneren.callsautoresponder.utils;

import android.content.Context;
import android.net.Uri;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import logging.DebugLog;

/**
 * Files of message attachments: the text parts of a message are kept as text files in the app's
 * "attachments" folder; pictures, sounds and videos are referred to by their Uri.
 */
public class AttachmentUtils {
	private static final String TAG = "AttachmentUtils";

	/**
	 * The folder under the app's files directory, created when missing; an id of 0 or more names a
	 * sub-folder of it.
	 */
	public static String getFolderPath(String folderName, int id) {
		File folder = new File(CallsAutoresponderApplication.getAppContext().getFilesDir(), folderName);
		if (id >= 0) {
			folder = new File(folder, String.valueOf(id));
		}
		if (!folder.exists() && !folder.mkdirs()) {
			DebugLog.e(TAG, "getFolderPath cannot create " + folder);
		}
		return folder.getAbsolutePath();
	}

	/** Name of the index-th text part of a message. */
	public static String getTextAttachmentName(long messageId, int index) {
		return "message_" + messageId + "_text_" + index + ".txt";
	}

	/** Writes the text as UTF-8 into folderPath/fileName; returns the file's path, or null when it cannot be written. */
	public static String saveTextFile(String folderPath, String fileName, String text) {
		File file = new File(folderPath, fileName);
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
			return file.getAbsolutePath();
		} catch (IOException e) {
			DebugLog.e(TAG, "saveTextFile " + file + " failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * The Uri of a media attachment: a name with a scheme is a Uri already; a plain name is a file,
	 * relative to the attachments folder. Null when that file does not exist.
	 */
	public static Uri resolveUri(Context context, String name) {
		Uri uri = Uri.parse(name);
		if (uri.getScheme() != null) {
			return uri;
		}
		File file = new File(name);
		if (!file.isAbsolute()) {
			file = new File(getFolderPath("attachments", -1), name);
		}
		return file.exists() ? Uri.fromFile(file) : null;
	}
}
