/*
 * Receives scheduled alarm broadcasts that switch a profile on or off, and its companion schedules
 * those broadcasts as exact wake-up alarms. An "ACTION_START_SEND_SMS" intent carries a profile id
 * and a turn-on flag, and onReceive hands both to StatusHandlerUtils. scheduleAlarm gets the
 * AlarmManager and passes it to registerExactAlarm.
 */
package com.zalneren.callsautoresponder.callreceiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import logging.Logger

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action: String? = intent.action
        val extras: Bundle? = intent.extras
        if ("ACTION_START_SEND_SMS" == action) {
            // A missing extras bundle or key gives -1, which is passed on unchanged.
            val profileID: Int = extras?.getInt("profile_id", -1) ?: -1
            val turnOn: Boolean = extras?.getBoolean("turn_on", false) ?: false
            Logger.debug("AlarmReceiver", "receive Alarm : profileId=" + profileID + " turn on is " + turnOn)
            if (turnOn) {
                StatusHandlerUtils.activateProfile(true, context, profileID)
            } else {
                StatusHandlerUtils.finishWorkingProfile(true, context, profileID, 1)
            }
        }
    }

    companion object AlarmScheduler {
        private fun registerExactAlarm(manager: AlarmManager, intent: PendingIntent, triggerAtMillis: Long) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and later, exact alarms need permission; without it no alarm is
                // set and the caller is not told.
                if (!manager.canScheduleExactAlarms()) {
                    Logger.debug("AlarmReceiver", "registerExactAlarmFor23 NOT canScheduleExactAlarms. Return.")
                    return
                }
            }
            // RTC_WAKEUP uses wall-clock time and wakes the device, and the alarm still fires in
            // idle mode.
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, intent)
        }

        fun scheduleAlarm(context: Context, pendingIntent: PendingIntent, triggerAtMillis: Long) {
            val am: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            registerExactAlarm(am, pendingIntent, triggerAtMillis)
        }
    }

}
