/*
 * Exercises the database behind the repositories: seeding on first open, reading a profile
 * together with its status and message, contact and block lists, per-channel counts of send
 * reports, and the upgrade from a hand-built version 54 file to version 61. Each test drops the
 * database singleton before and after it, and closes the open database, so every test opens a new
 * file for its new Application. Seeding runs as coroutines in the application scope, so tests that
 * depend on it join that scope's child jobs before reading.
 */
package com.zalneren.callsautoresponder.db

import android.database.sqlite.SQLiteDatabase
import app.data.model.BlockListData
import app.data.model.ContactListsData
import app.data.model.ProfilesData
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.data.SettingsHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CallsAutoresponderDataBaseTest {
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @Before
    fun setUp() = forgetDatabase()

    @After
    fun tearDown() {
        app.database.close()
        forgetDatabase()
    }

    /**
     * Joins each child job of the application scope, so work started when the database opened has
     * finished before its results are read; the !! requires the scope to carry a Job.
     */
    private suspend fun awaitStartUpWork() = app.applicationScope.coroutineContext[Job]!!.children.forEach { it.join() }

    @Test
    fun freshDatabaseSeedsTheBuiltInTrialOnceOverTwoOpens() = runBlocking(Dispatchers.IO) {
        // The first repository call opens the new database, and it holds no profiles yet.
        assertEquals(0, app.profilesRepository.getProfileCount())
        awaitStartUpWork()
        val settings = SettingsHandler.getInstance(app)
        val started = settings.getLong("build_in_keywords_start_time_v2", 0)
        // A start time above 0 shows the seeding ran, since 0 is the default returned when the key
        // is missing.
        assertTrue(started > 0)

        app.database.close()
        forgetDatabase()
        // Opening the same file again through getDatabase checks that seeding does not repeat:
        // there must be exactly one trial row and an unchanged start time afterwards.
        val reopened = CallsAutoresponderDataBase.getDatabase(app, app.applicationScope)
        assertEquals(61, reopened.openHelper.readableDatabase.version)
        // Any work started by the second open finishes before the trial rows are counted.
        awaitStartUpWork()
        val trials = reopened.purchasedSubscriptionStore.fetchAll()
        assertEquals(listOf("trial.buildin"), trials.map { it.product })
        assertEquals(2, trials[0].keywordCount)
        assertEquals(started, settings.getLong("build_in_keywords_start_time_v2", 0))
        reopened.close()
    }

    @Test
    fun profileWithStatusAndMessageReadsBack() = runBlocking(Dispatchers.IO) {
        val messageId = app.messageRepository.insertMessage(1, -1, "Thanks, here is your coupon").toInt()
        val statusId = app.statusesRepository.addStatus("Coupon", 3, messageId)
        app.messageRepository.isMessageExist(statusId, messageId)
        assertTrue(app.statusesRepository.updateStatus(statusId, "Coupon", messageId, "coupon,deal",
            true, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false))
        val profile = ProfilesData()
        profile.statusId = statusId
        profile.statusType = 3
        profile.working = 1
        app.profilesRepository.saveAndActivateProfile(profile)

        // "deal" is the second entry of the keyword list "coupon,deal", and it still finds the
        // profile.
        val found = app.profilesRepository.searchProfiles("deal")
        assertEquals(1, found.size)
        val config = found[0].statusesDetails
        assertEquals("Coupon", config.status.name)
        // Booleans passed to updateStatus are stored and read back as 0 or 1 integers.
        assertEquals(1, config.status.isKeywordPartOfSentence)
        assertEquals("Thanks, here is your coupon", config.messageData!!.message)
        assertEquals(statusId, config.messageData!!.statusId)
        val profileId = found[0].profilesData.rowId!!
        assertEquals("Coupon", app.profilesRepository.getProfileSettings(profileId)!!.statusData!!.name)
        // Here the DAO's getProfiles yields the keyword string of the status behind the one saved
        // profile.
        assertEquals(listOf("coupon,deal"), app.database.profileDao.getProfiles())
    }

    @Test
    fun contactAndBlockListsOfAStatus() = runBlocking(Dispatchers.IO) {
        val messageId = app.messageRepository.insertMessage(1, 5, "Hi Ann").toInt()
        val contacts = app.getContactListsRepository()
        // Status 5 and type 2 here must match the pair passed to isContactExist and getContacts
        // below.
        val id = contacts.insertContact(ContactListsData(null, 5, 2, "ann-lookup", 0, "Ann", messageId))
        assertTrue(contacts.isContactExist("ann-lookup", 5, 2))
        val listed = contacts.getContacts(5, 2).single()
        assertEquals("Hi Ann", listed.messageData!!.message)
        // After insertAll receives the id just inserted, the pair lists no contacts.
        contacts.insertAll(listOf(id))
        assertEquals(0, contacts.getContacts(5, 2).size)

        val blocks = app.getBlockListRepository()
        blocks.insertBlock(BlockListData(null, 5, "+15550100", null, null))
        // A row with no single phone but with a start and an end number is a range entry, here
        // from +15550200 to +15550299.
        val rangeId = blocks.insertBlock(BlockListData(null, 5, null, "+15550200", "+15550299"))
        // The single number is found by exact match.
        assertTrue(blocks.isBlocked(5, "+15550100"))
        assertTrue(blocks.removeBlock(5, "+15550200", "+15550299"))
        blocks.insertAll(listOf(rangeId))
        // Afterwards the status has exactly one block entry, and its rangeType is 1.
        assertEquals(listOf(1), blocks.getBlockList(5).map { it.rangeType })
    }

    @Test
    fun sentReportsAreCountedPerChannel() = runBlocking(Dispatchers.IO) {
        val reports = app.getSendingMessagesRepository()
        // The two reports differ only in number, name and the send type argument (3, then 1);
        // getReportsByRunId(4, 2) returns them in insertion order.
        reports.addSendReport(4, 2, 3, "Promo", 11, "+15550100", 3, "promo", "Ann", 0, null)
        reports.addSendReport(4, 2, 3, "Promo", 11, "+15550101", 1, "promo", "Bob", 0, null)
        // Both reports form one pending run, which is counted once per channel.
        val run = reports.getPendingMessages().single()
        assertEquals(1, run.getWhatsCount())
        assertEquals(1, run.getSmsCount())
        assertEquals(listOf(3, 1), reports.getReportsByRunId(4, 2).map { it.getSendType() })
    }

    @Test
    fun version54DatabaseMigratesTo61KeepingItsRows() = runBlocking(Dispatchers.IO) {
        // The version 54 file must exist under the app's database name before anything opens it,
        // so the first repository call below runs the migrations from 54.
        val file = app.getDatabasePath("autoresponses.db")
        // Each ';' in V54_SCHEMA ends one CREATE statement; trimming removes the raw string's
        // newlines, and empty pieces are skipped.
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            V54_SCHEMA.split(";").map { it.trim() }.filter { it.isNotEmpty() }.forEach { db.execSQL(it) }
            db.execSQL("INSERT INTO messages VALUES (7, 1, 'See you soon', 5)")
            db.execSQL("INSERT INTO statuses (id, type, name, message_id, is_default, keywords, is_keyword_part_of_sentence, visible, respond_to_sms) VALUES (5, 3, 'Promo', 7, 0, 'promo', 1, 1, 1)")
            // The profile row is stored as active and working with last run 4, and the migrated
            // profile must keep these values.
            db.execSQL("INSERT INTO profilers (_id, status_id, status_type, is_active, working_now, need_alarm, is_repeat, repeat_0, repeat_1, repeat_2, repeat_3, repeat_4, repeat_5, repeat_6, is_default, repeat_monthly, repeat_yearly, last_run_id, sender_type, is_temporary) VALUES (9, 5, 3, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0)")
            db.execSQL("INSERT INTO sentToNumbers (profile_id, key, time) VALUES (9, '+15550100', 1234)")
            db.execSQL("INSERT INTO keywordsubscriptions (billing_id) VALUES (5)")
            // Setting the version last marks the file as schema 54, which makes the next open
            // migrate it.
            db.version = 54
        }

        // Reading profile 9 is the first open of the file, so the migration runs here; the
        // assertions then check that each copied row kept its values.
        val profile = app.profilesRepository.getProfile(9)!!
        assertEquals(5, profile.statusId)
        assertTrue(profile.isActive() && profile.isWorking())
        assertEquals(4, profile.lastRunId)
        val status = app.statusesRepository.getStatusById(5)!!
        assertEquals("Promo", status.name)
        assertEquals(1, status.respondToCalls)
        assertEquals("See you soon", app.messageRepository.getMessage(status.messageId)!!.message)
        // The sentToNumbers row has to reappear in the store behind keyToTimeRepository.
        assertTrue(app.keyToTimeRepository.containsKey("+15550100"))
        assertEquals(1, app.database.purchasedSubscriptionStore.fetchAll().size)
        assertNotNull(app.profilesRepository.getProfileSettings(9)!!.statusData)
    }

    private companion object {
        /** The tables as version 54 had them: the columns the 54→55 migration copies from. */
        const val V54_SCHEMA = """
CREATE TABLE activeProfilesNextTimes (_id INTEGER PRIMARY KEY AUTOINCREMENT, time_on INTEGER, time_off INTEGER, current_profile_id INTEGER, repeated INTEGER);
CREATE TABLE block_lists (id INTEGER PRIMARY KEY AUTOINCREMENT, status_id INTEGER, phone TEXT, start_range TEXT, end_range TEXT);
CREATE TABLE contact_lists_2 (_id INTEGER PRIMARY KEY AUTOINCREMENT, status_id INTEGER, type INTEGER, lookup TEXT, contact_id INTEGER, display_name TEXT, message_id INTEGER);
CREATE TABLE currentWorkingProfile (_id INTEGER PRIMARY KEY AUTOINCREMENT, current_profile_id INTEGER);
CREATE TABLE sentToNumbers (_id INTEGER PRIMARY KEY AUTOINCREMENT, profile_id INTEGER, key TEXT, time INTEGER);
CREATE TABLE logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, logs TEXT);
CREATE TABLE menu (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT);
CREATE TABLE dynamic_menu (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, show INTEGER);
CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, _type INTEGER, _message TEXT, _statusId INTEGER);
CREATE TABLE purchases (_id INTEGER PRIMARY KEY AUTOINCREMENT, sku TEXT);
CREATE TABLE profilers (_id INTEGER PRIMARY KEY AUTOINCREMENT, status_id INTEGER, status_type INTEGER, is_active INTEGER, working_now INTEGER, start_time TEXT, end_time TEXT, start_date TEXT, end_date TEXT, need_alarm INTEGER, is_repeat INTEGER, repeat_0 INTEGER, repeat_1 INTEGER, repeat_2 INTEGER, repeat_3 INTEGER, repeat_4 INTEGER, repeat_5 INTEGER, repeat_6 INTEGER, is_default INTEGER, repeat_monthly INTEGER, repeat_yearly INTEGER, last_run_id INTEGER, sender_type INTEGER, is_temporary INTEGER, bluetooth_devices TEXT);
CREATE TABLE sending_mms_v2 (_id INTEGER PRIMARY KEY AUTOINCREMENT, profile_id INTEGER, lookup TEXT, phone_number TEXT, send_type INTEGER, message INTEGER, due_time INTEGER, error_type INTEGER, status INTEGER, run_id INTEGER, sending_time INTEGER, status_name TEXT, status_type INTEGER, keywords TEXT, display_name TEXT, contact_bitmap BLOB);
CREATE TABLE statuses (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, name TEXT, message_id INTEGER, is_default INTEGER, keywords TEXT, is_keyword_part_of_sentence INTEGER, visible INTEGER, respond_to_sms INTEGER DEFAULT 1, respond_to_whatsapp INTEGER DEFAULT 0, respond_to_whatsapp_business INTEGER DEFAULT 0, respond_to_facebook INTEGER DEFAULT 0, respond_to_google_voice INTEGER DEFAULT 0, respond_to_hangouts INTEGER DEFAULT 0, respond_to_instagram INTEGER DEFAULT 0, respond_to_telegram INTEGER DEFAULT 0, respond_to_linkedin INTEGER DEFAULT 0, respond_to_viber INTEGER DEFAULT 0, respond_to_skype INTEGER DEFAULT 0, respond_to_line INTEGER DEFAULT 0, respond_to_kakao_talk INTEGER DEFAULT 0, respond_to_signal INTEGER DEFAULT 0, respond_to_discord INTEGER DEFAULT 0, respond_to_ms_teams INTEGER DEFAULT 0);
CREATE TABLE unlocked_by_rewarded_ads (id INTEGER PRIMARY KEY AUTOINCREMENT, app_feature TEXT, sku TEXT);
CREATE TABLE keywordiabilling (_id INTEGER PRIMARY KEY AUTOINCREMENT, google_sku TEXT);
CREATE TABLE keywordsubscriptions (_id INTEGER PRIMARY KEY AUTOINCREMENT, billing_id INTEGER)
"""
    }
}
