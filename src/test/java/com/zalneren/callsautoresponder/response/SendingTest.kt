/*
 * Robolectric tests that drive the app's SMS sending and reporting against the real database, then
 * read back the sending_mms_v2 row, the reports repository or the exported CSV. setUp registers a
 * proxy ISms binder before each test so that SmsManager calls made by the app find a service.
 * handle runs a service's worker method directly on the test thread, so results can be read as
 * soon as it returns. deliverSentResult replays the PendingIntent that the shadow SmsManager
 * recorded for the last send, so it must come after a send.
 */
package com.zalneren.callsautoresponder.response

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.telephony.SmsManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.data.model.ProfilesData
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.SenderService
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils
import com.zalneren.callsautoresponder.callreceiver.forgetEngineSingletons
import com.zalneren.callsautoresponder.callreceiver.postMessage
import com.zalneren.callsautoresponder.db.AppDatabase
import com.zalneren.callsautoresponder.screen.Diagnostic
import com.zalneren.callsautoresponder.service.ExportLogsIntentService
import com.zalneren.callsautoresponder.service.NotificationReceiver
import com.zalneren.keywordmarketingautoresponder.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import listeners.ExportProgressCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowServiceManager
import java.lang.reflect.Proxy
import java.io.File
import java.time.Duration

/** The app's SMS and its sent reports: the carrier's result, the sent record, the CSV export. */
@RunWith(RobolectricTestRunner::class)
class SendingTest {
    /**
     * A getter, so each access returns the Application that Robolectric set up for the running
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @Before
    fun setUp() {
        forgetEngineSingletons()
        // the phone's SMS service, which SmsManager.divideMessage asks for the SIM to send with
        val isms = Class.forName("com.android.internal.telephony.ISms")
        // The proxy answers every ISms call by its return type alone: int calls get 1, boolean
        // calls get false, IBinder calls get a fresh Binder, and all other returns, void and
        // objects included, get null.
        val service = Proxy.newProxyInstance(isms.classLoader, arrayOf(isms)) { _, method, _ ->
            when (method.returnType) {
                Int::class.javaPrimitiveType -> 1
                Boolean::class.javaPrimitiveType -> false
                IBinder::class.java -> Binder()
                else -> null
            }
        }
        // Registering under the name "isms" makes the framework's lookup of that service return
        // the proxy.
        ShadowServiceManager.addBinderService("isms", isms.asSubclass(IInterface::class.java), service as IInterface)
    }

    /** The service's work on one intent, as its worker thread runs it. */
    private fun handle(service: Any, method: String, intent: Intent) {
        // getDeclaredMethod sees only one class's own methods, so the loop climbs superclasses
        // until one declares the name; if none does, type becomes null past Object and the loop
        // throws.
        var type: Class<*> = service.javaClass
        while (type.declaredMethods.none { it.name == method }) type = type.superclass
        // isAccessible lets the call reach protected handlers such as onHandleIntent and
        // onHandleWork.
        type.getDeclaredMethod(method, Intent::class.java).apply { isAccessible = true }.invoke(service, intent)
    }

    /**
     * moveToFirst's result is not checked, so an id with no row makes getInt throw instead of
     * returning a default.
     */
    private fun sendingRow(id: Long): Pair<Int, Int> =
        AppDatabase.getInstance(app).database.query("SELECT status, error_type FROM sending_mms_v2 WHERE _id = ?", arrayOf<Any>(id)).use {
            it.moveToFirst()
            it.getInt(0) to it.getInt(1)
        }

    /** The carrier's result for the last SMS sent, delivered as the system does: an ordered broadcast with the result code. */
    private fun deliverSentResult(resultCode: Int): Long {
        // single() requires exactly one sent intent, so a send that was split into several parts,
        // or no recorded send, makes this helper throw.
        val pendingIntent: PendingIntent = shadowOf(SmsManager.getDefault()).lastSentMultipartTextMessageParams.sentIntents.single()
        // savedIntent is the intent the app wrapped in the PendingIntent, so the broadcast reaches
        // the app's own receiver with its extras.
        val intent = shadowOf(pendingIntent).savedIntent
        // The initial result code is what the receiver reads as its result code, the value the
        // carrier would set.
        app.sendOrderedBroadcast(intent, null, null, null, resultCode, null, null)
        // Idling runs the receiver on the main looper before the caller reads the database.
        shadowOf(Looper.getMainLooper()).idle()
        // The messageid extra carries the sending row's id; -1 means it was absent, and sendingRow
        // would then find no row.
        return intent.getLongExtra("messageid", -1)
    }

    @Test
    fun diagnosticTestSmsSentReachesTheDiagnosticScreen() {
        // The screen is built first, so it exists when the sent result is delivered.
        Robolectric.buildActivity(Diagnostic::class.java).setup()
        StatusHandlerUtils.sendMessage(false, app, -1, "+15550100")
        // Drains every queued service start, so the assertNull below only sees starts caused by
        // the delivered result.
        while (shadowOf(app).nextStartedService != null) Unit

        val sendingId = deliverSentResult(Activity.RESULT_OK)

        // RESULT_OK leaves status 2; the generic failure in failedSmsMarksItsSendingFailed leaves
        // status 3 with error_type 1.
        assertEquals(2, sendingRow(sendingId).first)
        // the diagnostic's test ends at Diagnostic.notifyTestMessageSent, before the widget's counting
        assertNull(shadowOf(app).nextStartedService)
    }

