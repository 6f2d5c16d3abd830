/*
 * Vibrates in a fixed pattern once or in a loop, and cancels it. There is one instance per
 * process, and the Vibrator service is looked up on each use; when it is null, nothing happens.
 */
package com.zalneren.callsautoresponder.callreceiver

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import logging.Logger

/** Vibration of the responder's alerts (MediaService). */
class PlayerController private constructor(private val context: Context) {

    private val vibrator: Vibrator? get() = context.getSystemService(Vibrator::class.java)

    /** Vibrates once, or again and again while [looping] until [stop]. */
    fun vibrate(context: Context, looping: Boolean) {
        Logger.debug("PlayerController", "vibrate looping=$looping")
        // PATTERN waits 0 ms, vibrates 800 ms and then pauses 400 ms; repeat index 0 loops from
        // the start until stop(), while -1 plays it once.
        vibrator?.vibrate(VibrationEffect.createWaveform(PATTERN, if (looping) 0 else -1))
    }

    fun stop() {
        vibrator?.cancel()
    }

    companion object {
        private val PATTERN = longArrayOf(0, 800, 400)

        @Volatile
        private var instance: PlayerController? = null

        @JvmStatic
        fun getInstance(context: Context): PlayerController =
            instance ?: synchronized(this) {
                instance ?: PlayerController(context.applicationContext).also { instance = it }
            }
    }
}
