package com.zalneren.callsautoresponder.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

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

	// ---- used by the reply editor (EditStatus) for MMS attachments

	/** Kind of an image attachment by its MIME type: 1 a GIF (copied and shown as it is), 0 any other. */
	public static int getSubtype(Context context, Uri uri) {
		return "image/gif".equals(context.getContentResolver().getType(uri)) ? 1 : 0;
	}

	/**
	 * Copies a chosen attachment into the message's folder (attachments/messageId) under its own name; returns the
	 * copy's Uri, or null when it cannot be read or written.
	 */
	public static Uri copyAttachment(Context context, int messageId, int type, Uri uri, int subtype) {
		File copy = new File(getFolderPath("attachments", messageId), getFileName(uri));
		try (InputStream in = context.getContentResolver().openInputStream(uri);
			 OutputStream out = new FileOutputStream(copy)) {
			if (in == null) {
				return null;
			}
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			return Uri.fromFile(copy);
		} catch (IOException e) {
			DebugLog.e(TAG, "copyAttachment " + uri + " type " + type + " failed: " + e.getMessage());
			return null;
		}
	}

	/** Size in bytes of a video or sound attachment; 0 when unknown. */
	public static long getMediaSize(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return getFileSize(uri);
		}
		try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getLong(0);
			}
		} catch (RuntimeException e) {
			DebugLog.e(TAG, "getMediaSize " + uri + " failed: " + e.getMessage());
		}
		return 0;
	}

	/** Size in bytes of an image attachment; 0 when unknown. */
	public static long getImageSize(Context context, Uri uri) {
		return getMediaSize(context, uri);
	}

	/** Size in bytes of a file Uri; 0 when the file is missing. */
	public static long getFileSize(Uri uri) {
		return uri.getPath() == null ? 0 : new File(uri.getPath()).length();
	}

	/** The image of an attachment, or null when it cannot be decoded. */
	public static Bitmap loadBitmap(Context context, Uri uri, int subtype) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return in == null ? null : BitmapFactory.decodeStream(in);
		} catch (IOException | RuntimeException e) {
			DebugLog.e(TAG, "loadBitmap " + uri + " failed: " + e.getMessage());
			return null;
		}
	}

	/** The file name of an attachment: the last part of its Uri. */
	public static String getFileName(Uri uri) {
		String name = uri.getLastPathSegment();
		return name == null ? "attachment" : name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * Deletes the files of a message that are not named in fileNames: its copies in attachments/messageId and its
	 * text parts in attachments.
	 */
	public static void removeUnusedFiles(int messageId, List<String> fileNames) {
		File[] copies = new File(getFolderPath("attachments", messageId)).listFiles();
		File[] texts = new File(getFolderPath("attachments", -1)).listFiles();
		String textPrefix = "message_" + messageId + "_text_";
		for (File[] files : new File[][]{copies, texts}) {
			if (files == null) {
				continue;
			}
			for (File file : files) {
				boolean ofMessage = files == copies || file.getName().startsWith(textPrefix);
				if (file.isFile() && ofMessage && !fileNames.contains(file.getName()) && !file.delete()) {
					DebugLog.e(TAG, "removeUnusedFiles cannot delete " + file);
				}
			}
		}
	}

	/** The UTF-8 text of a file, or null when it cannot be read. */
	public static String readTextFile(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		byte[] bytes = new byte[(int) file.length()];
		try (InputStream in = new FileInputStream(file)) {
			int offset = 0;
			int read;
			while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) > 0) {
				offset += read;
			}
			return new String(bytes, 0, offset, StandardCharsets.UTF_8);
		} catch (IOException e) {
			DebugLog.e(TAG, "readTextFile " + path + " failed: " + e.getMessage());
			return null;
		}
	}

	/** Where a chosen attachment comes from: the path of a file Uri, else the name the provider gives it. */
	public static String getFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getString(0);
			}
		} catch (RuntimeException e) {
			DebugLog.e(TAG, "getFilePath " + uri + " failed: " + e.getMessage());
		}
		return uri.toString();
	}
}
