package com.zalneren.callsautoresponder.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

import app.repository.LogsRepository;

/**Flushes the log table to a log file.*/
public class FlushLogToFileService extends JobIntentService {
    /**
     * Set once in onCreate, before any onHandleWork call.
     */
    protected LogsRepository logsRepository;

    /**
     * Job id 1008. The URI travels as a string and is handed to exportToFile unchanged.
     */
    public static void flushLogToFile(Context context, String fileUri) {
        Intent intent = new Intent();
        intent.putExtra("fileUri", fileUri);
        enqueueWork(context, FlushLogToFileService.class, 1008, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String fileUri = intent.getStringExtra("fileUri");

        logsRepository.exportToFile(fileUri);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        logsRepository = CallsAutoresponderApplication.getInstance().getLogsRepository();
    }
}
