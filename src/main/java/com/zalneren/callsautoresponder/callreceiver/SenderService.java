/*
 * A background worker that records auto-reply messages as sent and marks earlier sends for
 * resending. The static helpers build intents with an action string and extras, then start the
 * service through startServiceCompat. onCreate prepares the database, settings and foreground
 * notification, and onHandleIntent then branches on the action. IntentService handles intents one
 * at a time on a single worker thread, so the three branches never run together. All branches use
 * the fields set in initService.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalneren.callsautoresponder.data.Message;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.db.AppDatabase;
import com.zalneren.callsautoresponder.screen.ReportsList;

import logging.DebugLog;
import notification.NotificationResult;
import notification.NotificationHelper;
import settings.SettingsManager;

public class SenderService extends IntentService {

    /**
     * Set once in initService, which onCreate calls; they stay null until then.
     */
    private Context appContext;
    private AppDatabase dbHelper;
    private SettingsManager settings;

    public SenderService() {
        super("SenderService");
    }

    private void initService() {
        appContext = getApplicationContext();
        dbHelper = AppDatabase.getInstance(appContext);
        settings = SettingsManager.getInstance(appContext);
        // On Android O and later the service is started with startForegroundService, which expects
        // startForeground to follow soon. That call is made only when settings supply a
        // notification.
        NotificationResult fgNotification = settings.getForegroundNotification();
        if (fgNotification != null) {
            startForeground(fgNotification.getId(), fgNotification.getNotification());
        }
    }

    /**
     * Queues a "resend_one" intent, and onHandleIntent reads "sent_id" back with a default of -1.
     */
    public static void resendMessage(final Context context, final int sentId) {
        if (DebugLog.debugEnabled) DebugLog.debug("SenderService", "resendErrorMessages sentId " + sentId);
        final Intent intent = new Intent(context, SenderService.class);
        intent.setAction("resend_one");
        intent.putExtra("sent_id", sentId);

        startServiceCompat(context, intent);
    }

    /**
     * The profile id goes in as a long and the "resend" branch reads it back with getLongExtra, so
     * the two extra types have to stay matched.
     */
    public static void resendProfile(final Context context, final long profileId, final int runId) {
        if (DebugLog.debugEnabled) DebugLog.debug("SenderService", "resendErrorMessages profile " + profileId);
        final Intent intent = new Intent(context, SenderService.class);
        intent.setAction("resend");
        intent.putExtra("profile_id", profileId);
        intent.putExtra("run_id", runId);

        startServiceCompat(context, intent);
    }

    public static void startServiceCompat(Context context, Intent intent) {
        DebugLog.info("SenderService", "SendSmsService.startIt");
        // From O (API 26) on, background starts are limited, which is why the foreground variant
        // is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initService();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String action = intent.getAction();
        if (DebugLog.debugEnabled) DebugLog.debug("SenderService", "onHandleIntent : " + action);

        if ("send".equals(action)) {
            // Read as an int with a default of -1, so a missing extra passes -1 straight to
            // getProfile.
            final int profileId = intent.getIntExtra("profile_id", -1);

            if (DebugLog.debugEnabled) DebugLog.debug("SenderService", "profileId profileId=" + profileId);
            final Profile profile = dbHelper.getProfile(profileId, false);
            // Whenever a lookup comes back null, the intent ends quietly and nothing is recorded
            // or notified.
            if (profile == null) return;

            final Status status = profile.getStatus();
            if (status == null) return;

            Message message = status.getMessage();
            // The status may already carry its message; if not, the message is loaded by the
            // status's message id.
            if (message == null) {
                message = dbHelper.getMessageDao().getMessage(status.getMsgId());
            }

            if (message == null) return;

            // The sent record links profile, run, status and message, which lets the resend
            // branches find it later by run or by sent id.
            dbHelper.insertSent(profile.getProfileId(), profile.getRunId(), status.getId(), status.getType(), status.getName(), message.getMessageId(), message.getMessageType());

            NotificationHelper.notifyMessageSent(appContext, message.getMessageType());
            settings.setLastSent(status.getName());

        } else if ("resend".equals(action)) {
            final long profileId = intent.getLongExtra("profile_id", -1);
            final int runId = intent.getIntExtra("run_id", -1);

            // The database is marked first, the reports list is refreshed next so it shows the new
            // state, and the notification comes last.
            dbHelper.markRunForResend(profileId, runId);

            ReportsList.refresh();

            NotificationHelper.resendProfile(appContext, profileId, runId);

        } else if ("resend_one".equals(action)) {
            final int sentId = intent.getIntExtra("sent_id", -1);

            dbHelper.markMessageForResend(sentId);

            ReportsList.refresh();

            NotificationHelper.resendMessage(appContext, sentId);
        }
    }
}
