package com.zalneren.callsautoresponder.worker

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zalneren.callsautoresponder.data.SettingsHandler
import logging.Logger

/**
 * One-off patch of the stored data after a start of the app: writes the defaults of settings that an older version
 * left unset (SettingsHandler.upgradeDefaultSettings). Scheduled on every start of MainActivity; a pending run is
 * kept, so it runs once at a time.
 */
class PatchWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        Logger.debug(TAG, "doWork")
        SettingsHandler.getInstance(applicationContext).upgradeDefaultSettings()
        return Result.success()
    }

    companion object {
        private const val TAG = "PatchWorker"

        @JvmStatic
        fun schedule(context: Context) {
            WorkManager.getInstance(context).enqueueUniqueWork(
                TAG, ExistingWorkPolicy.KEEP, OneTimeWorkRequest.Builder(PatchWorker::class.java).build()
            )
        }
    }
}
