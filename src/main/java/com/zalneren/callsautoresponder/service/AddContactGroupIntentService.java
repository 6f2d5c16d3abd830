/*
 * Runs contact-group jobs in the background. Static entry points pack an action string and its
 * extras into an Intent and enqueue it under job id 1003, and onHandleWork dispatches on that
 * action to ContactDao or the status DAO. Progress goes from those DAOs to the static UI callbacks
 * registered by a screen: through LoadProgressListener, which rescales each step into a slice of
 * 0–100, or through ProcessListenerForwarder for imports. The static jobStage shows callers which
 * action is running and returns to 1 when a job ends. Imports also post a notification that opens
 * GroupContactsActivity for the imported group.
 */
package com.zalneren.callsautoresponder.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.zalneren.keywordmarketingautoresponder.R;

import com.zalneren.callsautoresponder.callreceiver.NotificationHandler;
import com.zalneren.callsautoresponder.db.AppDatabase;
import com.zalneren.callsautoresponder.screen.GroupContactsActivity;

import logging.DebugLog;

import managers.ContactDao;

import listeners.ExportProgressCallback;
import listeners.ImportResultCallback;

import java.util.ArrayList;

public class AddContactGroupIntentService extends JobIntentService {

    private static final String TAG = "AddContactGroupIntentService";
    /**
     * Shared by both notification methods and cancelNotification, so the completion message
     * replaces the in-progress one and one cancel clears either.
     */
    private static final int PROGRESS_ADD_CONTACTS_NOTIFICATION_ID = 111;


    /**
     * Set in onCreate from the application context, so they exist before any onHandleWork call;
     * they belong to one service instance.
     */
    private AppDatabase contactDatabase;
    private Context context;
     private ContactDao contactGroupManager;

    /**
     * Reused across calls, so showImportCompleteNotification inherits the title, icon, tap target
     * and auto-cancel that showImportNotification set on it.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Static so a screen can register callbacks before a job starts and without holding a
     * reference to the service.
     */
    private static ExportProgressCallback uiProgressListener;
    private static ImportResultCallback uiProcessListener;
    /**
     * 1 means idle; onHandleWork sets 2 to 7 according to the action and puts it back to 1
     * afterwards.
     */
    private static int jobStage = 1;


    public static int getJobStage() {
        return jobStage;
    }

    /**
     * Replaces any earlier listener, so only one UI progress listener is held at a time; passing
     * null has the same effect as removeUiProgressListener.
     */
    public static void setUiProgressListener(ExportProgressCallback listener) {
        if (DebugLog.debugEnabled) DebugLog.debug(TAG, "addUiProgressListener listener=" + listener);

        uiProgressListener = listener;
    }

    /**
     * Receives import progress, errors and results through ProcessListenerForwarder; it is cleared
     * by onDestroy or by passing null.
     */
    public static void setUiProcessListener(ImportResultCallback listener) {
        if (DebugLog.debugEnabled) DebugLog.debug(TAG, "addUiProcessListener listener=" + listener);

        uiProcessListener = listener;
    }

    public static void removeUiProgressListener() {
        if (DebugLog.debugEnabled) DebugLog.debug(TAG, "removeUiProgressListener");

        uiProgressListener = null;
    }

    /**
     * Every action shares job id 1003 for this class; JobIntentService hands the queued work to
     * onHandleWork one item at a time on a background thread, so two jobs here run one after
     * another rather than in parallel.
     */
    private static void enqueueIntent(Context context, Intent intent) {
        enqueueWork(context, AddContactGroupIntentService.class, 1003, intent);
    }

    /**
     * The load_contacts job reads the group's contact ids and loads them into the status list
     * given by statusId and listType; accountName is carried, but that branch does not read it.
     */
    public static void loadContacts(Context context, long groupId, String groupName, String accountName, int statusId,
                                    int listType) {
        if (DebugLog.debugEnabled) DebugLog.debug(TAG, "AdsConfigurationUpdateService.loadAdsConfiguration status_id=" + statusId
                        + " list_type=" + listType);

        Intent intent = new Intent();
        intent.setAction("load_contacts");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("status_id", statusId);
        intent.putExtra("list_type", listType);
        intent.putExtra("account_name", accountName);
        enqueueIntent(context, intent);
    }

