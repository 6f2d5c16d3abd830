/*
 * Robolectric test of the update check. MainActivity is started as the launcher starts it; the
 * test then delivers the type-2 alarm that the start left scheduled, runs UpdateService's work by
 * hand and reads the need_update setting. A server process serves a version file from a temporary
 * folder, which first holds the app's own version and then a higher one. Two SetProfile screens
 * are then started, and the dialogs carrying the update message are counted, with one expected in
 * all.
 */
package com.zalneren.callsautoresponder.service

import android.app.AlarmManager
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.UpdateReceiver
import com.zalneren.callsautoresponder.data.SettingsHandler
import com.zalneren.callsautoresponder.db.forgetDatabase
import com.zalneren.callsautoresponder.db.forgetJobQueues
import com.zalneren.callsautoresponder.screen.MainActivity
import com.zalneren.callsautoresponder.screen.SetProfile
import com.zalneren.keywordmarketingautoresponder.R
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
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files

/** The update check, from the launcher's start: it reads the version file of the app's server (the stand-in in stubs/). */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var server: Process? = null
    private val folder = Files.createTempDirectory("app-server").toFile()

    @Before
    fun setUp() {
        forgetDatabase()
        forgetJobQueues()
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    @After
    fun stopServer() {
        server?.destroy()
    }

    /** Delivers the pending type-2 alarm and runs the check it hands to UpdateService; true when an update is due. */
    private fun fireUpdateAlarm(): Boolean {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val jobs = app.getSystemService(JobScheduler::class.java)
        // Cancels earlier jobs first, so the check for id 1002 below can pass only on a job
        // scheduled by this delivery.
        jobs.cancelAll()
        // single() fails unless exactly one scheduled alarm carries update_type 2; the intent
        // saved in its PendingIntent is delivered unchanged to a new receiver.
        val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getIntExtra("update_type", 0) == 2 }
        UpdateReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        assertTrue(jobs.allPendingJobs.any { it.id == 1002 })
        // The pending job is not run, so the service's work is run directly with an empty intent;
        // the result is read back from need_update, which gives false when absent.
        Robolectric.buildService(UpdateService::class.java).create().get().onHandleWork(Intent())
        return SettingsHandler.getInstance(app).getBoolean("need_update", false)
    }

    /** The update dialogs the screens have shown, once there are [expected] or after 3 s of the main looper. */
    private fun updateDialogs(expected: Int): Int {
        val message = app.getString(R.string.update_dialog_main_message)
        // Counts the shown dialogs whose standard message view holds the update message; a dialog
        // without that view gives null and is not counted.
        val shown = { ShadowDialog.getShownDialogs().count { it.findViewById<TextView>(android.R.id.message)?.text == message } }
        // Up to 60 rounds of 50 ms; once the count reaches expected, the remaining rounds do
        // nothing, and if it never does, the full 3 s is spent.
        repeat(60) {
            if (shown() < expected) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
        }
        return shown()
    }

    @Test
    fun theStartSetsTheUpdateAlarmAndANewerVersionBringsTheUpdateDialogOnce() {
        server = startAppServer(app, folder)
        // The server first reports the installed version name, so the first check expects no
        // update; writing 99.0 afterwards makes the second check expect one.
        File(folder, "version.txt").writeText(CallsAutoresponderApplication.getVersionName(app)!!)
        // Frames advance only as the clock moves, for the reason StartScreen gives for
        // MainActivity.
        ShadowChoreographer.setPaused(true)
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()

        assertFalse(fireUpdateAlarm())
        File(folder, "version.txt").writeText("99.0")
        assertTrue(fireUpdateAlarm())

        Robolectric.buildActivity(SetProfile::class.java).setup()
        assertEquals(1, updateDialogs(1))
        Robolectric.buildActivity(SetProfile::class.java).setup()
        // The test asks for two dialogs but expects one, so the wait runs its full 3 s and the
        // second screen must not add a dialog.
        assertEquals(1, updateDialogs(2))
    }
}
