/*
 * Reacts to the app's own package being replaced by an update by asking StatusHandlerUtils to send
 * a full refresh.
 */
package com.zalneren.callsautoresponder.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils
import logging.Logger

class AppUpgradeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        Logger.log("AppUpgradeReceiver", "onReceive called with action: $intent")

        // A null intent or any other action is only logged and ignored.
        if (intent?.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            Logger.log("AppUpgradeReceiver", "onReceive: ACTION_MY_PACKAGE_REPLACED")
            StatusHandlerUtils.sendRefreshAll(true, context)
        }
    }
}
