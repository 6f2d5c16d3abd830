/*
 * Listens for update broadcasts and acts only on update type 3, which makes Constants run its
 * keyword update after the application is initialized.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

import app.ui.Constants;

import logging.Logger;

public class KeywordUpdateReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        CallsAutoresponderApplication.ensureInitialized();
        // getExtras() is used without a null check; a missing key gives getInt's default 0, which
        // is ignored.
        int i = intent.getExtras().getInt("update_type");
        Logger.d("KeywordUpdateReceiver", " Receive Update broadcast type " + i);
        if (i == 3) {
            Constants.onKeywordUpdate(context);
        }
    }
}
