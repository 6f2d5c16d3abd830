package notification;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zalneren.callsautoresponder.callreceiver.NotificationHandler;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.db.AppDatabase;
import com.zalneren.callsautoresponder.screen.ReportsDetailList;
import com.zalneren.callsautoresponder.screen.ReportsList;
import com.zalneren.keywordmarketingautoresponder.R;

import common.Sending;

/** What SenderService tells and hands on after its work: the "sent" notice, and the resending of failed SMS. */
public class NotificationHelper {

    private static final int MESSAGE_SENT_NOTIFICATION_ID = 27;

    /** A notice on the low-level channel that a message went out by this messenger; a tap opens the reports. */
    public static void notifyMessageSent(Context context, int messageType) {
        NotificationHandler.Companion.obtain(context);
        String type = context.getString(ReportsDetailList.Companion.getTypeLabelRes(messageType));
        PendingIntent reports = PendingIntent.getActivity(context, MESSAGE_SENT_NOTIFICATION_ID,
                new Intent(context, ReportsList.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "low_level_channel")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.app_label))
                .setContentText(context.getString(R.string.message_sent_notification, type))
                .setContentIntent(reports)
                .setAutoCancel(true);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {
            NotificationManagerCompat.from(context).notify(MESSAGE_SENT_NOTIFICATION_ID, builder.build());
        }
    }

    /** Sends again the SMS of the run that wait to be resent (AppDatabase.markRunForResend). */
    public static void resendProfile(Context context, long profileId, int runId) {
        for (Sending sending : AppDatabase.getInstance(context).getSendingTable().getWaiting(profileId, runId)) {
            StatusHandlerUtils.resendSms(context, sending);
        }
    }

    /** Sends again the SMS of the report when it waits to be resent (AppDatabase.markMessageForResend). */
    public static void resendMessage(Context context, int sentId) {
        Sending sending = AppDatabase.getInstance(context).getSendingTable().getSending(sentId);
        if (sending != null && sending.getSendStatus() == 1) {
            StatusHandlerUtils.resendSms(context, sending);
        }
    }
}
