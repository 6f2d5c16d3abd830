/*
 * Tests of the profiles list on SetProfile and of the SetStatus save through the UI, with data
 * seeded straight into the repositories. profile() saves a message, a keyword status and an
 * inactive profile, and returns the profile id; row() waits until the list shows a row with a
 * given status name and returns it. Deletion tests mark rows with a long click, use the toolbar,
 * and poll the repository until the profiles are gone. setUp drops the engine and database
 * singletons before a test, and tearDown closes the database before dropping them again and
 * clearing the job queues.
 */
package com.zalneren.callsautoresponder.screen

import com.zalneren.callsautoresponder.db.forgetJobQueues
import com.zalneren.callsautoresponder.callreceiver.waitFor
import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.data.model.ProfilesData
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.forgetEngineSingletons
import com.zalneren.callsautoresponder.db.forgetDatabaseAndBilling
import com.zalneren.callsautoresponder.service.NotificationReceiver
import com.zalneren.keywordmarketingautoresponder.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.util.Calendar

/** The profiles list of the "Activate" screen (SetProfile + ProfileFragment). */
@RunWith(RobolectricTestRunner::class)
class ProfilesScreenTest {
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @Before
    fun setUp() {
        forgetEngineSingletons()
        forgetDatabaseAndBilling()
    }

    @After
    fun tearDown() {
        // Closed before the singleton is dropped, so its connection is not left open into the next
        // test.
        app.database.close()
        forgetDatabaseAndBilling()
        forgetJobQueues()
    }

    /**
     * Runs a suspend block on IO, blocks until it ends and returns its value.
     */
    private fun <T> db(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** A keyword reply (status of [name] with one keyword) and its profile, off, as the editor and "Set time" save it. */
    private fun profile(name: String, setUp: (ProfilesData) -> Unit = { it.senderType = 3 }): Int = db {
        val messageId = app.messageRepository.insertMessage(1, -1, "Reply of $name").toInt()
        val statusId = app.statusesRepository.addStatus(name, 3, messageId)
        // The status keyword is the name in lower case, e.g. "Support" becomes "support".
        app.statusesRepository.updateStatus(statusId, name, messageId, name.lowercase(), false, true,
            false, false, false, false, false, false, false, false, false, false, false, false, false, false, false)
        val profile = ProfilesData()
        profile.statusId = statusId
        profile.statusType = 3
        setUp(profile)
        // !! fails the test at once if saveProfile returns null.
        app.profilesRepository.saveProfile(profile)!!
    }

    private fun row(list: RecyclerView, name: String): View {
        // Only attached children are searched, so the row must be laid out on screen.
        waitFor { (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.status_name).text == name } }
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.status_name).text == name }
    }

    @Test
    fun toolbarDeleteRemovesTheMarkedProfile() {
        val ids = listOf("Support", "Sales", "Hours").map { profile(it) }
        val activity = Robolectric.buildActivity(SetProfile::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.profiles_list)

        // A long click starts marking and marks this row.
        row(list, "Support").performLongClick()
        activity.findViewById<View>(R.id.btn_delete).performClick()

        // The deletion runs off the main thread, so the test polls until the marked profile is
        // gone; then exactly two of the three remain.
        waitFor { db { app.profilesRepository.getProfile(ids[0]) } == null }
        assertEquals(2, ids.count { db { app.profilesRepository.getProfile(it) } != null })
    }

    @Test
    fun aProfileUnmarkedAfterMarkAllIsKept() {
        val ids = listOf("Support", "Sales", "Hours").map { profile(it) }
        val activity = Robolectric.buildActivity(SetProfile::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.profiles_list)

        row(list, "Support").performLongClick()
        // Mark all, then a tap on Sales unmarks it; the two-second idles let each change settle
        // before the next action.
        activity.findViewById<View>(R.id.btn_mark_all).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        row(list, "Sales").performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.findViewById<View>(R.id.btn_delete).performClick()

        // Support and Hours must both be deleted while Sales stays.
        waitFor { db { app.profilesRepository.getProfile(ids[0]) == null && app.profilesRepository.getProfile(ids[2]) == null } }
        assertNotNull(db { app.profilesRepository.getProfile(ids[1]) })
    }

    @Test
    fun theListIsShownOnceAfterTheScreenIsRecreated() {
        // recreate() destroys and rebuilds the activity; exactly one ProfileFragment must remain,
        // not one per creation.
        val activity = Robolectric.buildActivity(SetProfile::class.java).setup().recreate().get()
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is ProfileFragment })
    }

    /** "Set time" (SetStatus, opened as the list's edit opens it) saves the profile and goes back to the list. */
    @Test
    fun setTimeSavesTheProfileAndReturnsToTheList() {
        val id = profile("Lunch")
        // The extras match those the list's edit passes: the profile id and that profile's status
        // id.
        val intent = Intent(app, SetStatus::class.java).putExtra("profile_id", id)
            .putExtra("status_id", db { app.profilesRepository.getProfile(id)!!.statusId })
        val activity = Robolectric.buildActivity(SetStatus::class.java, intent).setup().get()
        // A selected position of 0 or more shows that the statuses spinner has been filled.
        waitFor { activity.findViewById<Spinner>(R.id.statuses).selectedItemPosition >= 0 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        activity.findViewById<View>(R.id.btn_save).performClick()

        waitFor { activity.isFinishing }
        // After saving, the screen starts SetProfile and finishes.
        assertEquals(SetProfile::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun timeRangeProfileInRangeIsSwitchedOnAtTheFirstTap() {
        // Sets up the test's device state: contact and notification permissions granted, this
        // app's NotificationReceiver enabled as a notification listener, and exact alarms allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS)
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationReceiver::class.java).flattenToString())
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // the built-in trial's keywords, seeded when the database is made
        waitFor { db { app.billingRepository.getTotalKeywordCount() } == 2 }
        // The window runs from five minutes ago to an hour ahead, so now falls inside it.
        val from = Calendar.getInstance().apply { add(Calendar.MINUTE, -5) }
        val to = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1) }
        // "Set time" by time range: sender type 2, times only, no dates
        val id = profile("Lunch") {
            it.senderType = 2
            // Minutes are not zero-padded: at 10:07 the start is "10:2" and the end "11:7"; near
            // midnight the end wraps, e.g. 23:30 gives an end of "0:30".
            it.setStartTime("${from.get(Calendar.HOUR_OF_DAY)}:${from.get(Calendar.MINUTE)}")
            it.setEndTime("${to.get(Calendar.HOUR_OF_DAY)}:${to.get(Calendar.MINUTE)}")
        }
        val activity = Robolectric.buildActivity(SetProfile::class.java).setup().get()
        val switch = row(activity.findViewById(R.id.profiles_list), "Lunch").findViewById<SwitchCompat>(R.id.switchbutton)

        // A touch-down is dispatched before the click, so the switch has seen a touch when the
        // click arrives, as with a real tap.
        val now = SystemClock.uptimeMillis()
        switch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        switch.performClick()

        // Passes once the profile is stored as active after that single tap.
        waitFor { db { app.profilesRepository.getProfile(id)!!.isActive() } }
    }
}
