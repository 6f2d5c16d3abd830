/*
 * Shows a persistent notification again when the user dismisses it, using the delete intent's
 * action to choose which of two notifications NotificationHandler shows.
 */
package com.zalneren.callsautoresponder.callreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.Logger

/**
 * Used to listen for Notification Dismissed event for working or active notifications
 * so they will be shown again
 */
class NotificationDeleteBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.debug("NotificationDeleteBroadcastReceiver", "onReceive action ${intent?.action}")
        // Any other action or a null intent does nothing, and a null context also skips showing
        // the notification again.
        if ("com.zalneren.callsautoresponder.notification.delete.working" == intent?.action) {
            context?.apply {
                NotificationHandler.obtain(this).showKeywordNotification()
            }
        } else if ("com.zalneren.callsautoresponder.notification.delete.active" == (intent?.action ?: null)) {
            context?.apply {
                NotificationHandler.obtain(this).showApplicationActiveNotification()
            }
        }
    }
}
