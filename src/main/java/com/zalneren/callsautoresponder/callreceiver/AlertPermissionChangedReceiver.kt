/*
 * Declares a receiver whose only effect is a debug line, and it accepts a null context or intent,
 * logging "null" when the action is missing.
 */
package com.zalneren.callsautoresponder.callreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.Logger

/**
 * Logs the action of each received broadcast.
 */
class AlertPermissionChangedReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.debug("AlertPermissionChangedReceiver", "onReceive action ${intent?.action}")
    }
}
