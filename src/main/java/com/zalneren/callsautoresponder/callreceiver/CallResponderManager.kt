/*
 * Holds one process-wide instance with two separate sound paths: a Ringtone for the alarm and a
 * MediaPlayer for MediaService. startAlarm sets isActive and plays; setActive(false) clears it and
 * stops the ringtone. Only the MediaPlayer methods are synchronized.
 */
package com.zalneren.callsautoresponder.callreceiver

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import androidx.core.app.NotificationManagerCompat
import logging.Logger
import notification.NotificationResult

/**
 * Sounds the alarm of the lock-screen alarm screen (AlarmDialog) until it is set inactive; its notification, when
 * one is given, is posted alongside; and plays the sounds MediaService is asked for.
 */
class CallResponderManager private constructor(context: Context) {

    private val appContext: Context = context.applicationContext
    private var ringtone: Ringtone? = null
    private var player: MediaPlayer? = null

    var isActive = false
        private set

    /**
     * setActive(true) only sets the flag and starts no sound.
     */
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
        // The notice is posted only when the app's notifications are enabled; the alarm sound
        // plays either way.
        if (notice != null && NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            NotificationManagerCompat.from(context).notify(notice.id, notice.notification)
        }
        // Without a user-set alarm sound, the default notification sound is used; getRingtone may
        // return null, and then the ?. calls do nothing.
        val uri = RingtoneManager.getActualDefaultRingtoneUri(appContext, RingtoneManager.TYPE_ALARM)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Stops the previous ringtone so that repeated calls never leave two playing.
        ringtone?.stop()
        ringtone = RingtoneManager.getRingtone(appContext, uri)
        ringtone?.play()
    }

    /**
     * Plays the default sound of [ringerType] (RingtoneManager.TYPE_*, 0 = ringtone) on audio
     * stream [streamType] (MediaService's start command); a sound already playing is replaced.
     */
    @Synchronized
    fun startMediaPlayer(context: Context, streamType: Int, ringerType: Int, looping: Boolean) {
        // Releases any current player first, so only one MediaPlayer exists at a time.
        stopMediaPlayer(true)
        // Example: ringerType 0 becomes TYPE_RINGTONE; TYPE_ALARM (4) is passed through unchanged.
        // A type with no default gives null and nothing plays.
        val uri = RingtoneManager.getDefaultUri(if (ringerType == 0) RingtoneManager.TYPE_RINGTONE else ringerType)
        if (uri == null) {
            Logger.debug("CallResponderManager", "startMediaPlayer: no default sound for type $ringerType")
            return
        }
        try {
            player = MediaPlayer()
            player?.apply {
                setAudioAttributes(AudioAttributes.Builder().setLegacyStreamType(streamType).build())
                setDataSource(context, uri)
                isLooping = looping
                // prepare() is synchronous and blocks the calling thread until the source is
                // ready.
                prepare()
                start()
            }
        } catch (e: Exception) {
            Logger.error("CallResponderManager", "startMediaPlayer failed: ${e.message}", e)
            // On any failure the partly set-up player is released and set to null.
            stopMediaPlayer(true)
        }
    }

    @Synchronized
    fun stopMediaPlayer(release: Boolean) {
        player?.let {
            if (it.isPlaying) it.stop()
            if (release) {
                it.release()
                player = null
            }
        }
    }

    companion object {
        @Volatile
        private var instance: CallResponderManager? = null

        @JvmStatic
        fun getInstance(context: Context): CallResponderManager =
            instance ?: synchronized(this) { instance ?: CallResponderManager(context).also { instance = it } }
    }
}
