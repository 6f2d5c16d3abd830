/*
 * Receives Firebase Cloud Messaging messages and only logs them: the sender, the data payload when
 * it has entries, and the notification title and body when a notification part is present.
 */
package com.zalneren.callsautoresponder.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import logging.DebugLog;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        DebugLog.i(TAG, "Firebase Message From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            DebugLog.i(TAG, "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            DebugLog.i(TAG, "Message Notification title=" + remoteMessage.getNotification().getTitle() + " body=" + remoteMessage.getNotification().getBody());
        }
    }
}
