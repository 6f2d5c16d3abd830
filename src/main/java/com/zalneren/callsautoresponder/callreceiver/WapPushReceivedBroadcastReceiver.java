/*
 * Broadcast receiver that stores the WAP push received action string; its onReceive does nothing
 * with the intent.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WapPushReceivedBroadcastReceiver extends BroadcastReceiver {
    public final String wapPushAction;

    public WapPushReceivedBroadcastReceiver() {
        wapPushAction = "android.provider.Telephony.WAP_PUSH_RECEIVED";
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
    }
}
