/*
 * Shows the upload screen for a diagnostic report, built on Request with report type 4. It reads
 * the six step results that Diagnostic passes as result_step_N extras and adds the titles of the
 * failed steps to the message text. It closes itself when a local broadcast says the server
 * request has finished, and that in turn closes Diagnostic.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalneren.keywordmarketingautoresponder.R;
import logging.DebugLog;

public class DiagnosticReport extends Request {
    /**
     * Extras that are missing default to false, so a step without a value is reported as failed.
     */
    private boolean[] stepResults = new boolean[6];
    private UploadLogsStateReceiver broadcastReceiver;

    @Override
    protected void setupContent() {
        setReportType(4);
    }

    protected int getRequestCode() {
        return 0;
    }

    @Override
    protected void setupHeader(TextView headerTextView, ImageView headerImageView, Integer requestType) {
        headerTextView.setText(R.string.diagnostic_sent_text);
        headerImageView.setImageResource(R.drawable.ic_menu_bug_report);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        for (int i = 0; i < 6; i++) {
            stepResults[i] = intent.getBooleanExtra("result_step_" + i, false);
        }

        // ServerRequestService sends this action without data, so the filter has no data scheme.
        IntentFilter intentFilter = new IntentFilter("com.zalneren.callsautoresponder.SERVER_REQUEST_FINISH");

        broadcastReceiver = new UploadLogsStateReceiver();
        // Registered for the whole life of the activity and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * For example, with only steps 3 and 6 failed, this appends " Following diagnostic tests is
     * failed: Step 3 : White list Step 6 : Send test sms".
     */
    @Override
    protected void appendExtraInfo(StringBuilder message) {
        message.append(" ");
        message.append("Following diagnostic tests is failed:");
        for (int i = 0; i < 6; i++) {
            if (!stepResults[i]) {
                message.append(" ");
                message.append(Diagnostic.stepTitles[i]);
            }
        }
    }

    /**
     * The report has reached the server: back to the diagnostic, which closes too.
     */
    private void onUploadFinished() {
        DebugLog.debug("DiagnosticReport", "onUploadFinished");
        finish();
    }

    private class UploadLogsStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.debug("DiagnosticReport", "UploadLogsStateReceiver.onReceive FINISH");

            // Posted to the main thread before the activity is finished.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onUploadFinished();
                }
            });
        }
    }

}
