package com.zalneren.callsautoresponder.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/** The debug-log writer service; About's "stop debug mode" stops it with [stop]. */
class WriteLogService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        @JvmStatic
        fun stop(context: Context) {
            context.stopService(Intent(context, WriteLogService::class.java))
        }
    }
}
