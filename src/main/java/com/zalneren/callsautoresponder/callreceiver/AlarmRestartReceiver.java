/*
 * Answers boot and upgrade broadcasts by asking StatusHandlerUtils to refresh everything, passing
 * a flag that tells whether the trigger was a boot.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.os.UserManagerCompat;

import logging.Logger;

public class AlarmRestartReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        boolean isBootCompleted;
        String action = intent.getAction();
        Logger.d("AlarmRestartReceiver", "BOOT/Upgrade Received. action=" + action + ", user unlocked: " + UserManagerCompat.isUserUnlocked(context));
        // On API 24 and up only LOCKED_BOOT_COMPLETED, sent before the user unlocks, sets the
        // flag, so a plain BOOT_COMPLETED there passes false. Below 24 only BOOT_COMPLETED counts.
        // Any other action passes false.
        if (Build.VERSION.SDK_INT >= 24) {
            isBootCompleted = "android.intent.action.LOCKED_BOOT_COMPLETED".equals(action);
        } else {
            isBootCompleted = "android.intent.action.BOOT_COMPLETED".equals(action);
        }
        StatusHandlerUtils.sendRefreshAll(isBootCompleted, context);
    }
}
