/*
 * Broadcast receiver that reads the broadcast's result code and builds a text string from it, with
 * no other effect.
 */
package com.zalneren.callsautoresponder.response;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsDeliveredReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		int result = getResultCode();
		new StringBuilder().append("onReceive result ").append(result);

	}

}
