/*
 * Writes timestamped log lines to LogDao and exports them to a target given as a content URI. Each
 * inserted entry gets the current wall-clock time. The export reads the same cursor the getter
 * returns, taking column 0 as epoch millis and column 1 as text, and writes one formatted line per
 * row.
 */
package app.repository

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import app.dao.LogDao
import app.data.model.LogsData
import logging.Logger
import app.ui.Constants
import java.io.FileOutputStream
import java.util.Date

class LogsRepository(context: Context, logsDao: LogDao) {
    private val logsDao: LogDao = logsDao;
    private val context: Context = context;
    companion object {
        const val LOG = "LogsRepository";
    }

    fun insertLog(logStr: String) {
        logsDao.insert(LogsData(null, System.currentTimeMillis(), logStr));
    }

    fun getAllLogs(): Cursor? {
        return logsDao.getLogsCursor();
    }

    /**
     * Returns false after logging any exception raised while opening, reading or writing. A null
     * cursor is logged but still returns true. The finally block closes the cursor, the stream and
     * the descriptor whatever happened.
     */
    fun exportToFile(filePath: String) : Boolean {
        var retVal = true;
        var fileOutputStream: FileOutputStream? = null;
        var fd: ParcelFileDescriptor? = null;
        var cursor: Cursor? = null;
        Logger.info(LOG, "flashDbToFile filePath:#" + filePath);
        try {
            fd = context.contentResolver.openFileDescriptor(Uri.parse(filePath), "w")
            fileOutputStream = FileOutputStream(fd?.fileDescriptor);
            cursor = logsDao.getLogsCursor();
            if(cursor != null) {
                val sb = StringBuilder();
                while (cursor!!.moveToNext()) {
                    val time: Long = cursor?.getLong(0)!!;
                    val log: String? = cursor?.getString(1);
                    // A null log text is appended as the string "null". The builder is cleared
                    // after each write, so every row is encoded and written on its own.
                    sb.append(Date(time).toString()).append(" ").append(log).append(Constants.NEW_LINE);
                    val logBytes = sb.toString().toByteArray();
                    fileOutputStream.write(logBytes);
                    sb.delete(0, sb.length)
                }
            } else {
                Logger.error(LOG, "flashDbToFile Cursor is NULL");
            }
        } catch (e: Exception) {
            Logger.error(LOG, "flashDbToFile exception:" + e.message);
            retVal = false;
        } finally {
            cursor?.close();
            fileOutputStream?.close();
            fd?.close();
        }
        return retVal;
    }
}
