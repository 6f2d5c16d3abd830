package com.zalneren.callsautoresponder.screen

import android.content.Context
import android.content.Intent

import com.zalneren.callsautoresponder.callreceiver.PromoAlarmReceiver

import app.ui.AppSettings

import log.Logger

abstract class TrialLauncher {

    companion object {
        /**
         * Records the trial start time in epoch millis, schedules the promo alarm and opens the
         * main screen with help shown.
         */
        fun startTrial(context: Context) {
            Logger.debug("StartTrialActivity", "startTrial")
            val curTime = System.currentTimeMillis()

            val appSettings = AppSettings.getInstance(context)
            appSettings.putLong("start_trial", curTime, false)
            appSettings.putBoolean("show_help_on_main_screen", true, true)

            PromoAlarmReceiver.setAlarm(context)

            val launcherIntent = Intent(context, MainActivity::class.java)
            context.startActivity(launcherIntent)
        }
    }
}
