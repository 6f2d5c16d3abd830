/*
 * Shows a full-screen alarm screen over the lock screen, with a title from the launching intent
 * and the current time, and starts the responder's alarm when created. It closes through the close
 * button, the back key, or a message its own handler posts to itself 60 seconds after creation,
 * and each path deactivates the responder before finishing. A partial wake lock with the same
 * 60-second timeout keeps the CPU awake until the activity pauses.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalneren.callsautoresponder.callreceiver.CallResponderManager;
import com.zalneren.keywordmarketingautoresponder.R;

import logging.Logger;
import notification.NotificationResult;
import util.TimeUtils;

public class AlarmDialog extends AppCompatActivity {
    /**
     * Held for at most 60 seconds from onCreate, and released early in onPause if still held.
     */
    private PowerManager.WakeLock wl;
    private CallResponderManager responder;
    private CloseHandler handler;
    /**
     * Static, so every instance shares it; it is passed to startAlarm on creation and reset to
     * null whenever any instance is destroyed.
     */
    private static NotificationResult activeListener;

	/**
	 * Turns the responder off before finishing, so every close path stops the alarm and not only
	 * the window.
	 */
	private void dismiss() {
		responder.setActive(false);
		finish();
	};

    class CloseHandler extends Handler {
        @Override

        public void handleMessage(Message msg) {

            // Only message code 10, the auto-close posted in onCreate, is acted on; any other
            // message is ignored.
            if (msg.what == 10) {
                if (Logger.DEBUG) {
                    Logger.d("AlarmDialog", "CLOSE_MSG received");
                }

                closeDialog(AlarmDialog.this);

            }
        }
    }

	static void closeDialog(AlarmDialog m) {
		m.dismiss();
	}

    @Override
    public void onBackPressed() {
        dismiss();
        super.onBackPressed();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("alarm_title");

        Logger.d("AlarmDialog", "AlarmDialog initialization : " + title);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CallAutoResponder:Flashlight");
		// The timeout lets the system drop the lock after 60000 ms even if onPause never runs.
		wl.acquire(60000);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
						WindowManager.LayoutParams.FLAG_FULLSCREEN |
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
						WindowManager.LayoutParams.FLAG_FULLSCREEN |
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		setContentView(R.layout.alarm_dialog);

		// Anchors the dialog window to the top of the screen instead of its default position.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.TOP;
		this.getWindow().setAttributes(params);

        ((TextView) findViewById(R.id.alarm_title)).setText(title);

        // True when the device is set to 24-hour time; formatTime receives it as its third
        // argument.
        boolean asUS = DateFormat.is24HourFormat(this);
        TextView alert_dig = ((TextView) findViewById(R.id.alarm_time));

        Time time = TimeUtils.getCurrentTime();
        alert_dig.setText(TimeUtils.formatTime(time.hour, time.minute, asUS));

		Button closeButton = findViewById(R.id.btn_close);

		closeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				closeDialog(AlarmDialog.this);
			}
		});

		// Assigned before the auto-close is scheduled, because dismiss reads responder when that
		// message arrives.
		this.responder = CallResponderManager.getInstance(this);
		responder.startAlarm(this, activeListener);

        handler = new CloseHandler();
        // Closes the dialog after 60000 ms, the same span the wake lock was acquired for.
        handler.sendEmptyMessageDelayed(10, 60000);

	}

	protected void onDestroy() {
		if (handler != null) {
			// Drops a pending auto-close so it cannot call dismiss after the activity is gone.
			handler.removeMessages(10);
		}
		AlarmDialog.activeListener = null;
		super.onDestroy();
	}

    @Override
    protected void onPause() {
        super.onPause();
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }
}
