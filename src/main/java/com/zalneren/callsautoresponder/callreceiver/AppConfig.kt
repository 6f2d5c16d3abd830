/*
 * Builds ongoing, low-priority notifications on the channel "low_level_channel" for the speech,
 * media and alarm services, each paired with its fixed id (22, 23 and 20), and cancels them by id.
 * There is one instance per process, from getInstance; its init calls NotificationHandler.obtain
 * before any notification is built.
 */
package com.zalneren.callsautoresponder.callreceiver

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.zalneren.keywordmarketingautoresponder.R
import notification.NotificationResult

/**
 * The notifications the speech, media and alarm services show while they run in the
 * foreground, on NotificationHandler's low-level channel.
 */
class AppConfig private constructor(private val context: Context) {

    init {
        NotificationHandler.obtain(context)
    }

    /**
     * The app label is the title and the given text is the body; setOngoing(true) keeps the user
     * from swiping it away.
     */
    private fun build(title: String): Notification =
        NotificationCompat.Builder(context, "low_level_channel")
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(context.getString(R.string.app_label))
            .setContentText(title)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .build()

    /** Text-to-speech read-out. */
    fun loadForegroundNotice(): NotificationResult =
        NotificationResult(SPEECH_NOTIFICATION_ID, build(context.getString(R.string.speech_notification)))

    /** Ringtone or vibration playback. */
    fun loadMediaForegroundNotice(): NotificationResult =
        NotificationResult(MEDIA_NOTIFICATION_ID, build(context.getString(R.string.media_notification)))

    /** The alarm notification (id 20 of AlarmNotificationService). */
    fun createNotification(title: String): Notification = build(title)

    fun cancelNotification(id: Int) = NotificationManagerCompat.from(context).cancel(id)

    /**
     * Cancels id 20, the id the alarm notification is shown with.
     */
    fun cancelNotification() = cancelNotification(ALARM_NOTIFICATION_ID)

    companion object {
        private const val ALARM_NOTIFICATION_ID = 20
        private const val SPEECH_NOTIFICATION_ID = 22
        private const val MEDIA_NOTIFICATION_ID = 23

        @Volatile
        private var instance: AppConfig? = null

        @JvmStatic
        fun getInstance(context: Context): AppConfig =
            instance ?: synchronized(this) {
                // The second null check under the lock keeps two threads from each creating an
                // instance. The application context is stored so that no activity is held.
                instance ?: AppConfig(context.applicationContext).also { instance = it }
            }
    }
}
