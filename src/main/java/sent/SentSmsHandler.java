package sent;

import android.content.Context;

import com.zalneren.callsautoresponder.db.AppDatabase;
import com.zalneren.callsautoresponder.screen.ReportsList;

import common.Sending;

/** A sending whose SMS parts have all left (SmsSentReceiver). */
public class SentSmsHandler {

    /**
     * Its report takes the time the SMS left and, when no result has set its status yet (the diagnostic's
     * test), is marked sent; the reports screen in front shows it.
     */
    public static void handleSent(Context context, Sending sending) {
        AppDatabase.getInstance(context).getSendingTable().markSent(sending.getId(), System.currentTimeMillis());
        ReportsList.refresh();
    }
}
