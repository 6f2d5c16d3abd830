package com.zalneren.callsautoresponder.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import java.util.concurrent.Executors

/**
 * The debug-log writer service: started with debug mode (Logger.startDebugLog), it keeps each log line that Logger
 * hands it in the logs table, one after another on a background thread; About's "stop debug mode" stops it with
 * [stop], after Logger has stopped handing on lines.
 */
class WriteLogService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private val writer = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun write(line: String) {
            writer.execute { CallsAutoresponderApplication.instance.logsRepository.insertLog(line) }
        }

        @JvmStatic
        fun stop(context: Context) {
            context.stopService(Intent(context, WriteLogService::class.java))
        }
    }
}
