/*
 * Backs up the app's Room database file to Google Drive's app-data space and restores it by
 * copying rows. searchBackup, restoreBackup and storeBackup each launch on Dispatchers.IO in
 * viewModelScope and build a new Drive client through drive() with the credential from
 * setCredential. Search and restore report on backupState, and store reports on storeState.
 * searchBackup caches what it finds in foundBackup, which restoreBackup reuses. After a restore,
 * onRestoreFinished lets Room's observers requery. A UserRecoverableAuthIOException travels inside
 * the posted event; any other error is logged and posted without it.
 */
package com.zalneren.callsautoresponder.app.viewmodel

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.sqlite.db.SupportSQLiteDatabase
import app.viewmodel.BackupRestoreDataEvent
import app.viewmodel.BackupResult
import app.viewmodel.BackupStoreDataEvent
import app.viewmodel.BackupStoreStatus
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.http.FileContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File as DriveFile
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import java.io.File
import java.io.FileOutputStream

/**
 * Backup of the app's database to the Google Drive app-data folder (BackupStore) and its search and restore
 * (BackupRestore). The Drive root URL comes from the setting "drive_root_url" (default shared preferences),
 * Drive's own when unset.
 */
class BackupRestoreViewModel(private val application: CallsAutoresponderApplication) : AndroidViewModel(application) {

    private val _backupState = MutableLiveData<BackupRestoreDataEvent>()
    val backupState: LiveData<BackupRestoreDataEvent>
        get() = _backupState

    private val _storeState = MutableLiveData<BackupStoreDataEvent>()
    val storeState: LiveData<BackupStoreDataEvent>
        get() = _storeState

    /**
     * drive() reads this each time it builds a client, so a credential set here applies from the
     * next operation on.
     */
    private var credential: GoogleAccountCredential? = null
    /**
     * searchBackup sets this, to null when nothing was found, and restoreBackup uses it before
     * searching again; storeBackup leaves it as it is.
     */
    private var foundBackup: DriveFile? = null

    fun setCredential(credential: GoogleAccountCredential?) {
        this.credential = credential
    }

    /**
     * The setting is read on every call, so a changed root URL takes effect on the next search,
     * restore or store; when the setting is unset, Drive.DEFAULT_ROOT_URL is used.
     */
    private fun drive(): Drive {
        val rootUrl = CallsAutoresponderApplication.getPreferences(application)
            .getString(SETTING_ROOT_URL, null) ?: Drive.DEFAULT_ROOT_URL
        return Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
            .setRootUrl(rootUrl)
            .setApplicationName(application.packageName)
            .build()
    }

    /**
     * Lists only the appDataFolder space, matches the exact name and asks for just the four fields
     * used here. It returns the first file of Drive's list, or null when the list is empty or
     * absent.
     */
    private fun findBackup(drive: Drive): DriveFile? {
        return drive.files().list()
            .setSpaces(APP_DATA_FOLDER)
            .setQ("name = '$BACKUP_NAME'")
            .setFields("files(id, name, size, modifiedTime)")
            .execute()
            .files
            ?.firstOrNull()
    }

