/*
 * Phone-state broadcast receiver that adds only a debug log, under its own tag, before passing
 * each broadcast unchanged to PhoneStateReceiver's handling.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.Context;
import android.content.Intent;

import logging.Logger;

public class DynamicPhoneStateReceiver extends PhoneStateReceiver {

    protected final String tag;

    public DynamicPhoneStateReceiver() {
        this.tag = "DynamicPhoneStateReceiver";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Logger.debugEnabled) {
            Logger.debug(tag, "onReceive");
        }

        super.onReceive(context, intent);
    }

}
