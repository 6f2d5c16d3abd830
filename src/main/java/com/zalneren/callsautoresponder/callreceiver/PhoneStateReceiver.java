package com.zalneren.callsautoresponder.callreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import logging.Logger;

/**
 * Receiver of the phone-state broadcasts of the calls responder. This edition answers no calls,
 * so a state change is only logged.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("PhoneStateReceiver", "phone state " + intent.getStringExtra(TelephonyManager.EXTRA_STATE));
    }
}
