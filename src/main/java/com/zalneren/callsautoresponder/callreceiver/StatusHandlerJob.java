/*
 * JobIntentService counterpart of the status handler: callers enqueue intents through
 * startStatusWork, and each one is passed to StatusHandlerUtils on the job's worker thread.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import logging.Logger;

public class StatusHandlerJob extends JobIntentService {
    private Context context;
    private StatusHandlerUtils handler;

    public static void startStatusWork(Context context, Intent intent) {
        // Job id 1004 must stay the same for every enqueue to this service class.
        JobIntentService.enqueueWork(context, StatusHandlerJob.class, 1004, intent);
    }

    @Override // androidx.core.app.JobIntentService
    protected void onHandleWork(Intent intent) {
        Logger.d("StatusHandlerJob", "onHandleWork");
        this.handler.handleIntent(intent);
    }

    @Override // androidx.core.app.JobIntentService, android.app.Service
    public void onCreate() {
        super.onCreate();
        Logger.d("StatusHandlerJob", "onCreate");
        this.context = getApplicationContext();
        // Created in onCreate, before any work is dispatched to onHandleWork.
        this.handler = new StatusHandlerUtils(getApplication());
    }
}
