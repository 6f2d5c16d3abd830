package com.zalneren.callsautoresponder.callreceiver

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import logging.Logger
import notification.NotificationResult

/**
 * Plays the responder's sounds: the alarm of the alarm screen, and the ringtone MediaService
 * plays on request. The player runs on MediaService's thread.
 */
class CallResponderManager private constructor(private val context: Context) {

    private var player: MediaPlayer? = null

    @Volatile
    private var active: Boolean = false

    /** Switching the responder off stops a sound it plays. */
    fun setActive(active: Boolean) {
        Logger.debug(TAG, "setActive $active")
        this.active = active
        if (!active) {
            MediaService.finishMediaPlayer(context)
        }
    }

    /** Starts the looping alarm sound through MediaService. */
    fun startAlarm(context: Context, notice: NotificationResult?) {
        Logger.debug(TAG, "startAlarm notice=${notice?.id}")
        active = true
        val intent = Intent(context, MediaService::class.java)
            .setAction("com.zalneren.callsautoresponder.ACTION_START_MEDIA_PLAYER")
            .putExtra("streamType", AudioManager.STREAM_ALARM)
            .putExtra("ringerType", RingtoneManager.TYPE_ALARM)
            .putExtra("looping", true)
        MediaService.startMediaService(context, intent)
    }

    /**
     * Plays the default sound of [ringerType] (RingtoneManager.TYPE_*) on audio stream
     * [streamType]; a sound already playing is replaced.
     */
    @Synchronized
    fun startMediaPlayer(context: Context, streamType: Int, ringerType: Int, looping: Boolean) {
        stopMediaPlayer(true)
        val uri = RingtoneManager.getDefaultUri(if (ringerType == 0) RingtoneManager.TYPE_RINGTONE else ringerType)
        if (uri == null) {
            Logger.debug(TAG, "startMediaPlayer: no default sound for type $ringerType")
            return
        }
        try {
            player = MediaPlayer().apply {
                setAudioAttributes(AudioAttributes.Builder().setLegacyStreamType(streamType).build())
                setDataSource(context, uri)
                isLooping = looping
                prepare()
                start()
            }
        } catch (e: Exception) {
            Logger.error(TAG, "startMediaPlayer failed: ${e.message}", e)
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
        private const val TAG = "CallResponderManager"

        @Volatile
        private var instance: CallResponderManager? = null

        @JvmStatic
        fun getInstance(context: Context): CallResponderManager =
            instance ?: synchronized(this) {
                instance ?: CallResponderManager(context.applicationContext).also { instance = it }
            }
    }
}
