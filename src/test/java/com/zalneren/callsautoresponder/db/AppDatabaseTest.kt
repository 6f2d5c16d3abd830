/*
 * Checks that writes made through the table helpers of AppDatabase land in the tables the
 * repositories read, and that the content providers expose profiles and send reports. Each test
 * starts from a forgotten database singleton. Afterwards it closes and forgets that singleton, so
 * the next test's new Application opens its own.
 */
package com.zalneren.callsautoresponder.db

import android.net.Uri
import app.data.model.ProfilesData
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @Before
    fun setUp() = forgetDatabase()

    @After
    fun tearDown() {
        // Closed before the singleton is dropped, so no open connection is left on the old
        // instance.
        app.database.close()
        forgetDatabase()
    }

    @Test
    fun statusEditorsWritesReachTheRoomTables() = runBlocking(Dispatchers.IO) {
        val db = AppDatabase.getInstance(app)
        // Ids come back as Long from the table helpers and are narrowed to Int for the
        // repositories.
        val statusId = db.statusesTable.addStatus("Opening hours", 3).toInt()
        val messageId = db.messagesTable.addMessage(2, "We open at 9", statusId).toInt()
        db.attachmentsTable.addAttachment(messageId, 4, "part.txt", "/files/part.txt")
        // Three flags are on; the assertions below read them back as keyword-can-be-part, WhatsApp
        // and calls, with Facebook left off.
        db.statusesTable.updateStatus(statusId, "Opening hours", messageId, "hours", true,
            true, true, false, false, false, false, false, false, false, false, false, false, false, false, false)

        val status = app.statusesRepository.getStatusById(statusId)!!
        assertEquals(messageId, status.messageId)
        assertEquals("hours", status.keywords)
        assertEquals(1, status.respondToWhatsapp)
        assertEquals(1, status.respondToCalls)
        assertEquals("We open at 9", app.messageRepository.getMessage(messageId)!!.message)
        // The same row is read again through the statuses table helper, which exposes the flags as
        // booleans.
        val legacy = db.statusesTable.getStatuses(3).single()
        assertTrue(legacy.isKeywordCanBePart && legacy.isRespondOnWhatsapp && !legacy.isRespondOnFacebook)
        assertEquals("/files/part.txt", db.messagesTable.getMessage(messageId).attachments.single().url)
        assertTrue(db.statusesTable.isNameExists("Opening hours"))

        db.messagesTable.deleteMessage(messageId)
        db.statusesTable.deleteStatus(statusId)
        assertFalse(db.statusesTable.isNameExists("Opening hours"))
        // After the message is deleted, no attachments are left for its id.
        assertEquals(0, db.attachmentsTable.getAttachments(messageId).size)
    }

    @Test
    fun providersShowProfilesAndSentReports() = runBlocking(Dispatchers.IO) {
        val statusId = app.statusesRepository.addStatus("Promo", 3, -1)
        val profile = ProfilesData()
        profile.statusId = statusId
        profile.statusType = 3
        val profileId = app.profilesRepository.saveProfile(profile)!!
        // The returned report id becomes the path segment of the sending.mms query below.
        val reportId = app.getSendingMessagesRepository().addSendReport(profileId, 1, 3, "Promo", 1, "+15550100", 1, "promo", "Ann", 0, null)

        // The cursor holds the requested columns in the order asked for, so index 0 is _id and
        // index 1 is status_id.
        app.contentResolver.query(Uri.parse("content://com.zalneren.keywordmarketingautoresponder.profilers"),
            arrayOf("_id", "status_id"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(profileId, it.getInt(0))
            assertEquals(statusId, it.getInt(1))
        }
        app.contentResolver.query(Uri.parse("content://com.zalneren.keywordmarketingautoresponder.sending.mms/$reportId"),
            arrayOf("phone_number", "display_name"), null, null, null)!!.use {
            assertEquals(1, it.count)
            assertTrue(it.moveToFirst())
            assertEquals("+15550100", it.getString(0))
        }
    }
}
