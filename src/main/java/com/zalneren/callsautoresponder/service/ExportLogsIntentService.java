/*
 * Exports log data to a named file in the background. Two static entry points enqueue an
 * export_general_log or export_detail_log job under id 1009, and onHandleWork calls the matching
 * LogDao export with an ExportProgressListener. That listener relays progress and completion to
 * the single static UI listener.
 */
package com.zalneren.callsautoresponder.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.zalneren.callsautoresponder.db.AppDatabase;

import logging.DebugLog;

import listeners.ExportProgressCallback;

/**Service used to export the general or detailed log to a specified file. */
public class ExportLogsIntentService extends JobIntentService{

    private static final String TAG = "ExportLogsIntentService";

    /**
     * Static so a screen can register without a service reference; onDestroy clears it, so it must
     * be set again for jobs that a later instance runs.
     */
    private static ExportProgressCallback uiProgressListener;
    private Context context;

    /**
     * Replaces any earlier listener; passing null stops updates.
     */
    public static void setUiProgressListener(ExportProgressCallback listener) {
        if (DebugLog.debugEnabled) DebugLog.debug(TAG, "addUiProgressListener listener=" + listener);
        uiProgressListener = listener;
    }

    private static void enqueueIntent(Context context, Intent intent) {
        enqueueWork(context, ExportLogsIntentService.class, 1009, intent);
    }

    /**
     * All four extras are stored, but the general branch of onHandleWork reads only fileName.
     */
    public static void exportGeneralLog(Context context, String fileName, boolean isDetailedLog, long profileId, int runId) {
        if (DebugLog.debugEnabled) DebugLog.debug(TAG, "exportGeneralLogs");

        Intent intent = new Intent();
        intent.putExtra("fileName", fileName);
        intent.putExtra("isDetailLog", isDetailedLog);
        intent.putExtra("profileId", profileId);
        intent.putExtra("runId", runId);
        intent.setAction("export_general_log");

        enqueueIntent(context, intent);
    }

    /**
     * isDetailedLog is stored as isDetailLog, which onHandleWork does not read; profileId and
     * runId go to exportDetailedLog.
     */
    public static void exportDetailLog(Context context, String fileName, boolean isDetailedLog, long profileId, int runId) {
        if (DebugLog.debugEnabled) DebugLog.debug(TAG, "exportGeneralLogs");

        Intent intent = new Intent();
        intent.putExtra("fileName", fileName);
        intent.putExtra("isDetailLog", isDetailedLog);
        intent.putExtra("profileId", profileId);
        intent.putExtra("runId", runId);
        intent.setAction("export_detail_log");

        enqueueIntent(context, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        DebugLog.debug(TAG, "onHandleIntent action=" + action);

        if ("export_general_log".equals(action)) {
            String fileName = intent.getStringExtra("fileName");
            DebugLog.debug(TAG, "exportSentListLogs fileName=" + fileName);

            // Completion reaches the UI only through the listener's onFinish, when the DAO calls
            // it.
            AppDatabase.getInstance(context).getLogDao().exportSentList(fileName, new ExportProgressListener());

            DebugLog.debug(TAG, "exportSentLogs finished.");

        } else if ("export_detail_log".equals(action)) {
            String fileName = intent.getStringExtra("fileName");
            // Missing extras default to -1 for both profileId and runId.
            long profileId = intent.getLongExtra("profileId", -1);
            int runId = intent.getIntExtra("runId", -1);
            DebugLog.debug(TAG, "exportSentLogs fileName=" + fileName +
                    " profileId=" + profileId + " runId=" + runId);

            AppDatabase.getInstance(context).getLogDao().exportDetailedLog(fileName, profileId, runId, new ExportProgressListener());

            if (DebugLog.debugEnabled) DebugLog.debug(TAG, "exportSentLogs finished.");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set here and nulled in onDestroy; onHandleWork uses it to reach AppDatabase.
        context = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        context = null;
        uiProgressListener = null;
        super.onDestroy();
    }

    private void notifyProgress(int persent) {
        // Copied to a local so that a clear from another thread between the check and the call
        // cannot throw.
        ExportProgressCallback listener = uiProgressListener;
        if (listener != null) {
            listener.onProgress(persent);
        }
    }

    /**
     * Values pass through unchanged, so the DAO's own progress numbers reach the UI without
     * rescaling.
     */
    public class ExportProgressListener implements ExportProgressCallback {
        @Override
        public void onProgress(int persent) {
            if (DebugLog.debugEnabled) DebugLog.debug(TAG, "ProgressListener onProgress persent=" + persent);

            notifyProgress(persent);
        }

        @Override
        public void onFinish(int errorCode, String msg) {
            ExportProgressCallback listener = uiProgressListener;
            if (listener != null) {
                listener.onFinish(errorCode, msg);
            }
        }
    }
}
