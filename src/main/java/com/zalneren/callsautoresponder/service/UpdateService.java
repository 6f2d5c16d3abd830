/*
 * Checks whether a newer app version is available and records the result as a setting. onCreate
 * reads the check URL from resources. onHandleWork fetches the remote version string and compares
 * it with the installed version name. Only when the remote version is newer does it save a
 * persistent need_update flag.
 */
package com.zalneren.callsautoresponder.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.zalneren.keywordmarketingautoresponder.R;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.data.SettingsHandler;

import logging.DebugLog;

import network.ReportSender;

public class UpdateService extends JobIntentService {
	/**
	 * Set from readUpdateUrl in onCreate, then used by onHandleWork.
	 */
	protected Context context;
	private String updateUrl;

	public static void checkUpdate(Context context) {
		if (DebugLog.enabled)
			DebugLog.debug("UpdateService", "checkUpdate");
		enqueueUpdate(context, new Intent());
	}

	private static void enqueueUpdate(Context context, Intent work) {
		// Uses job id 1002, which is separate from the 1000 used by ServerRequestService.
		JobIntentService.enqueueWork(context, UpdateService.class, 1002, work);
	}

	/**
	 * Compares dot-separated numeric parts from left to right, and the first differing part
	 * decides. For "1.2.3" against "1.3", index 1 gives 2 < 3, so the result is true. A null
	 * input, or any part that fails to parse, gives false.
	 */
	private boolean isNewerVersion(String currentVersion, String marketVersion) {
		boolean hasNew = false;
		if (currentVersion == null || marketVersion == null) {
			return false;
		}
		try {
			String[] currentVersionArray = currentVersion.split("\\.");
			String[] marketVersionArray = marketVersion.split("\\.");
			int i = 0;
			for ( ; i < currentVersionArray.length && i < marketVersionArray.length; i++) {
				int currentSymbol = Integer.parseInt(currentVersionArray[i]);
				int marketSymbol = Integer.parseInt(marketVersionArray[i]);
				if (currentSymbol != marketSymbol) {
					if (currentSymbol > marketSymbol) {
						hasNew = false;
					} else if (currentSymbol < marketSymbol) {
						hasNew = true;
					}
					break;
				}
			}

			// a longer market version is newer only when all shared parts are equal
			if (!hasNew && i == currentVersionArray.length && currentVersionArray.length < marketVersionArray.length) {
				hasNew = true;
			}
		} catch (Exception e) {
			if (DebugLog.enabled) {
				DebugLog.error("UpdateService", "Error check new version : for current version : " + currentVersion + " market version " + marketVersion);
			}
			hasNew = false;
		}
		if (DebugLog.enabled) {
			DebugLog.debug("UpdateService", "hasNew currentVersion " + currentVersion + " marketVersion " + marketVersion + " return " + hasNew);
		}
		return hasNew;
	}

	private void readUpdateUrl() {
		context = getApplicationContext();
		updateUrl = context.getResources().getString(R.string.update_url);
		if (DebugLog.enabled) {
			DebugLog.debug("UpdateService", "Application check version url : " + updateUrl);
		}
	}

	@Override
	protected void onHandleWork(Intent intent) {
		if (DebugLog.enabled) {
			DebugLog.debug("UpdateService", "onHandleIntent check update");
		}
		// A null result from the fetch is handled by isNewerVersion, which returns false.
		String marketVersion = ReportSender.getInstance(context).fetch(
				updateUrl, "check_update");
		String currentVersion = CallsAutoresponderApplication
				.getVersionName(context);
		boolean hasNew = isNewerVersion(currentVersion, marketVersion);
		if (hasNew) {
			// This service only ever sets the flag to true; it never clears it.
			SettingsHandler.getInstance(context).saveBoolean("need_update", true, true);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		readUpdateUrl();
	}
}