    /**
     * Enqueues adding the given raw contacts to the group.
     */
    public static void addContactsToGroup(Context context, long groupId, String groupName, String accountName, String accountType,
                                          String[] contactsIds) {
        // A null or empty array returns here without enqueuing, so no job runs and the UI listener
        // gets no onFinish call.
        if (contactsIds == null || contactsIds.length == 0) {
            if (DebugLog.debugEnabled) DebugLog.debug(TAG, "AdsConfigurationUpdateService.loadContactsToGroup for EMPTY contacts list. Return.");
            return;
        }

        if (DebugLog.debugEnabled) DebugLog.debug(TAG, "AdsConfigurationUpdateService.loadContactsToGroup group_id=" + groupId + " contactsIds length=" + contactsIds.length);

        Intent intent = new Intent();
        intent.setAction("add_contacts_to_group");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("account_name", accountName);
        intent.putExtra("account_type", accountType);
        // onHandleWork hands this array to ContactDao.addContacts as it is.
        intent.putExtra("raw_contact_ids", contactsIds);

        enqueueIntent(context, intent);
    }

    /**
     * Enqueues importing contacts from the given file into the group.
     */
    public static void importContactsToGroup(Context context, String accountName, String accountType, long group_id, String group_name,
                                                Uri fileUri) {
        // fileUri must be non-null, because toString is called here for the log and for the extra,
        // and a null throws before anything is enqueued; importFromFile later receives the string
        // form.
        if (DebugLog.debugEnabled) DebugLog.debug(TAG, "AdsConfigurationUpdateService.importContactsToGroup group_id=" + group_id + " fileUri=" + fileUri.toString());

        Intent intent = new Intent();
        intent.setAction("import_contacts_to_group");
        intent.putExtra("account_name", accountName);
        intent.putExtra("account_type", accountType);
        intent.putExtra("group_id", group_id);
        intent.putExtra("group_name", group_name);
        intent.putExtra("file_uri", fileUri.toString());
        enqueueIntent(context, intent);
    }

    /**
     * The export branch reads only the group id and name; the account extras travel with the
     * intent but are not used there.
     */
    public static void exportGroupContacts(Context context, long id, String name, String accountName, String accountType) {
        if (DebugLog.debugEnabled) DebugLog.debug(TAG, "AddContactGroupIntentService.exportGroupContacts group_id=" + id);

        Intent intent = new Intent();
        intent.setAction("export_group_contacts");
        intent.putExtra("group_id", id);
        intent.putExtra("group_name", name);
        intent.putExtra("account_name", accountName);
        intent.putExtra("account_type", accountType);
        enqueueIntent(context, intent);
    }

    public static void insertContactsToStatusList(Context context, int statusId, int listType, String[] contactsIds) {
        if (contactsIds == null || contactsIds.length == 0) {
            if (DebugLog.debugEnabled) DebugLog.debug(TAG, "AdsConfigurationUpdateService.insertContactsToStatusList for EMPTY contacts list. Return.");
            return;
        }

        if (DebugLog.debugEnabled) DebugLog.debug(TAG, "AdsConfigurationUpdateService.insertContactsToStatusList status_id=" + statusId
                        + " list_type=" + listType + " contactsIds length=" + contactsIds.length);

        Intent intent = new Intent();
        intent.setAction("add_contacts_to_status_list");
        intent.putExtra("status_id", statusId);
        intent.putExtra("list_type", listType);
        // Stored as contacts_lookups; the handler passes them to addContactsToStatusList rather
        // than to ContactDao.
        intent.putExtra("contacts_lookups", contactsIds);

        enqueueIntent(context, intent);
    }

    /**
     * Posts or replaces the notification under the shared id. Tapping it opens
     * GroupContactsActivity with the group and account as extras, in a new task that clears any
     * existing one.
     */
    private void showImportNotification(String title, String message, boolean continueProgress,
                                        long groupId, String groupName, String accountName, String accountType) {
        notificationBuilder.setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification);

