/*
 * Tracks delivery of outgoing SMS parts and updates the sending's stored status once the system
 * reports a send result. onReceive reads the result code and the sending id and part id from the
 * intent, then marks that part in the sending table. Success, and any result code not listed in
 * the switch, go through handleSmsSent. Only the four listed radio errors reach the tail, which
 * updates part or whole-sending status and may stop the responder. handleSmsSent acts only when
 * every part of the sending is marked sent, then sets the final status and passes the sending to
 * SentSmsHandler.
 */
package com.zalneren.callsautoresponder.response;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.Message;
import com.zalneren.callsautoresponder.db.AppDatabase;
import com.zalneren.callsautoresponder.screen.Diagnostic;

import common.Sending;
import common.SettingsHelper;

import logging.Logger;

import com.zalneren.keywordmarketingautoresponder.R;

import sent.SentSmsHandler;

import com.zalneren.callsautoresponder.db.AppDatabase.SendingTable;

public class SmsSentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// These defaults stand if an extra is missing or reading fails; a result of 0 matches none
		// of the listed cases, so it takes the default branch and counts as sent.
		int result = 0;
		long sendingId = -1;
		int partId = -1;

		try {
			result = getResultCode();
			sendingId = intent.getLongExtra("messageid", -1);
			partId = intent.getIntExtra("messagePartId", -1);
		} catch (Exception e) {
			if (Logger.debugEnabled) Logger.logError("SmsSentReceiver", "onReceive Exception " + e.getMessage(), e);
		}

		if (Logger.debugEnabled)
			Logger.log("SmsSentReceiver", "onReceive result " + result + " sending id=" + sendingId + " partId=" + partId);

		AppDatabase db = AppDatabase.getInstance(context);
		SendingTable tracker = db.getSendingTable();

		// A negative part id means the intent had no part extra, so no part is marked.
		if (partId >= 0) {
			tracker.markPartSent((int) sendingId, partId);
		}

		switch (result) {
			case Activity.RESULT_OK:

				try {
					handleSmsSent(context, sendingId, tracker, (int) sendingId);
					if (Logger.debugEnabled) Logger.log("SmsSentReceiver", "Sms sent. RESULT_OK");
				} catch (Exception e1) {
					if (Logger.debugEnabled) Logger.log("SmsSentReceiver", "Sms sent ERROR: " + e1.getMessage());
				}
				return;
			// Java matches cases by value, not by position, so default only catches codes other
			// than RESULT_OK and the four errors below; those errors break out to the status
			// update after the switch.
			default:

				if (Logger.debugEnabled)
					Logger.log("SmsSentReceiver", "Unknown sms sent status received. Treat us sucessfull.");

				handleSmsSent(context, sendingId, tracker, (int) sendingId);

				return;

			case SmsManager.RESULT_ERROR_NO_SERVICE:
				Logger.log("SmsSentReceiver", "onReceive RESULT_ERROR_NO_SERVICE");
				break;

			case SmsManager.RESULT_ERROR_NULL_PDU:
				Logger.log("SmsSentReceiver", "onReceive RESULT_ERROR_NULL_PDU");
				break;

			case SmsManager.RESULT_ERROR_RADIO_OFF:
				Logger.log("SmsSentReceiver", "onReceive RESULT_ERROR_RADIO_OFF");
				break;

			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				Logger.log("SmsSentReceiver", "onReceive RESULT_ERROR_GENERIC_FAILURE");
				break;
		}

		// While other parts of a multipart sending are still outstanding, only the parts status
		// changes; the whole sending is updated once none remain.
		if (partId >= 0 && !tracker.isAllPartsSent((int) sendingId)) {
			tracker.updatePartsStatus((int) sendingId, 1);
		} else {

			tracker.updateStatus((int) sendingId, 3, 1);

			Sending part = tracker.getSending(sendingId);

			// The responder is stopped only for a sending whose send status is 2 and whose status
			// is still enabled.
			if (part != null && part.getSendStatus() == 2) {
				if (AppDatabase.getInstance(context).isStatusEnabled(part.getStatusId(), part.getStatusType())) {
					StatusHandlerUtils.stopResponder(false, context, part.getStatusId(), 2);
				}
			}
		}
	}

	private void handleSmsSent(Context context, long sendingId, SendingTable tracker, int partId) {

		Logger.log("SmsSentReceiver", "handleSmsSentSucessfull id=" + sendingId);

		// The sending id is passed here as partId, so this checks every part of the sending, and
		// nothing happens until the last part is marked.
		if (tracker.isAllPartsSent(partId)) {

			Sending part = tracker.getSending(sendingId);

			if (part == null) return;

			AppDatabase db = AppDatabase.getInstance(context);
			Message msg = db.getMessageTable().getMessage(part.getMessageId());

			String messageBodyForNative = null;
			String phoneNumber = null;

			if (msg != null) {
				messageBodyForNative = context.getString(R.string.save_to_native_prefix) + msg.getText();
			}

			if (SettingsHelper.isSaveToNativeEnabled(context)) {
				phoneNumber = part.getPhoneNumber();
			}

			// A sent diagnostic test message notifies the Diagnostic screen and returns early,
			// skipping the pending check and status updates below.
			if (Diagnostic.isInstanceAlive() && msg != null && msg.getText() != null) {
				String diagMessage = context.getResources().getString(R.string.diagnostic_test_message);
				if (msg.getText().equals(diagMessage)) {
					Diagnostic.notifyTestMessageSent();
					SentSmsHandler.handleSent(context, part);
					return;
				}
			}

			int pending = tracker.getPending(partId);

			// A pending count other than 1 sets send status 2 and calls
			// StatusHandlerUtils.onSmsSent; exactly 1 sets status 3 instead, the same values used
			// for failed sendings.
			if (pending != 1) {

				if (SettingsHelper.isSaveToNativeEnabled(context)) {
					// With save-to-native enabled the status update is skipped here, and the body
					// with the saved prefix goes to sendSms with flag 64, or 0 in the branch
					// below.
					sendSms(context, phoneNumber, messageBodyForNative, 64);
				} else {
					tracker.updateStatus(partId, 2, 0);
				}

				StatusHandlerUtils.onSmsSent(context, sendingId);

			} else {

				if (SettingsHelper.isSaveToNativeEnabled(context)) {
					sendSms(context, phoneNumber, messageBodyForNative, 0);
				} else {
					tracker.updateStatus(partId, 3, 1);
				}

			}

			SentSmsHandler.handleSent(context, part);

		}
	}

	private void sendSms(Context context, String phoneNumber, String messageBodyForNative, int flag) {
	}
}
