package settings;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zalneren.callsautoresponder.callreceiver.NotificationHandler;
import com.zalneren.keywordmarketingautoresponder.R;

/**
 * Progress of a long upload (ServerRequestService sending all logs), shown as a notification with
 * a progress bar on NotificationHandler's low-level channel.
 */
public class SettingsManager {

    private static final int PROGRESS_NOTIFICATION_ID = 24;

    private final Context context;
    private final NotificationCompat.Builder builder;
    private int total;

    private SettingsManager(Context context) {
        this.context = context.getApplicationContext();
        NotificationHandler.Companion.obtain(this.context);
        builder = new NotificationCompat.Builder(this.context, "low_level_channel")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(this.context.getString(R.string.app_label))
                .setContentText(this.context.getString(R.string.upload_logs_notification))
                .setOnlyAlertOnce(true)
                .setOngoing(true);
    }

    public static SettingsManager from(Context context) {
        return new SettingsManager(context);
    }

    public static SettingsManager getInstance(Context context) {
        return from(context);
    }

    /** The number of items the upload sends. */
    public void setTotal(int total) {
        this.total = total;
        setProgress(0, total);
    }

    public void setProgress(int done, int total) {
        this.total = total;
        builder.setProgress(total, done, false);
        notifyProgress();
    }

    public void dismiss() {
        NotificationManagerCompat.from(context).cancel(PROGRESS_NOTIFICATION_ID);
    }

    private void notifyProgress() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {
            NotificationManagerCompat.from(context).notify(PROGRESS_NOTIFICATION_ID, builder.build());
        }
    }

    // ---- sending

    /** The notice SenderService runs in the foreground with: the app's "refreshing" notification (null below O). */
    public notification.NotificationResult getForegroundNotification() {
        return NotificationHandler.Companion.obtain(context).showRefreshNotification();
    }

    /** The name of the status whose message was sent last (SenderService). */
    public void setLastSent(String statusName) {
        com.zalneren.callsautoresponder.data.SettingsHandler.getInstance(context).saveString("last_sent", statusName, true);
    }

    // ---- products

    /** How long a keyword sale runs: its end is the countdown KeywordDashboard shows. */
    private static final long SALE_LENGTH = android.app.AlarmManager.INTERVAL_DAY;

    /**
     * Offers the keyword sale (UpdateReceiver, update type 3): it runs for SALE_LENGTH, and the
     * sale-expiration alarm (update type 4) ends it.
     */
    public void showKeywordSaleOffer() {
        updateSaleState(true);
        com.zalneren.callsautoresponder.callreceiver.UpdateReceiver.scheduleSaleExpirationAlarm(context, SALE_LENGTH, 4);
    }

    /** Starts the sale (its end time "end_of_sale_trial_time" is now + SALE_LENGTH) or ends it (no end time). */
    public void updateSaleState(boolean enabled) {
        com.zalneren.callsautoresponder.data.SettingsHandler.getInstance(context)
                .saveLong("end_of_sale_trial_time", enabled ? System.currentTimeMillis() + SALE_LENGTH : 0L, true);
    }

    // ---- import

    /** Imported profiles were switched on: the reply engine reloads all profiles. */
    public void applyChanges() {
        com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils.sendRefreshAll(false, context);
    }
}
