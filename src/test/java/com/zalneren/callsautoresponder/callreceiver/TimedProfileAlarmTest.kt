/*
 * Tests timed profiles end to end. A profile with a date range is saved as active, its alarm
 * intent is handed to AlarmReceiver, and the StatusHandler service the receiver asks for is run by
 * hand. The shadow AlarmManager then shows whether an end alarm is pending, and the repository
 * shows whether the profile is working. A direct ScheduleUtils check covers a window that crosses
 * midnight, and the all-off intent goes straight through StatusHandlerUtils.
 */
package com.zalneren.callsautoresponder.callreceiver

import android.app.AlarmManager
import android.content.Intent
import animation.ScheduleUtils
import app.data.model.ProfilesData
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.util.Calendar

/** A timed profile is switched on by its start alarm and off by its end alarm. */
@RunWith(RobolectricTestRunner::class)
class TimedProfileAlarmTest {
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @Before
    fun setUp() = forgetEngineSingletons()

    private fun <T> db(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** "H:m" and "day:month(0-11):year", as the profile screen stores them. */
    private fun time(c: Calendar) = "${c.get(Calendar.HOUR_OF_DAY)}:${c.get(Calendar.MINUTE)}"
    /**
     * Calendar.MONTH is zero-based, so 6 January 2030 gives "6:0:2030".
     */
    private fun date(c: Calendar) = "${c.get(Calendar.DAY_OF_MONTH)}:${c.get(Calendar.MONTH)}:${c.get(Calendar.YEAR)}"

    /** An active keyword profile for a date range (sender type 1) from a minute ago to in two hours. */
    private fun timedProfile(statusType: Int = 3): Int = db {
        val messageId = app.messageRepository.insertMessage(1, -1, "We are closed today").toInt()
        val statusId = app.statusesRepository.addStatus("Closed", statusType, messageId)
        // A start one minute back puts the current time inside the window, and an end two hours
        // ahead keeps the end alarm in the future.
        val start = Calendar.getInstance().apply { add(Calendar.MINUTE, -1) }
        val end = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 2) }
        val profile = ProfilesData()
        profile.statusId = statusId
        profile.statusType = statusType
        profile.senderType = 1
        profile.setStartTime(time(start))
        profile.setStartDate(date(start))
        profile.setEndTime(time(end))
        profile.setEndDate(date(end))
        app.profilesRepository.saveAndActivateProfile(profile)
        app.profilesRepository.getProfiles(statusType).single().rowId!!
    }

    /** Delivers an alarm of the profile and runs the StatusHandler service it starts. */
    private fun fireAlarm(profileId: Int, turnOn: Boolean) {
        // The receiver is called directly with the intent an alarm would carry; the profile_id and
        // turn_on extras pick the profile and the direction.
        AlarmReceiver().onReceive(app, Intent("ACTION_START_SEND_SMS")
            .putExtra("profile_id", profileId).putExtra("turn_on", turnOn))
        val started = shadowOf(app).nextStartedService
        // The recorded start intent is replayed into a service built by Robolectric, which runs
        // onCreate and then onStartCommand with flags 0 and start id 1.
        assertEquals(StatusHandler::class.java.name, started.component!!.className)
        Robolectric.buildService(StatusHandler::class.java, started).create().startCommand(0, 1)
    }

    @Test
    fun startAlarmSwitchesTheProfileOnAndItsEndAlarmOff() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val profileId = timedProfile()

        fireAlarm(profileId, turnOn = true)
        val alarmManager = shadowOf(app.getSystemService(AlarmManager::class.java))
        assertTrue(idleUntil(5_000) { alarmManager.scheduledAlarms.isNotEmpty() })
        val profile = db { app.profilesRepository.getProfile(profileId)!! }
        assertTrue(profile.isWorking())
        // After switching on, exactly one alarm is pending, and it fires at the profile's end
        // time.
        assertEquals(profile.getEndMillis(), alarmManager.scheduledAlarms.single().triggerAtTime)

        fireAlarm(profileId, turnOn = false)
        // Each round re-reads the profile from the database, since the switch-off completes on
        // background work posted back to the looper.
        assertTrue(idleUntil(5_000) { db { !app.profilesRepository.getProfile(profileId)!!.isActive() } })
        // a profile switched off keeps no alarm
        assertTrue(idleUntil(5_000) { alarmManager.scheduledAlarms.isEmpty() })
    }

    /** A Saturday 22:00-02:00 repeat is still under way at 01:00 on Sunday. */
    @Test
    fun aSaturdayNightRunIsStillUnderWayEarlyOnSunday() {
        // The end time 2:0 is earlier than the start 22:0, so the window runs past midnight into
        // the next day.
        val profile = ProfilesData().apply { senderType = 2; statusType = 3; repeat6 = 1; setStartTime("22:0"); setEndTime("2:0") }
        val sunday = Calendar.getInstance().apply { set(2030, Calendar.JANUARY, 6, 1, 0, 0); set(Calendar.MILLISECOND, 0) }
        // Sunday 01:00 minus three hours is Saturday 22:00, so the first value returned must be
        // the start of the run already under way, not the start of the following Saturday's run.
        assertEquals(sunday.timeInMillis - 3 * 3_600_000L, ScheduleUtils.getProfileNextRunTime(profile, sunday.timeInMillis)[0])
    }

    @Test
    fun switchingOffAllStatusTypeTwoProfilesCancelsTheirAlarms() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val profileId = timedProfile(statusType = 2)
        fireAlarm(profileId, turnOn = true)
        val alarmManager = shadowOf(app.getSystemService(AlarmManager::class.java))
        assertTrue(idleUntil(5_000) { alarmManager.scheduledAlarms.isNotEmpty() })

        // the profile screen's "all off" (removeAllProfiles), on the status handler's worker thread
        db { StatusHandlerUtils(app).handleIntent(Intent("com.zalneren.callsautoresponder.ACTION_ALL_OFF").putExtra("status_type", 2)) }
        // handleIntent ran synchronously inside db, so the alarms can be checked at once without
        // polling.
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
    }
}
