/*
 * Starts the trial. It records the current wall-clock time as start_trial, sets
 * show_help_on_main_screen, schedules the promo alarms through PromoAlarmReceiver and then opens
 * MainActivity.
 */
package com.zalneren.callsautoresponder.screen

import android.content.Context
import android.content.Intent

import com.zalneren.callsautoresponder.callreceiver.PromoAlarmReceiver

import com.zalneren.callsautoresponder.data.SettingsHandler

import logging.Logger

abstract class TrialLauncher {

    companion object {
        fun startTrial(context: Context) {
            Logger.debug("StartTrialActivity", "startTrial")
            // Milliseconds since the epoch, so changing the device clock shifts the stored start.
            val curTime = System.currentTimeMillis()

            val appSettings = SettingsHandler.getInstance(context)
            appSettings.saveLong("start_trial", curTime, false)
            appSettings.saveBoolean("show_help_on_main_screen", true, true)

            PromoAlarmReceiver.setupPromoAlarms(context)

            val launcherIntent = Intent(context, MainActivity::class.java)
            context.startActivity(launcherIntent)
        }
    }
}