    /** This edition has no step 2 (it is skipped), so the diagnostic's report does not list it as failed. */
    @Test
    fun diagnosticReportLeavesTheSkippedStepOut() {
        val diagnostic = Robolectric.buildActivity(Diagnostic::class.java).setup().get()
        diagnostic.findViewById<View>(R.id.action_btn).performClick()
        // no SMS permission: step 6 fails and the run ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        diagnostic.findViewById<View>(R.id.report_btn).performClick()
        // The report activity gets step results as boolean extras; the false default makes a
        // missing extra fail the check.
        assertTrue(shadowOf(diagnostic).nextStartedActivity.getBooleanExtra("result_step_1", false))
    }

    /** The test SMS comes back to the phone, as the SMS app's notification: step 6 passes at once. */
    @Test
    fun diagnosticTestSmsThatArrivesPassesStep6() {
        // Both permissions are granted here, unlike in the previous test, so the run gets past the
        // sending step.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS)
        val screen = Robolectric.buildActivity(Diagnostic::class.java).setup()
        val diagnostic = screen.get()
        diagnostic.findViewById<View>(R.id.action_btn).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val numberDialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's field is found by walking its view tree.
        findEditText(numberDialog.window!!.decorView)!!.setText("15550100")
        numberDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val receiver = Robolectric.buildService(NotificationReceiver::class.java).create().get()
        // The notification carries the diagnostic's own test text from the number entered in the
        // dialog, so the screen can match it to its test.
        postMessage(app, receiver, app.getString(R.string.diagnostic_test_message), "test.REPLY", from = "15550100")
        shadowOf(Looper.getMainLooper()).idle()

        val step6 = diagnostic.findViewById<View>(R.id.step_6_progress_button)
        assertEquals(View.VISIBLE, step6.findViewById<View>(R.id.ok_button).visibility)
        // leaving the screen ends its 40 s wait, which would hold up the app's other background tasks
        diagnostic.finish()
        screen.destroy()
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the tree has none.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun failedSmsMarksItsSendingFailed() {
        StatusHandlerUtils.sendMessage(false, app, -1, "+15550100")
        val sendingId = deliverSentResult(SmsManager.RESULT_ERROR_GENERIC_FAILURE)
        assertEquals(3 to 1, sendingRow(sendingId))
    }

    @Test
    fun senderServiceRecordsTheSentMessage() {
        // The inserts run in dependency order: the status refers to the message id and the profile
        // to the status id; the !! fails the test if saveProfile returns null.
        val profileId = runBlocking(Dispatchers.IO) {
            val messageId = app.messageRepository.insertMessage(1, -1, "Closed today").toInt()
            val statusId = app.statusesRepository.addStatus("Holiday", 3, messageId)
            app.profilesRepository.saveProfile(ProfilesData().apply { this.statusId = statusId; statusType = 3 })!!
        }
        val service = Robolectric.buildService(SenderService::class.java).create().get()
        // Handled synchronously, so the report exists before the query below.
        handle(service, "onHandleIntent", Intent("send").putExtra("profile_id", profileId))

        // Run id 0 is queried; single() fails if the service recorded no report or more than one.
        val report = runBlocking(Dispatchers.IO) { app.getSendingMessagesRepository().getReportsByRunId(profileId, 0) }.single()
        assertEquals("Holiday", report.getStatusName())
        assertEquals(2, report.getStatus())
    }

    @Test
    fun exportWritesTheRunsReportsAndFinishes() {
        val profileId = runBlocking(Dispatchers.IO) {
            // The let discards the insert's result and keeps 7, the same value as the first
            // argument, which the export intent below passes as its profile id.
            app.getSendingMessagesRepository().addSendReport(7, 2, 3, "Promo", 1, "+15550123", 3, "promo", "Ann", 2, null)
        }.let { 7 }
        val file = File(app.filesDir, "sent.csv")
        var finished: Pair<Int, String?>? = null
        // The listener is set on the service class before the service is built, and onFinish
        // stores the code and message for the asserts.
        ExportLogsIntentService.setUiProgressListener(object : ExportProgressCallback {
            override fun onProgress(persent: Int) {}
            override fun onFinish(errorCode: Int, msg: String?) { finished = errorCode to msg }
        })
        val service = Robolectric.buildService(ExportLogsIntentService::class.java).create().get()
        // fileName is a file Uri string; profileId and runId 2 match the first two values given to
        // addSendReport.
        handle(service, "onHandleWork", Intent("export_detail_log").putExtra("fileName", Uri.fromFile(file).toString())
            .putExtra("profileId", profileId.toLong()).putExtra("runId", 2))
        // Idling delivers any callbacks posted to the main looper before finished is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, finished!!.first)
        assertTrue(file.readText().contains("+15550123"))
    }

    @Test
    fun exportKeepsTheKeywordsOfAReportInOneColumn() {
        runBlocking(Dispatchers.IO) {
            app.getSendingMessagesRepository().addSendReport(7, 2, 3, "Promo", 1, "+15550123", 3, "price,join", "Ann", 2, null)
        }
        val file = File(app.filesDir, "sent.csv")
        val service = Robolectric.buildService(ExportLogsIntentService::class.java).create().get()
        handle(service, "onHandleWork", Intent("export_detail_log").putExtra("fileName", Uri.fromFile(file).toString())
            .putExtra("profileId", 7L).putExtra("runId", 2))

        // CSV quoting keeps "price,join" as one field; without the quotes its comma would split it
        // into two columns.
        assertTrue(file.readText().contains(",+15550123,\"price,join\","))
    }
}