    /** Posts BACKUP_FOUND with the newest backup's time and size, or with size 0 when there is none. */
    fun searchBackup() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val backup = findBackup(drive())
                foundBackup = backup
                Logger.info(TAG, "searchBackup found=$backup")
                // The size is also 0 when a backup exists but Drive gives no size for it.
                _backupState.postValue(BackupRestoreDataEvent(BackupResult.BACKUP_FOUND, backup?.modifiedTime, backup?.getSize() ?: 0L, null))
            } catch (e: UserRecoverableAuthIOException) {
                // The event keeps the exception, whose getIntent() lets the screen ask the user to
                // grant access.
                _backupState.postValue(BackupRestoreDataEvent(BackupResult.AUTH_IO_ERROR, null, null, e))
            } catch (e: Exception) {
                Logger.error(TAG, "searchBackup error", e)
                _backupState.postValue(BackupRestoreDataEvent(BackupResult.ERROR, null, null, null))
            }
        }
    }

    /** Downloads the found backup and puts its rows in place of the database's rows. */
    fun restoreBackup() {
        viewModelScope.launch(Dispatchers.IO) {
            // This is a fixed cache path, so each restore overwrites the previous download; the
            // finally block deletes it on success, on failure and on the early return.
            val downloaded = File(application.cacheDir, "restore_$BACKUP_NAME")
            try {
                val drive = drive()
                // Falls back to a fresh search, so a restore also works when searchBackup has not
                // run or found nothing earlier.
                val backup = foundBackup ?: findBackup(drive)
                if (backup == null) {
                    _backupState.postValue(BackupRestoreDataEvent(BackupResult.RESTORE_ERROR, null, null, null))
                    return@launch
                }
                // `use` closes the output stream before restoreInto opens the file as a database,
                // so all bytes are written by then.
                FileOutputStream(downloaded).use { out -> drive.files().get(backup.id).executeMediaAndDownloadTo(out) }
                // Rows go through Room's own writable connection, so Room's table triggers record
                // the changes for onRestoreFinished to pick up.
                restoreInto(application.database.openHelper.writableDatabase, downloaded)
                _backupState.postValue(BackupRestoreDataEvent(BackupResult.BACKUP_RESTORED, backup.modifiedTime, backup.getSize(), null))
            } catch (e: UserRecoverableAuthIOException) {
                _backupState.postValue(BackupRestoreDataEvent(BackupResult.AUTH_IO_ERROR, null, null, e))
            } catch (e: Exception) {
                Logger.error(TAG, "restoreBackup error", e)
                _backupState.postValue(BackupRestoreDataEvent(BackupResult.RESTORE_ERROR, null, null, null))
            } finally {
                // Runs after return@launch too; when nothing was downloaded, delete() just returns
                // false.
                downloaded.delete()
            }
        }
    }

    /** The restored rows are read anew by the database's observers. */
    fun onRestoreFinished() {
        // Asks Room's invalidation tracker to check its modification log and notify the observers
        // of changed tables; call it once BACKUP_RESTORED has been seen.
        application.database.invalidationTracker.refreshVersionsAsync()
    }

    /** Uploads a copy of the database as the app-data backup, replacing the content of an earlier one. */
    fun storeBackup() {
        viewModelScope.launch(Dispatchers.IO) {
            val copy = File(application.cacheDir, "store_$BACKUP_NAME")
            try {
                val database = application.database.openHelper
                database.writableDatabase.query("PRAGMA wal_checkpoint(FULL)").use { it.moveToFirst() }
                application.getDatabasePath(database.databaseName).copyTo(copy, overwrite = true)
                val drive = drive()
                val content = FileContent("application/octet-stream", copy)
                val existing = findBackup(drive)
                // An earlier backup keeps its Drive id and gets new content; otherwise a file is
                // created with appDataFolder as its parent, so the backup name stays single.
                val request = if (existing == null) {
                    drive.files().create(DriveFile().setName(BACKUP_NAME).setParents(listOf(APP_DATA_FOLDER)), content)
                } else {
                    drive.files().update(existing.id, DriveFile().setName(BACKUP_NAME), content)
                }
                // Sends the whole file in one request instead of a resumable, chunked upload.
                request.mediaHttpUploader.setDirectUploadEnabled(true)
                val stored = request.execute()
                Logger.info(TAG, "storeBackup stored=${stored.id}")
                _storeState.postValue(BackupStoreDataEvent(BackupStoreStatus.BACKUP_STORED, null))
            } catch (e: UserRecoverableAuthIOException) {
                _storeState.postValue(BackupStoreDataEvent(BackupStoreStatus.AUTH_IO_ERROR, e))
            } catch (e: Exception) {
                Logger.error(TAG, "storeBackup error", e)
                _storeState.postValue(BackupStoreDataEvent(BackupStoreStatus.ERROR, null))
            } finally {
                copy.delete()
            }
        }
    }

    /** Replaces the rows of every table the backup shares with the database, in one transaction. */
    private fun restoreInto(db: SupportSQLiteDatabase, backupFile: File) {
        // The downloaded file is opened read-only as a separate database; the outer finally closes
        // it even when the transaction fails.
        val backup = SQLiteDatabase.openDatabase(backupFile.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
        try {
            val tables = ArrayList<String>()
            // Skips SQLite's internal tables, Android's locale table and Room's identity table, so
            // the current schema's bookkeeping is kept.
            backup.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' " +
                    "AND name NOT IN ('android_metadata', 'room_master_table')", null).use { c ->
                while (c.moveToNext()) tables.add(c.getString(0))
            }
            // If any table throws, endTransaction runs without setTransactionSuccessful and every
            // delete and insert is rolled back.
            db.beginTransaction()
            try {
                for (table in tables) {
                    // Only columns present in both databases are copied; LIMIT 0 reads the
                    // backup's column names without rows. Example: the current table has a, b, c
                    // and the backup has a, b, so a and b are copied and c takes its default.
                    val columns = columnsOf(db, table).intersect(backup.rawQuery("SELECT * FROM `$table` LIMIT 0", null)
                        .use { it.columnNames.toSet() })
                    // A table the current database lacks yields no columns and is left alone;
                    // tables found only in the current database are never touched.
                    if (columns.isEmpty()) continue
                    db.delete("`$table`", null, null)
                    backup.query("`$table`", columns.toTypedArray(), null, null, null, null, null).use { c ->
                        val values = ContentValues()
                        while (c.moveToNext()) {
                            values.clear()
                            for (i in 0 until c.columnCount) {
                                // Each cell is put with its own storage class, so integers, reals
                                // and blobs are not turned into text; anything else is read as a
                                // string.
                                when (c.getType(i)) {
                                    Cursor.FIELD_TYPE_NULL -> values.putNull(c.getColumnName(i))
                                    Cursor.FIELD_TYPE_INTEGER -> values.put(c.getColumnName(i), c.getLong(i))
                                    Cursor.FIELD_TYPE_FLOAT -> values.put(c.getColumnName(i), c.getDouble(i))
                                    Cursor.FIELD_TYPE_BLOB -> values.put(c.getColumnName(i), c.getBlob(i))
                                    else -> values.put(c.getColumnName(i), c.getString(i))
                                }
                            }
                            // With REPLACE, a row that collides with a unique key replaces the
                            // earlier row instead of aborting the transaction.
                            db.insert("`$table`", SQLiteDatabase.CONFLICT_REPLACE, values)
                        }
                    }
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            backup.close()
        }
    }

    private fun columnsOf(db: SupportSQLiteDatabase, table: String): List<String> {
        val columns = ArrayList<String>()
        // table_info returns one row per column, with its name in column "name", and no rows for
        // an unknown table.
        db.query("PRAGMA table_info(`$table`)").use { c ->
            val nameIndex = c.getColumnIndex("name")
            while (c.moveToNext()) columns.add(c.getString(nameIndex))
        }
        return columns
    }

    companion object {
        private const val TAG = "BackupRestoreViewModel"
        /**
         * The key drive() reads from the default shared preferences.
         */
        const val SETTING_ROOT_URL = "drive_root_url"
        /**
         * This is the Drive file name and also the suffix of both cache files.
         */
        const val BACKUP_NAME = "autoresponses.db"
        /**
         * Drive uses this name both as the space to list and as the parent alias for new files.
         */
        private const val APP_DATA_FOLDER = "appDataFolder"

        @JvmStatic
        fun createFactory(application: CallsAutoresponderApplication): ViewModelProvider.Factory = viewModelFactory {
            initializer { BackupRestoreViewModel(application) }
        }
    }
}
