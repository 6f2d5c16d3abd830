/*
 * Builds the app's MMS folder under external storage, creating it when missing, and reads the raw
 * bytes of a PDU from a content URI. getMmsDirectory takes its location from getDirPath, while
 * readPduFromContentUri stands alone.
 */
package com.android.mms.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

import logging.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class MmsUtils {
    private static final String TAG = "MmsUtils";

    /**
     * Joins the external storage root, the application's storage directory name and "mms" with the
     * platform separator, giving root/name/mms; this method neither checks nor creates the folder.
     */
    public static String getDirPath() {
        return Environment.getExternalStorageDirectory().toString() + File.separator
                + CallsAutoresponderApplication.getStorageDirName(CallsAutoresponderApplication.getInstance()) + File.separator
                + "mms";
    }

    public static File getMmsDirectory() {
        File sdcard = new File(getDirPath());
        // mkdirs also creates missing parent folders. Its result is only logged, so the returned
        // File may name a folder that still does not exist.
        if (!sdcard.exists()) {
            boolean dirCreated = sdcard.mkdirs();
            if (DebugLog.debugEnabled) DebugLog.debug(TAG, "dirCreated=" + dirCreated);
        }
        return sdcard;
    }

    public static byte[] readPduFromContentUri(Context context, Uri contentUri) {
        if (contentUri == null) {
            return null;
        }
        byte[] data;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream bufferOut = new ByteArrayOutputStream();
        int size;
        // Copies the stream in 1024-byte chunks until read returns -1, and try-with-resources
        // closes the stream. Any exception while opening or reading is logged and gives null, the
        // same result as a null URI.
        try (InputStream in = context.getContentResolver().openInputStream(contentUri)) {
            while ((size = in.read(buffer)) != -1) {
                bufferOut.write(buffer, 0, size);
            }
            data = bufferOut.toByteArray();
        } catch (Exception e) {
            DebugLog.error(TAG, "readPduFromContentUri exception : " + e.getMessage(), e);
            return null;
        }
        return data;
    }
}