        Intent intent = new Intent(this, GroupContactsActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("accountName", accountName);
        intent.putExtra("accountType", accountType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse one PendingIntent and
        // overwrite its extras, so only the most recent import's group is reachable from the
        // notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingIntent);

        // With continueProgress true the bar is determinate at 0 of 100; with false it is
        // indeterminate. The import branch passes false, so an import shows an indeterminate bar
        // for its whole run.
        if (continueProgress) {
            notificationBuilder.setProgress(100, continueProgress ? 0 : 100, false);
        } else {
            notificationBuilder.setProgress(0, 0, true);
        }

        // A tap dismisses the notification; the completion update keeps this setting because it
        // reuses the builder.
        notificationBuilder.setAutoCancel(true);

        notificationManager.notify(PROGRESS_ADD_CONTACTS_NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Must follow showImportNotification on the same builder: it changes only the text, and
     * setProgress(0, 0, false) removes the bar, keeping the title, icon and tap target set
     * earlier.
     */
    private void showImportCompleteNotification(String message) {
        notificationBuilder.setContentText(message)
                .setProgress(0, 0, false);

        notificationManager.notify(PROGRESS_ADD_CONTACTS_NOTIFICATION_ID, notificationBuilder.build());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // A null intent returns before jobStage changes.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        // The common extras are read for every action; actions that don't carry them get 0 for
        // group_id and null for the strings, and only the branches that need them use them.
        long groupId = intent.getLongExtra("group_id", 0L);
        String groupName = intent.getStringExtra("group_name");
        String accountName = intent.getStringExtra("account_name");
        String accountType = intent.getStringExtra("account_type");

        if (DebugLog.debugEnabled) DebugLog.debug(TAG, "onHandleIntent action : " + action);

        if ("load_contacts".equals(action)) {
            jobStage = 2;
            int statusId = intent.getIntExtra("status_id", 0);
            int listType = intent.getIntExtra("list_type", 0);
            // Ids load first with progress mapped to 0–30, then the status DAO reports in 40–100,
            // so the UI sees one rising bar across both steps.
            ArrayList contactsIds = contactGroupManager.loadGroupContactIds(groupId, new LoadProgressListener(0, 30));
            contactDatabase.getStatusDao().loadContacts(context, statusId, listType, contactsIds, new LoadProgressListener(40, 100));

            // The static field is copied to a local so that a removeUiProgressListener call from
            // another thread, between the null check and the call, cannot cause a
            // NullPointerException.
            ExportProgressCallback listener = uiProgressListener;
            if (listener != null) {
                // Completion is reported with code 1 and no message once both DAO calls have
                // returned.
                listener.onFinish(1, null);
            }
        } else if ("assign_message_to_group".equals(action)) {
            jobStage = 7;
            int statusId = intent.getIntExtra("status_id", 0);
            int listType = intent.getIntExtra("list_type", 0);
            String personilizedMessage = intent.getStringExtra("personilized_message");
            ArrayList contactsIds = contactGroupManager.loadGroupContactIds(groupId, new LoadProgressListener(0, 30));
            contactDatabase.getStatusDao().assignMessage(context, statusId, listType, contactsIds, personilizedMessage, new LoadProgressListener(40, 100));
        } else if ("add_contacts_to_status_list".equals(action)) {
            jobStage = 3;
            int statusId = intent.getIntExtra("status_id", 0);
            int listType = intent.getIntExtra("list_type", 0);
            String[] contactsLookups = intent.getStringArrayExtra("contacts_lookups");
            // This action has a single step, so its progress maps to 40–100 and the bar starts at
            // 40.
            contactDatabase.getStatusDao().addContactsToStatusList(statusId, listType, contactsLookups, new LoadProgressListener(40, 100));

            ExportProgressCallback listener = uiProgressListener;
            if (listener != null) {
                listener.onFinish(1, null);
            }
        } else if ("add_contacts_to_group".equals(action)) {
            jobStage = 4;
            String[] contactsIds = intent.getStringArrayExtra("raw_contact_ids");
            // Uses ContactDao.getInstance rather than the cached contactGroupManager; progress
            // maps to 10–100.
            ContactDao.getInstance(context).addContacts(groupId, contactsIds, new LoadProgressListener(10, 100));
            ExportProgressCallback listener = uiProgressListener;
            if (listener != null) {
                listener.onFinish(1, null);
            }
        } else if ("import_contacts_to_group".equals(action)) {
            jobStage = 5;
            String uriPath = intent.getStringExtra("file_uri");
            // The notification is posted before the import and replaced after importFromFile
            // returns, so the completion text is accurate only if that call returns once the
            // import is done.
            showImportNotification(context.getResources().getString(R.string.import_csv_title),
                    context.getResources().getString(R.string.import_csv_message), false,
                    groupId, groupName, accountName, accountType);
            // Import callbacks go to uiProcessListener through ProcessListenerForwarder, not to
            // the progress listener, so a screen watching an import registers with
            // setUiProcessListener.
            ContactDao.getInstance(context).importFromFile(accountName, accountType, groupId, uriPath, new ProcessListenerForwarder());
            showImportCompleteNotification(context.getResources().getString(R.string.import_complete));
        } else if ("export_group_contacts".equals(action)) {
            jobStage = 6;
            // No onFinish is sent from here; the UI hears of completion only through the
            // LoadProgressListener's onFinish.
            ContactDao.getInstance(context).exportGroup(groupId, groupName, new LoadProgressListener(10, 100));
        }
        // Runs after every branch, including an unrecognized action, so getJobStage returns 1 once
        // onHandleWork finishes normally; an exception thrown by a DAO skips this reset.
        jobStage = 1;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        contactDatabase = AppDatabase.getInstance(context);
        contactGroupManager = ContactDao.getInstance(context);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // One builder per service instance; both notification methods change it in place. The
        // channel is NotificationHandler's low-level one.
        NotificationHandler.Companion.obtain(context);
        notificationBuilder = new NotificationCompat.Builder(context, "low_level_channel");
    }

    @Override
    public void onDestroy() {
        // Clearing both static listeners stops callbacks when this instance ends, so a screen must
        // register again to follow work that a later instance runs.
        uiProgressListener = null;
        uiProcessListener = null;
        super.onDestroy();
    }

    /**
     * Called from LoadProgressListener with a value already on the job's overall 0–100 scale.
     */
    private void notifyUiProgress(int persent) {
        ExportProgressCallback pl = uiProgressListener;
        if (pl != null) {
            pl.onProgress(persent);
        }
    }

    /** Maps the progress of one step into the [start, end] range of the whole job. */
    public class LoadProgressListener implements ExportProgressCallback {
        int start = 0;
        int end = 100;
        int processPersent = 100;

        LoadProgressListener(int start, int end) {
            this.start = start;
            this.end = end;
            // Width of the slice; for start 40 and end 100 it is 60.
            this.processPersent = end - start;
            DebugLog.debug(TAG, "LoadProgressListener mStart=" + start + " mEnd=" + end + " processPersent=" + processPersent);
        }

        @Override
        public void onProgress(int persent) {
            // Integer math scales the step's percent into the slice. With start 40, end 100 and
            // persent 50, 60 * 50 / 100 = 30, so the UI gets 70, and persent 100 gives 100.
            // Truncation rounds down: a slice of 30 with persent 5 gives 150 / 100 = 1.
            int setPersent = processPersent * persent / 100;
            int fullProcessPersent = start + setPersent;
            DebugLog.debug(TAG, "ProgressListener onProgress persent=" + persent + " fullProcessPersent=" + fullProcessPersent);

            notifyUiProgress(fullProcessPersent);
        }

        @Override
        public void onFinish(int errorCode, String msg) {
            DebugLog.debug(TAG, "ProgressListener onFinish errorCode=" + errorCode + " msg=" + msg +
                    " uiProgressListener=" + uiProgressListener);
            ExportProgressCallback listener = uiProgressListener;
            if (listener != null) {
                listener.onFinish(errorCode, msg);
            }
        }
    }

    /**
     * Static so a screen can dismiss the import notification without a running service; it cancels
     * by the same fixed id.
     */
    public static final void cancelNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(PROGRESS_ADD_CONTACTS_NOTIFICATION_ID);
    }

    /**
     * Passed only to importFromFile; each callback goes to whatever uiProcessListener is
     * registered at that moment, and is dropped when none is.
     */
    public class ProcessListenerForwarder implements ImportResultCallback {

        @Override
        public void onProgress(int persent) {
            if (uiProcessListener != null) {
                uiProcessListener.onProgress(persent);
            }
        }

        @Override
        public void onError(int errorCode) {
            if (uiProcessListener != null) {
                uiProcessListener.onError(errorCode);
            }
        }

        @Override
        public void onFinish(int errorCode, ArrayList<Integer> added, ArrayList<Integer> skipped,
                             ArrayList<Integer> notExist) {
            if (uiProcessListener != null) {
                uiProcessListener.onFinish(errorCode, added, skipped, notExist);
            }
        }
    }
}
