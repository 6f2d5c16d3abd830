package com.zalneren.callsautoresponder.callreceiver

import android.annotation.SuppressLint
import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import androidx.core.app.NotificationManagerCompat
import notification.NotificationResult

/**
 * Sounds the alarm of the lock-screen alarm screen (AlarmDialog) until it is set inactive; its notification, when
 * one is given, is posted alongside.
 */
class CallResponderManager private constructor(context: Context) {

    private val appContext: Context = context.applicationContext
    private var ringtone: Ringtone? = null

    var isActive = false
        private set

    fun setActive(active: Boolean) {
        isActive = active
        if (!active) {
            ringtone?.stop()
            ringtone = null
        }
    }

    @SuppressLint("MissingPermission")
    fun startAlarm(context: Context, notice: NotificationResult?) {
        isActive = true
        if (notice != null && NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            NotificationManagerCompat.from(context).notify(notice.id, notice.notification)
        }
        val uri = RingtoneManager.getActualDefaultRingtoneUri(appContext, RingtoneManager.TYPE_ALARM)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        ringtone = RingtoneManager.getRingtone(appContext, uri)
        ringtone?.play()
    }

    companion object {
        @Volatile
        private var instance: CallResponderManager? = null

        @JvmStatic
        fun getInstance(context: Context): CallResponderManager =
            instance ?: synchronized(this) { instance ?: CallResponderManager(context).also { instance = it } }
    }
}
