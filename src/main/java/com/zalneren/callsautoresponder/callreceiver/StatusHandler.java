/*
 * IntentService that passes each queued intent to StatusHandlerUtils on its worker thread.
 * onCreate builds the handler before any intent arrives and tries to enter the foreground with a
 * refresh notification. If no notification is produced, the service runs without going to the
 * foreground.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import logging.Logger;
import notification.NotificationResult;

public class StatusHandler extends IntentService {
    private StatusHandlerUtils handler;

    public StatusHandler() {
        super("StatusHandler");
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        Logger.d("StatusHandler", "onCreate");
        Context applicationContext = getApplicationContext();
        // Must be set here because onHandleIntent uses it without a null check.
        this.handler = new StatusHandlerUtils(getApplication());
        NotificationResult foregroundNotification = NotificationHandler.Companion.obtain(applicationContext).showRefreshNotification();
        // startForeground is called only when a notification was actually produced.
        if (foregroundNotification != null) {
            startForeground(foregroundNotification.getId(), foregroundNotification.getNotification());
        }
    }

    @Override // android.app.Service
    public void onDestroy() {
        Logger.d("StatusHandler", "onDestroy");
        super.onDestroy();
    }

    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        Logger.d("StatusHandler", "onHandleIntent");
        this.handler.handleIntent(intent);
    }
}
