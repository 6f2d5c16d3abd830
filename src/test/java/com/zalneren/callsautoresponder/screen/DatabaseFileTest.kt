/*
 * Seeds one status and one activated profile, starts FileSelectActivity with an ACTION_PICK
 * intent, copies the content behind the returned Uri to a file, and opens the copy read-only as
 * SQLite to check the statuses and profilers tables.
 */
package com.zalneren.callsautoresponder.screen

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import app.data.model.ProfilesData
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.db.forgetDatabaseAndBilling
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The database file that FileSelectActivity hands to another app (ACTION_PICK of application/octet-stream). */
@RunWith(RobolectricTestRunner::class)
class DatabaseFileTest {
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    /**
     * Dropping the singletons gives an empty database, which the counts of exactly one row rely
     * on.
     */
    @Before
    fun setUp() = forgetDatabaseAndBilling()

    @Test
    fun theHandedFileHoldsTheProfilesAndStatuses() {
        runBlocking(Dispatchers.IO) {
            val messageId = app.messageRepository.insertMessage(1, -1, "Closed today").toInt()
            val profile = ProfilesData()
            profile.statusId = app.statusesRepository.addStatus("Holiday", 3, messageId)
            profile.statusType = 3
            profile.senderType = 3
            app.profilesRepository.saveAndActivateProfile(profile)
        }
        // Only create() runs: the assertions expect the result to be set during creation.
        val activity = Robolectric.buildActivity(FileSelectActivity::class.java,
            Intent(Intent.ACTION_PICK).setType("application/octet-stream")).create().get()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The content is copied because openDatabase needs a file path, not a stream.
        val copy = File(app.cacheDir, "handed.db")
        app.contentResolver.openInputStream(shadowOf(activity).resultIntent.data!!)!!.use { input ->
            copy.outputStream().use { input.copyTo(it) }
        }
        SQLiteDatabase.openDatabase(copy.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT name FROM statuses", null).use { assertEquals(1, it.count); it.moveToFirst(); assertEquals("Holiday", it.getString(0)) }
            // The table is named profilers as it stands in the schema that is read here.
            db.rawQuery("SELECT count(*) FROM profilers", null).use { it.moveToFirst(); assertEquals(1, it.getInt(0)) }
        }
    }
}
