/*
 * Tests of About's debug mode against a local server started for each test, whose received
 * requests are read from folder/received. turnDebugOn opens the dialog with seven taps and
 * confirms it; opening ReportsList then produces log lines, counted through logRows. The first
 * test sends the log, checks that logging stops, turns debug mode on again and flushes it to a
 * file through the document picker; the second checks that taps while debug mode is on open no new
 * dialog. stopServer ends the server, the debug log and the job queues, so that none carries into
 * the next test.
 */
package com.zalneren.callsautoresponder.screen

import com.zalneren.callsautoresponder.callreceiver.idleUntil
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.CompletionStatus
import app.viewmodel.PromoCodeViewModel
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.db.forgetDatabaseAndBilling
import com.zalneren.callsautoresponder.db.forgetJobQueues
import com.zalneren.callsautoresponder.service.startAppServer
import com.zalneren.keywordmarketingautoresponder.R
import kotlinx.coroutines.Dispatchers
import logging.Logger
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URLDecoder
import java.nio.file.Files

/** About's debug mode: while it is on, the app's log lines are kept, sent as log2.php and flushed to a file. */
@RunWith(RobolectricTestRunner::class)
class DebugLogTest {
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication
    /**
     * Null until setUp starts the server.
     */
    private var server: Process? = null
    /**
     * A fresh temp folder for each test instance, where the server writes what it receives.
     */
    private val folder = Files.createTempDirectory("app-server").toFile()

    @Before
    fun setUp() {
        forgetDatabaseAndBilling()
        // Started after the singletons are dropped.
        server = startAppServer(app, folder)
    }

    @After
    fun stopServer() {
        server?.destroy()
        // Debug logging is stopped here as well, so a test that fails while it is on does not
        // leave it on for the next test.
        Logger.stopDebugLog()
        // Cleared because these tests queue work, and JobIntentService would keep this
        // Application's scheduler.
        forgetJobQueues()
    }

    /**
     * Counts the log table's rows on IO and closes the cursor.
     */
    private fun logRows() = runBlocking(Dispatchers.IO) { app.database.logDao.getLogsCursor().use { it.count } }

    /** Seven taps on the version number open the debug dialog; name, e-mail and problem turn debug mode on. */
    private fun turnDebugOn(about: About) {
        repeat(7) { about.findViewById<View>(R.id.about_version_number).performClick() }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.debug_user_name)!!.setText("Ann Lee")
        dialog.findViewById<EditText>(R.id.debug_user_email)!!.setText("ann@example.org")
        dialog.findViewById<EditText>(R.id.bug_description)!!.setText("no reply")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets the dialog's confirm handling finish before the test continues.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Collects the text of every TextView in the tree, depth-first, to find messages shown in the
     * activity's window.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun debugLinesAreSentAndFlushedWhileDebugModeIsOn() {
        val about = Robolectric.buildActivity(About::class.java).setup().get()
        turnDebugOn(about)
        Robolectric.buildActivity(ReportsList::class.java).setup()
        // Waits until at least three log rows exist; assertTrue fails if idleUntil gives up.
        assertTrue(idleUntil { logRows() >= 3 })

        about.findViewById<View>(R.id.btn_send_log).performClick()
        val received = File(folder, "received")
        // Each log2.php request body is URL-decoded, and the bodies are joined, one per line.
        fun sent() = received.listFiles { f -> f.name.startsWith("log2.php") }.orEmpty()
            .joinToString("\n") { URLDecoder.decode(it.readText(), "UTF-8") }
        // sent() is also the assertion message, so a failure prints what arrived.
        assertTrue(sent(), idleUntil { sent().contains("ReportsList: onCreate") })
        // The device id is the user name with its space replaced: "Ann Lee" gives "Ann_Lee".
        assertTrue(sent(), sent().contains("deviceID=Ann_Lee") && sent().contains("Start Debug Mode: appVersion="))

        // off: nothing more is written
        val rows = logRows()
        Robolectric.buildActivity(ReportsList::class.java).setup()
        // A fixed 300 ms gives any background log writes time to land before the count is
        // compared.
        Thread.sleep(300)
        assertEquals(rows, logRows())

        // Turned on again because the send ended debug mode.
        turnDebugOn(about)
        about.findViewById<View>(R.id.btn_flash_log_to_file).performClick()
        // The flush opens a create-document picker for a result, which the test answers itself.
        val picker = shadowOf(about).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.action)
        val file = File(app.cacheDir, "debug.txt").apply { createNewFile() }
        // Returns the file's Uri as if the user had picked it in the picker.
        shadowOf(about).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // the flush reports success to the screen (its message, then "debug log is off" as the flush ends debug mode)
        val flush = ViewModelProvider(about)[PromoCodeViewModel::class.java].flushResult
        // ViewModelProvider scoped to about returns the same PromoCodeViewModel that the screen
        // uses, so this reads the flush result that the screen sees.
        assertTrue(idleUntil { flush.value != null })
        assertEquals(CompletionStatus.DONE, flush.value!!.itemState)
        assertTrue(file.readText().contains("ReportsList: onCreate"))
        assertTrue(texts(about.window.decorView).contains(app.getString(R.string.debug_turned_off)))
    }

    /** Seven more taps while debug mode is on say so and open no second start dialog. */
    @Test
    fun tapsWhileDebugModeIsOnStartNoSecondSession() {
        val about = Robolectric.buildActivity(About::class.java).setup().get()
        turnDebugOn(about)
        val startDialog = ShadowDialog.getLatestDialog()
        repeat(7) { about.findViewById<View>(R.id.about_version_number).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        // The same dialog object means no second start dialog was shown.
        assertSame(startDialog, ShadowDialog.getLatestDialog())
        assertTrue(texts(about.window.decorView).contains(app.getString(R.string.show_debug_already)))
    }
}
