/*
 * Small summary screen for the currently active status that shows its name, the time left until
 * the stored end time and how many replies were sent. It offers turning the status off, opening
 * the main screen, or closing. If no status is active, it hands off to the application and
 * initContent returns false. The time-left text is redrawn on resume and then once a minute by
 * RefreshHandler, which reschedules itself while refreshHandler is non-null and only updates the
 * view while resumed is true.
 */
package com.zalneren.callsautoresponder.screen;

import common.DataUtils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneren.keywordmarketingautoresponder.R;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.db.AppDatabase;

import logging.DebugLog;

public class ShortStatus extends BaseActivity {
	private final static String TAG = "ShortStatus";
	private TextView timeDuration;
	private Handler refreshHandler;
	private AppDatabase dbHelper;
	/**
	 * End time read from the settings key "responder_end_time". It is -1 until initContent loads
	 * it, or when the key is absent.
	 */
	long endTime = -1l;
	/**
	 * Set in onResume and cleared in onPause, so the minute tick skips the view while the screen
	 * is not in the foreground without stopping the schedule.
	 */
	protected boolean resumed = false;
	
	/**
	 * Keeps the previous text when DataUtils.formatTimeLeft returns null.
	 */
	public void updateDuration() {
		String duration = DataUtils.formatTimeLeft(this, endTime);
		if(duration!=null)
			timeDuration.setText(duration);
	}
	
	@Override
	protected boolean initContent(Bundle arguments) {
		DebugLog.e(TAG, "initialization");		
		setContentView(R.layout.short_status);
		TextView statusName = (TextView) findViewById(R.id.status_name);
		timeDuration = (TextView) findViewById(R.id.time_duration);
		TextView messagesCount = (TextView) findViewById(R.id.messages_count);
		Button turnOff = (Button) findViewById(R.id.btn_off);
		Button openApp = (Button) findViewById(R.id.btn_app);
		Button cancel = (Button) findViewById(R.id.btn_cancel);
		// A value of -1 means no active status. The early return skips creating the handler, so no
		// refresh is ever scheduled.
		final int statusId = StatusHandlerUtils.getActiveStatusId(context);
		if(statusId==-1) {
			CallsAutoresponderApplication.handleNoActiveStatus(context);
			return false;
		}
		refreshHandler = new RefreshHandler();
		dbHelper = AppDatabase.getInstance(context);
		Status status = dbHelper.getStatusesTable().getStatus(statusId);
		// The literal "%s" in the resource text is replaced by plain string replacement rather
		// than String.format, so any other format markers stay as written.
		statusName.setText(getString(R.string.widget_status).replace("%s", status.getName()));
		SettingsHandler settingsHandler = SettingsHandler.getInstance( context );
		endTime = settingsHandler.getLong("responder_end_time", -1l);
		// The first tick comes after 60*1000 = 60000 ms, one minute, and each tick then queues the
		// next.
		refreshHandler.sendEmptyMessageDelayed(1, 60*1000);
		
		int messageCount = settingsHandler.getInt("respond_counter", 0);
		messagesCount.setText(getString(R.string.sent_messages_count_txt).replace("%s", String.valueOf(messageCount)));
		
		turnOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Marks this status's profile inactive in the database before asking
				// StatusHandlerUtils to remove the current profile, then closes the screen.
				dbHelper.getProfilesTable().setActive(statusId, false);
				StatusHandlerUtils.removeProfile(false, context, StatusHandlerUtils.getCurrentProfileId());
				finish();
			}
		});
		
		openApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CallsAutoresponderApplication.openMainScreen(context, true);
				finish();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// Nulling the handler ends the tick chain. A message already queued still arrives once,
		// finds null, and does not queue another.
		refreshHandler = null;
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		updateDuration();
	}
	
	protected class RefreshHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			if(DebugLog.DEBUG) DebugLog.e(TAG, "handleMessage "+msg.what);
			// Only message code 1 is handled. It refreshes the text if the screen is resumed and
			// re-queues itself one minute ahead.
			if(msg.what==1) {
				if(resumed)
					updateDuration();
				
				if(refreshHandler!=null)
					refreshHandler.sendEmptyMessageDelayed(1, 60*1000);
			}
		}
	}

}
