/*
 * Sends app data to a reporting server on a background work queue. Static start methods copy their
 * arguments into Intent extras under an action name, then enqueue the Intent. onHandleWork reads
 * the action, rebuilds the fields as a string map and posts it through ReportSender. The
 * "all_logs" action uploads every stored log row one by one, reports progress, and clears the logs
 * table only if all uploads succeed. onCreate fills the application context that every handler
 * uses.
 */
package com.zalneren.callsautoresponder.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.Purchase;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.db.AppDatabase;

import logging.DebugLog;

import network.ReportSender;

import settings.SettingsManager;

import java.util.HashMap;
import java.util.Map;

public class ServerRequestService extends JobIntentService {

	/**
	 * Set in onCreate, which runs before any onHandleWork call; settings, ReportSender and device
	 * info all read it.
	 */
	private Context appContext;

	/**
	 * Every request from this class uses job id 1000. JobIntentService expects one fixed id for
	 * each service class.
	 */
	private static void enqueue(Context context, Intent work) {
		JobIntentService.enqueueWork(context, ServerRequestService.class, 1000, work);
	}

	/**
	 * Posts the text of each stored log row as a separate request. Any failure is rethrown as a
	 * RuntimeException, so the "all_logs" branch can skip its finish broadcast and the table
	 * clear.
	 */
	private void sendAllLogs(String deviceId) {
		SettingsManager settings = SettingsManager.from(appContext);
		Cursor cursor = null;
		try {
			cursor = CallsAutoresponderApplication.getInstance().getLogsRepository().getAllLogs();
			if (cursor != null) {
				// The total is stored before the loop, so each progress update is reported as a
				// count out of this total.
				int cnt = cursor.getCount();
				settings.setTotal(cnt);
				int ind = 0;
				while (cursor.moveToNext()) {
					// Only column 1 is read and sent as the log text.
					String log = cursor.getString(1);
					sendLog(deviceId, log);
					ind++;
					// progress is reported after rows 1, 6, 11, ...
					if ((ind - 1) % 5 == 0) {
						settings.setProgress(ind, cnt);
					}
				}
			}
		} catch (Exception e) {
			// errors stop the upload; cleanup still runs below
			throw new RuntimeException(e);
		} finally {
			// Because this runs in finally, it happens both after a full upload and after a throw.
			settings.dismiss();
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Sent only after a successful "all_logs" upload, to local receivers inside this app.
	 */
	private void sendFinishBroadcast() {
		Intent intent1 = new Intent("com.zalneren.callsautoresponder.SERVER_REQUEST_FINISH");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
	}

	private void sendLog(String deviceId, String log) {
		Map<String, String> strings = new HashMap<String, String>(3);
		strings.put("deviceID", deviceId);
		strings.put("log", log);
		ReportSender.getInstance(appContext).post("http://reports.example/log2.php", strings,
				false);
	}

	/**
	 * These extra keys and the "log" action must match the names that onHandleWork reads back.
	 */
	public static void startLogRequest(Context context, String deviceId,
			String log) {
		Intent intent = new Intent(context, ServerRequestService.class);
		intent.putExtra("deviceID", deviceId);
		intent.putExtra("log", log);
		intent.setAction("log");
		enqueue(context, intent);
	}

	public static void startMessageRequest(Context context, String category,
			String message) {
		Intent intent = new Intent(context, ServerRequestService.class);
		intent.putExtra("type", category);
		intent.putExtra("text", message);
		intent.setAction("message");
		enqueue(context, intent);
	}

	/**
	 * The Purchase is not stored in the Intent; its fields are copied into extras one by one. Only
	 * the first product id is sent as "sku".
	 */
	public static void startPurchaseRequest(Context context,
			String affilate_id, final Purchase purchase, String itemType) {
		if (DebugLog.enabled) {
			DebugLog.debug("ServerRequestService",
					"sendPurchaseToServer affilateId=" + affilate_id
							+ " orderId=" + purchase.getOrderId());
		}
		Intent intent = new Intent(context, ServerRequestService.class);
		intent.putExtra("affilate_id", affilate_id);
		intent.putExtra("item_type", itemType);
		intent.putExtra("order_id", purchase.getOrderId());
		intent.putExtra("package_name", purchase.getPackageName());
		intent.putExtra("sku", purchase.getProducts().get(0));
		intent.putExtra("token", purchase.getPurchaseToken());
		intent.putExtra("signature", purchase.getSignature());
		// Stored as a long and read back with getLongExtra, which gives 0 if the extra is missing.
		intent.putExtra("purchase_time", purchase.getPurchaseTime());
		intent.setAction("purchase");
		enqueue(context, intent);
	}

	/**
	 * Runs on JobIntentService's worker thread, so blocking network posts and the sleep do not
	 * block the UI. An unknown action matches no branch and does nothing.
	 */
	@Override
	protected void onHandleWork(Intent intent) {
		String action = intent.getAction();
		if ("message".equals(action)) {
			String type = intent.getStringExtra("type");
			String text = intent.getStringExtra("text");
			if (DebugLog.enabled) {
				DebugLog.debug("ServerRequestService", "server REQ ACTION_MESSAGE : type="
								+ type + " text=" + text);
			}
			Map<String, String> strings = new HashMap<String, String>(3);
			strings.put("type", type);
			strings.put("deviceInfo", CallsAutoresponderApplication
					.getDeviceInfo(appContext));
			strings.put("text", text);
			ReportSender.getInstance(appContext).post("http://reports.example/report.php",
					strings, true);
		} else if ("log".equals(action)) {
			String deviceId = intent.getStringExtra("deviceID");
			String log = intent.getStringExtra("log");
			sendLog(deviceId, log);
		} else if ("all_logs".equals(action)) {
			String deviceId = intent.getStringExtra("deviceID");
			try {
				sendAllLogs(deviceId);
			} catch (RuntimeException e) {
				if (DebugLog.enabled) {
					DebugLog.debug("ServerRequestService", "sendAllLogs failed: " + e);
				}
				// Returning here skips the finish broadcast and the clear, so the stored logs stay
				// in the database.
				return;
			}
			try {
				// Waits one second before the broadcast. An interrupt just ends the wait early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			sendFinishBroadcast();
			// The clear happens only after every row was posted without an exception.
			AppDatabase.getInstance(this).getLogsTable().clear();
		} else if ("login".equals(action)) {
			String fbAccId = intent.getStringExtra("idfb");
			String clientId = intent.getStringExtra("clientid");
			if (DebugLog.enabled) {
				DebugLog.debug("ServerRequestService",
						"server REQ ACTION_LOGIN_INFO : fbAccountId="
								+ fbAccId + " phoneNumber=" + clientId);
			}
			Map<String, String> strings = new HashMap<String, String>(3);
			strings.put("deviceInfo", CallsAutoresponderApplication
					.getDeviceInfo(appContext));
			strings.put("idfb", fbAccId);
			strings.put("clientid", clientId);
			ReportSender.getInstance(appContext).post("http://reports.example/fblogin.php",
					strings, false);
		} else if ("purchase".equals(action)) {
			String affilateId = intent.getStringExtra("affilate_id");
			String itemType = intent.getStringExtra("item_type");
			String orderId = intent.getStringExtra("order_id");
			String packageName = intent
					.getStringExtra("package_name");
			String sku = intent.getStringExtra("sku");
			String token = intent.getStringExtra("token");
			String sign = intent.getStringExtra("signature");
			// A missing extra gives 0, which is posted as the string "0".
			Long purchaseTime = intent.getLongExtra(
					"purchase_time", 0);

			if (DebugLog.enabled) {
				DebugLog.debug("ServerRequestService",
						"server REQ ACTION_PURCHASE_INFO : affilateId=" + affilateId + " sku=" + sku);
			}
			Map<String, String> strings = new HashMap<String, String>(3);
			strings.put("affilate_id", affilateId);
			strings.put("item_type", itemType);
			strings.put("order_id", orderId);
			strings.put("package_name", packageName);
			strings.put("sku", sku);
			strings.put("token", token);
			strings.put("signature", sign);
			strings.put("purchase_time", String.valueOf(purchaseTime));
			ReportSender.getInstance(appContext).post("http://reports.example/save_purchase.php", strings,
					true);
		} else if ("install_ref".equals(action)) {
			TelephonyManager manager = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Without READ_PHONE_STATE the request is dropped and nothing is posted.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			String deviceId = "";
			String refId = intent.getStringExtra("invitation_id");
			if (DebugLog.enabled) {
				DebugLog.debug("ServerRequestService",
						"server REQ ACTION_INSTALL_REF : deviceId=" + deviceId
								+ " invitationId=" + refId);
			}
			Map<String, String> params = new HashMap<String, String>(3);
			params.put("invitation_id", refId);
			params.put("package_name", appContext.getPackageName());
			params.put("device_id", deviceId);
			ReportSender.getInstance(appContext).post("http://reports.example/install_ref.php",
					params, true);
		}
	}

	/**
	 * Captures the application context before any queued work is handled.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

}
