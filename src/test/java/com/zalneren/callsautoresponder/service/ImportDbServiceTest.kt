/*
 * Feeds CSV files to ImportDbService and checks the statuses, messages and profiles it writes.
 * importFile registers a listener that records each callback in calls as a short string. It starts
 * the import through startImport, takes the intent Robolectric recorded, and runs onHandleIntent
 * on the IO dispatcher, so the whole file has been handled when it returns. Tests then compare
 * calls with the expected sequence and read rows back through the repositories. Line numbers in
 * the callbacks count data lines from 0.
 */
package com.zalneren.callsautoresponder.service

import android.app.job.JobScheduler
import android.net.Uri
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.db.AppDatabase
import com.zalneren.callsautoresponder.db.forgetDatabaseAndBilling
import entity.ProductRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The older CSV import (ImportDbService): one intent with a file uri, rows read back from the app's tables. */
@RunWith(RobolectricTestRunner::class)
class ImportDbServiceTest {
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication
    /**
     * Callbacks are kept in arrival order as "kind lineNumber" or "finished"; JUnit makes a new
     * test instance per test, so each test starts with an empty list.
     */
    private val calls = mutableListOf<String>()

    @Before
    fun setUp() = forgetDatabaseAndBilling()

    @After
    fun tearDown() {
        app.database.close()
        forgetDatabaseAndBilling()
    }

    /** name, message, keyword-part-of-sentence, keywords, then the 15 option columns (sms first). */
    private fun line(name: String, keywords: String, sms: Boolean) = "$name,Hi from $name,true,$keywords,$sms" + ",false".repeat(14)

    private fun import(runProfiles: Boolean, vararg lines: String) = importFile(runProfiles,
        File.createTempFile("import", ".csv").apply { writeText((listOf("name,message,part,keywords,options") + lines).joinToString("\n")) })

    private fun importFile(runProfiles: Boolean, file: File) = runBlocking {
        ImportDbService.addUiProcessListener(object : ImportListener {
            override fun onKeywordsLimitExceeded(lineNumber: Int) { calls += "limit $lineNumber" }
            override fun onLineFormatError(lineNumber: Int) { calls += "format $lineNumber" }
            override fun onStatusExists(lineNumber: Int, name: String) { calls += "exists $lineNumber" }
            override fun onLineImportFailed(lineNumber: Int) { calls += "failed $lineNumber" }
            override fun onNoOptionsSelected(lineNumber: Int) { calls += "options $lineNumber" }
            override fun onImportFinished() { calls += "finished" }
        })
        // The file uri goes in through startImport, and the resulting service intent is taken from
        // the shadow rather than started.
        ImportDbService.startImport(app, false, false, false, false, true, runProfiles, 0, Uri.fromFile(file))
        val intent = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(ImportDbService::class.java, intent).create().get()
        // runBlocking waits for the IO dispatcher, so all listener calls are in calls by the time
        // importFile returns.
        withContext(Dispatchers.IO) { service.onHandleIntent(intent) }
    }

    private fun profileOf(name: String) = runBlocking(Dispatchers.IO) {
        // single() fails unless the status has exactly one profile.
        app.profilesRepository.loadProfile(AppDatabase.getInstance(app).statusesTable.getStatusId(name).toInt()).single()
    }

    @Test
    fun csvLinesBecomeStatusesWithMessageAndProfile() {
        import(false, line("Hours", "open;hours", true), "Short,x", line("Quiet", "q", false))

        assertEquals(listOf("format 1", "options 2", "finished"), calls)
        val statusId = AppDatabase.getInstance(app).statusesTable.getStatusId("Hours").toInt()
        val status = runBlocking(Dispatchers.IO) { app.statusesRepository.getStatusById(statusId)!! }
        // The ";"-separated keywords "open;hours" are stored as "open,hours".
        assertEquals("open,hours", status.keywords)
        assertEquals(1, status.respondToSms)
        assertEquals("Hi from Hours", runBlocking(Dispatchers.IO) { app.messageRepository.getMessage(status.messageId)!!.message })
        // The profile exists but is not active, since runProfiles was false.
        assertFalse(profileOf("Hours").isActive())
        // the skipped line leaves no status behind
        assertTrue(AppDatabase.getInstance(app).statusesTable.getStatusId("Quiet") < 0)
    }

    @Test
    fun aFileThatCannotBeOpenedEndsTheImportAsFailed() {
        // A path that cannot be opened ends with "failed 0" alone, with no "finished" after it.
        importFile(false, File("/nonexistent/import.csv"))
        assertEquals(listOf("failed 0"), calls)
    }

    /** Test code keeps a purchase of one keyword as Play Billing would; the trial's keywords come on top. */
    @Test
    fun aProfileIsNotSwitchedOnBeyondThePurchasedKeywords() {
        // A product row with a purchase token is stored before the import runs.
        runBlocking(Dispatchers.IO) { app.database.productDao.insert(ProductRecord(product = "keywordmarketingautoresponder.1month.1keyword.v2", purchaseToken = "token-2")) }

        import(true, line("Sale", "gamma", true), line("Promo", "a;b;c;d;e;f", true))

        assertEquals(listOf("limit 1", "finished"), calls)
        assertTrue(profileOf("Sale").isActive() && profileOf("Sale").isWorking())
        assertFalse(profileOf("Promo").isActive())
        // the paid import's profiles are applied: the reply engine is asked to refresh them
        assertTrue(app.getSystemService(JobScheduler::class.java).allPendingJobs.any { it.id == 1004 })
    }
}
