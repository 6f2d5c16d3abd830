/*
 * Foreground service that shows or removes an alarm notification built by AppConfig, chosen by the
 * action of each start intent. Companion.startShowAction starts it with "action_show" and a title,
 * which puts it in the foreground under notification id 20. The PendingIntent from
 * createDismissIntent later delivers "action_dismiss", which cancels the notification and leaves
 * the foreground. START_STICKY asks the system to recreate the service after it is killed, and the
 * null intent it then receives makes onStartCommand do nothing.
 */
package com.zalneren.callsautoresponder.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zalneren.callsautoresponder.callreceiver.AppConfig;

import logging.Logger;

public final class AlarmNotificationService extends Service {

    /**
     * Single shared instance; the Companion constructor is private.
     */
    public static final Companion Companion = new Companion();

    private final void dismissNotification() {
        AppConfig.Companion companion = AppConfig.Companion;
        Context baseContext = getBaseContext();
        companion.getInstance(baseContext).cancelNotification();
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final void showNotification(String title) {
        try {
            AppConfig.Companion companion = AppConfig.Companion;
            Context baseContext = getBaseContext();
            // A failure to build or post the notification is printed and swallowed, so the service
            // carries on without it.
            startForeground(20, companion.getInstance(baseContext).createNotification(title));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Logger.log("AlarmNotificationService", "onStartCommand "+intent.getAction());
            String action = intent.getAction();
            if (action != null) {
                int hashCode = action.hashCode();
                // The hash comparison picks the branch and equals confirms it, so an unknown
                // action whose hash collides falls through with no effect.
                if (hashCode != -244039295) {
                    if (hashCode == 1583712102 && action.equals("action_show")) {
                        String stringExtra = intent.getStringExtra("notification_title");
                        // A show request without a title is ignored.
                        if (stringExtra != null) {
                            showNotification(stringExtra);
                        }
                    }
                } else if (action.equals("action_dismiss")) {
                    dismissNotification();
                }
            }
        }
        return START_STICKY;
    }

    public static final class Companion {
        private Companion() {
        }

        public final PendingIntent createDismissIntent(Context context) {
            Intent intent = new Intent(context, AlarmNotificationService.class);
            intent.setAction("action_dismiss");
            // Request code 0 with this fixed action; FLAG_IMMUTABLE keeps whoever fires it from
            // changing the intent.
            PendingIntent service = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            return service;
        }

        public final void startShowAction(Context context, String notificationTitle) {
            Intent intent = new Intent(context, AlarmNotificationService.class);
            intent.putExtra("notification_title", notificationTitle);
            intent.setAction("action_show");
            context.startService(intent);
        }
    }
}
