/*
 * Lets the user pick a stored status of the kind given by getStatusType, edit its name, reply
 * message, keywords and channel toggles, and write the edits to AppDatabase. initContent binds the
 * views and calls initData, whose initStatuses fills the spinner and has initSelectedData load the
 * row matching statusId into the form. saveData snapshots and validates the form, then
 * SaveStatusTask writes the message, attachment and status rows in the background and afterwards
 * reloads, closes or opens the set-time screen as flagged. statusId and currentStatus hold the
 * shared selection, and attachments live as AttachmentImageSpan objects inside the message text.
 */
package com.zalneren.callsautoresponder.screen;

import android.Manifest.permission;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import com.zalneren.keywordmarketingautoresponder.R;

import com.google.android.material.snackbar.Snackbar;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.db.AppDatabase;
import com.zalneren.callsautoresponder.data.Attachment;
import com.zalneren.callsautoresponder.data.Message;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.service.NotificationReceiver;
import com.zalneren.callsautoresponder.ui.AttachmentImageSpan;
import com.zalneren.callsautoresponder.utils.AttachmentUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import common.DataUtils;
import animation.SafeSpannableStringBuilder;
import animation.TooltipPopup;
import app.dialogs.AlertDialogFragment;
import app.ui.Constants;
import core.ResponderListItem;
import model.StatusFieldReader;
import core.TagHelper;
import logging.DebugLog;

/**
 * Provides UI for choosing a status, viewing a status data, editing a status.
 */
public abstract class EditStatus extends BaseActivity implements OnItemSelectedListener {
    private static final String TAG = "EditStatus";

    /**
     * Bundle keys written by onSaveInstanceState and read by restoreState; a key's string must
     * stay the same on both sides or restored fields come back empty.
     */
    private static final String STATE_SAVED_NAME = "saved_name";
    private static final String STATE_SAVED_MESSAGE = "saved_message";
    /**
     * The attachment, span start and span end keys get the span index appended, so the first
     * span's start is stored under saved_att_span_start0 and the count of spans under
     * STATE_SAVED_ATT_LENGTH.
     */
    private static final String STATE_SAVED_ATTACHMENT = "saved_attachment";
    private static final String STATE_SAVED_ATT_SPAN_START = "saved_att_span_start";
    private static final String STATE_SAVED_ATT_SPAN_END = "saved_att_span_end";
    private static final String STATE_SAVED_ATT_LENGTH = "saved_att_length";
    private static final String STATE_SAVED_KEYWORD = "saved_keyword";
    private static final String STATE_SAVED_KEYWORD_CAN_BE_PART = "saved_keyword_can_be_part";

    /**
     * One toggle per channel. saveData reads each checked state into SaveStatusTask,
     * initSelectedData sets each from the loaded Status, and initContent binds each by id, so a
     * new channel needs an entry in all three places and in updateVisibility and
     * setupToggleDescriptions.
     */
    protected ToggleButton smsToggle;
    protected ToggleButton whatsappToggle;
    protected ToggleButton whatsappBusinessToggle;
    protected ToggleButton facebookToggle;
    protected ToggleButton googleVoiceToggle;
    protected ToggleButton hangoutsToggle;
    protected ToggleButton instagramToggle;
    protected ToggleButton telegramToggle;
    protected ToggleButton linkedinToggle;
    protected ToggleButton viberToggle;
    protected ToggleButton skypeToggle;
    protected ToggleButton lineToggle;
    protected ToggleButton kakaoTalkToggle;
    protected ToggleButton signalToggle;
    protected ToggleButton discordToggle;
    /**
     * Default SMS app package read in initContent; when it is one of NotificationReceiver's
     * Facebook or Signal packages the matching hidden flag is set, that toggle is set to GONE, and
     * updateVisibility skips marking its availability.
     */
    protected String defaultSmsPackage;
    protected boolean facebookHidden;
    protected boolean signalHidden;

    /**
     * Taken from the open_add extra and cleared only after a status is added; while it is true,
     * cancelling the add dialog finishes the activity even if statuses exist.
     */
    private boolean openAddDialog;
    /**
     * Id of the status shown in the form, or -1 for none. getSelectedStatus may fill it with the
     * only status, the add dialog sets it to the new row, delete resets it to -1, and
     * onItemSelected moves it to the picked item.
     */
    private int statusId;
    private Spinner statusSpinner;
    private ArrayAdapter<Status> statusAdapter;
    private ArrayAdapter<ResponderListItem> responderAdapter;
    /**
     * Row loaded by initSelectedData for statusId, or null. saveData does nothing while it is
     * null, and takes the status id and message id from it rather than from the form.
     */
    private Status currentStatus;
    /**
     * Config rows loaded only when responders are supported; onResume reloads them and reads
     * usernames from them to switch off channels without an account.
     */
    private ArrayList<StatusFieldReader> configItems;

    private EditText nameEdit;
    private EditText messageEdit;
    private Button saveButton;
    private Button saveTimeButton;
    private ImageView senderEditIcon;
    private ImageView senderTooltipIcon;
    private View senderListLayout;
    private View responderListLayout;

    private View keywordsLayout;
    private View includingSocialLayout;
    private EditText keywordsEdit;
    private CheckBox canBePartCheck;

    private TextView senderCountView;
    private View personalizedLayout;
    private View personalizedButton;
    private ImageView personalizedTooltipIcon;
    private TextView personalizedCountView;
    private View blockButton;
    private ImageView blockTooltipIcon;
    private ImageView keywordTooltipIcon;
    private ImageView keywordInSentenceTooltipIcon;
    private TextView blockCountView;

    private ImageView addStatusButton;
    private ImageView deleteStatusButton;
    private ImageView addAttachmentButton;
    private ImageView importStatusesButton;
    private ImageView addTagButton;

    /**
     * Created anew by each SaveStatusTask constructor, replacing any earlier one; shown only when
     * the task's refresh flag is set and dismissed in onPostExecute or onDestroy.
     */
    private ProgressDialog progressDialog;
    private String callNumber;

    /**
     * Set true in initContent and false in every onPause; onResume does its checks only while it
     * is false, so the first resume after creation skips them and every resume after a pause runs
     * them.
     */
    private boolean active;

    /**
     * Self reference set in initContent and cleared in onDestroy; SaveStatusTask checks it before
     * dismissing the dialog or closing, so a task finishing after destroy does neither.
     */
    protected EditStatus currentInstance;

    protected SettingsHandler settings;
    protected AppDatabase database;

    /**
     * Status kind this screen edits: initStatuses loads only statuses of this type, new statuses
     * are added with it, and it decides keyword visibility in updateVisibility and
     * initSelectedData.
     */
    protected abstract int getStatusType();

    /**
     * When true, initContent calls onAfterSetup once all views are bound and before
     * updateVisibility and initData run.
     */
    protected abstract boolean needsExtraSetup();

    protected void onAfterSetup() {

    }

    /**
     * Required by OnItemSelectedListener; a cleared spinner selection leaves statusId and the form
     * as they are.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Each tooltip icon shows its own text in a popup anchored to that icon, stored in
     * popupWindow; the sender tooltip set in setupClickListeners passes null where these pass the
     * rlc view.
     */
    private void setupTooltipListeners() {
        personalizedTooltipIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popupWindow = TooltipPopup.Companion.showTooltip(getLayoutInflater(), personalizedTooltipIcon, R.string.personalized_desc, findViewById(R.id.rlc));
            }
        });
        blockTooltipIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popupWindow = TooltipPopup.Companion.showTooltip(getLayoutInflater(), blockTooltipIcon, R.string.blocklist_desc, findViewById(R.id.rlc));
            }
        });
        // Keyword tooltips are wired only when keywords are supported, matching the keyword
        // section that updateVisibility may show.
        if (Constants.isKeywordsSupported(context)) {
            keywordTooltipIcon.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    popupWindow = TooltipPopup.Companion.showTooltip(getLayoutInflater(), keywordTooltipIcon, R.string.keyword_desc, findViewById(R.id.rlc));
                }
            });
            keywordInSentenceTooltipIcon.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    popupWindow = TooltipPopup.Companion.showTooltip(getLayoutInflater(), keywordInSentenceTooltipIcon, R.string.keyword_can_be_part_desc, findViewById(R.id.rlc));
                }
            });
        }
    }

    /**
     * Inserts the tag text for the chosen dialog index at the cursor and leaves the caret just
     * after it. The text is rebuilt through a SafeSpannableStringBuilder copy so attachment spans
     * keep their places. Example: in "Hi " with the caret at 3, a six-character tag makes the text
     * nine long and puts the caret at 9.
     */
    private void insertTag(int item) {
        CharSequence baseText = null;
        if (messageEdit != null) {
            baseText = messageEdit.getText();
        }
        SpannableStringBuilder spannableStringBuilder = new SafeSpannableStringBuilder(baseText);
        // getSelectionEnd gives -1 when the text has no selection, and the tag is then appended at
        // the end.
        int cursorPosition = Selection.getSelectionEnd(baseText);
        if (cursorPosition < 0) {
            cursorPosition = baseText.length();
        }
        String message = TagHelper.getTag(item);
        spannableStringBuilder.insert(cursorPosition, message);
        messageEdit.setText(spannableStringBuilder);
        messageEdit.invalidate();
        EditText editText = messageEdit;
        // Caret goes to the old cursor plus the tag length, which is the end of the inserted tag.
        Selection.setSelection(editText.getEditableText(), cursorPosition + message.length());
    }

    /**
     * Saves the edited status in the background.
     */
    class SaveStatusTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * When true, onPreExecute shows the wait dialog and onPostExecute reloads the status list
         * even if the name did not change.
         */
        private boolean refresh;
        private int statusId;
        private String name;
        private String keywords;
        private boolean keywordCanBePart;

        /**
         * Plain text of the message; empty text makes doInBackground delete the message row
         * instead of writing it.
         */
        private String messageText;
        /**
         * Read through messageRef; messageBuilder keeps the copy alive until the task has run.
         */
        private WeakReference<SpannableStringBuilder> messageRef;
        private SpannableStringBuilder messageBuilder;
        /**
         * Message row of the status; zero or less means none exists yet and a row is added, its
         * new id replacing this value, and after an empty text it becomes -1 so the status row
         * points to no message.
         */
        private int messageId;

        private String waitText;

        /**
         * finishAfter closes the screen with a result after a successful save; openSetTime opens
         * the set-time screen after it.
         */
        private boolean openSetTime;
        private boolean finishAfter;

        private boolean smsEnabled;
        private boolean whatsappEnabled;
        private boolean whatsappBusinessEnabled;
        private boolean facebookEnabled;
        private boolean googleVoiceEnabled;
        private boolean hangoutsEnabled;
        private boolean instagramEnabled;
        private boolean telegramEnabled;
        private boolean linkedinEnabled;
        private boolean viberEnabled;
        private boolean skypeEnabled;
        private boolean lineEnabled;
        private boolean kakaoTalkEnabled;
        private boolean signalEnabled;
        private boolean discordEnabled;

        /**
         * Runs on the thread that calls saveData, where it copies every value the background step
         * needs so doInBackground reads fields of the task rather than the form. It also creates
         * the wait dialog here, since onPreExecute may show it.
         */
        public SaveStatusTask(Context context, boolean refresh, int statusId, int messageId, String name,
                              String messageText, SpannableStringBuilder messageBuilder,
                              String keywords, boolean keywordCanBePart,
                              int responderId, boolean hasResponder, boolean facebook, boolean contact,
                              boolean contactGroup, boolean calSms,
                              boolean finishAfter, boolean openSetTime,
                              boolean smsEnabled, boolean whatsappEnabled, boolean whatsappBusinessEnabled,
                              boolean facebookEnabled, boolean googleVoiceEnabled, boolean hangoutsEnabled,
                              boolean instagramEnabled, boolean telegramEnabled, boolean linkedinEnabled,
                              boolean viberEnabled, boolean skypeEnabled, boolean lineEnabled,
                              boolean kakaoTalkEnabled, boolean signalEnabled, boolean discordEnabled) {
            DebugLog.e(TAG, "SaveAsyncTask id=" + statusId + " keywords=" + keywords);
            this.refresh = refresh;
            this.statusId = statusId;
            this.messageId = messageId;
            this.name = name;
            this.messageText = messageText;
            this.messageBuilder = messageBuilder;
            this.messageRef = new WeakReference<SpannableStringBuilder>(messageBuilder);
            this.keywords = keywords;
            this.keywordCanBePart = keywordCanBePart;

            // Assigns the activity's progressDialog, so a second save started before the first
            // ends replaces the reference to the first dialog.
            progressDialog = new ProgressDialog(context);
            waitText = context.getResources().getString(R.string.wait);

            this.openSetTime = openSetTime;
            this.finishAfter = finishAfter;

            this.smsEnabled = smsEnabled;
            this.whatsappEnabled = whatsappEnabled;
            this.whatsappBusinessEnabled = whatsappBusinessEnabled;
            this.facebookEnabled = facebookEnabled;
            this.googleVoiceEnabled = googleVoiceEnabled;
            this.hangoutsEnabled = hangoutsEnabled;
            this.instagramEnabled = instagramEnabled;
            this.telegramEnabled = telegramEnabled;
            this.linkedinEnabled = linkedinEnabled;
            this.viberEnabled = viberEnabled;
            this.skypeEnabled = skypeEnabled;
            this.lineEnabled = lineEnabled;
            this.kakaoTalkEnabled = kakaoTalkEnabled;
            this.signalEnabled = signalEnabled;
            this.discordEnabled = discordEnabled;
        }

        /**
         * Writes the message and its attachments, then the status row, then broadcasts a refresh.
         * Non-empty text: old attachment rows of the message are deleted, the type is 2 when the
         * text holds any attachment span and 1 otherwise, the message row is added or updated, and
         * attachment rows are rebuilt. Empty text: the message row is deleted. Returns false only
         * when the spannable copy is unreachable, in which case the status row is not updated.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            DebugLog.e(TAG, "SaveAsyncTask.doInBackground message=" + messageText + " keywords="
                    + keywords + " keywordCanBePart=" + keywordCanBePart);
            if (!TextUtils.isEmpty(messageText)) {
                // Attachment rows are rebuilt from scratch on each save, so the delete must come
                // before saveAttachmentsAndGetMessage adds the current ones.
                database.getAttachmentsTable().deleteAttachments(messageId);

                if (messageRef == null) {
                    return false;
                }

                SpannableStringBuilder spannableText = messageRef.get();
                if (spannableText == null) {
                    return false;
                }

                if (DebugLog.debugEnabled) {
                    DebugLog.e(TAG, "spannableText=" + spannableText.toString()
                            + " length " + spannableText.length());
                }

                AttachmentImageSpan[] spans = spannableText.getSpans(0,
                        spannableText.length(), AttachmentImageSpan.class);
                int type = getMessageTypeForSpans(spans);

                // A new message row is created with the status id and its id kept, because the
                // attachment rows written next need it.
                if (messageId <= 0) {
                    messageId = (int) database.getMessagesTable().addMessage(type, messageText, statusId);
                } else if (messageId > 0) {
                    database.getMessagesTable().updateMessage(messageId, type, messageText);
                }

                // Called only after the message row exists, since every attachment row is keyed by
                // messageId.
                messageText = saveAttachmentsAndGetMessage(messageId, spannableText, spans);
                // Only a log and analytics label: type 1 reads as sms and any other as mms.
                String typeString = type == 1 ? "sms" : "mms";

                DebugLog.e(TAG, "SaveAsyncTask.doInBackground typeString=" + typeString);
                appHelper.logContentSelection("ui_action", "save_status", typeString);
            } else {
                // Deleting with messageId 0 or -1 is the case where the status had no message to
                // begin with.
                database.getMessagesTable().deleteMessage(messageId);
                messageId = -1;
            }

            // The status row gets the possibly new or -1 messageId, so it links to the message
            // written above or to none.
            database.getStatusesTable().updateStatus(statusId, name, messageId, keywords,
                    keywordCanBePart, smsEnabled, whatsappEnabled, whatsappBusinessEnabled,
                    facebookEnabled, googleVoiceEnabled, hangoutsEnabled,
                    instagramEnabled, telegramEnabled, linkedinEnabled, viberEnabled,
                    skypeEnabled, lineEnabled, kakaoTalkEnabled, signalEnabled, discordEnabled);

            // Sent after the database writes so that receivers reading status data see the saved
            // values.
            StatusHandlerUtils.sendRefreshAll(false, context);
            return true;
        }

        /**
         * Runs on the UI thread after the save. Nothing happens when the task was cancelled or the
         * activity is finishing. The list is reloaded when refresh was asked, no status is loaded,
         * or the saved name differs from the loaded one, so the spinner holds the new name. The
         * wait dialog is dismissed only while the activity is alive, and the closing steps run
         * only after a successful save.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            if (isCancelled() || isFinishing()) {
                return;
            }
            if (refresh || (currentStatus == null || !name.equals(currentStatus.getName()))) {
                initStatuses();
            }
            if (progressDialog != null && progressDialog.isShowing()
                    && currentInstance != null && !currentInstance.isFinishing()) {
                progressDialog.dismiss();
            }
            if (!success) {
                return;
            }

            // Both flags are set by the back-press save. The result is then set and the activity
            // finished first, and the set-time screen is started afterwards.
            if (finishAfter && currentInstance != null) {
                setStatusResultAndClose();
            }
            if (openSetTime) {
                openSetTimeScreen();
            }
        }

        /**
         * The wait dialog appears only for saves that asked for refresh and cannot be cancelled,
         * so the user cannot leave the dialog while the save runs.
         */
        @Override
        protected void onPreExecute() {
            if (refresh) {
                progressDialog.setMessage(waitText);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    /**
     * Wires every button on the screen. Import and attachment buttons are checked for null because
     * their views may be missing from the layout. Lists opened here return through
     * onActivityResult: the sender list uses request 7, personalized 3, block 4 and the attachment
     * chooser 5.
     */
    private void setupClickListeners() {
        if (importStatusesButton != null) {
            importStatusesButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    openImportProfiles();
                }
            });
        }

        // Sender list is opened with list_type 3 for the current statusId; its result, request 7,
        // makes onActivityResult reload the status and its layout.
        senderEditIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (DebugLog.debugEnabled) {
                    DebugLog.e(TAG, "_sender_edit.onClick --> open EditContactList listType=3");
                }
                Intent intent = new Intent(context, EditContactList.class);
                intent.putExtra("status_id", statusId);
                intent.putExtra("list_type", 3);
                startActivityForResult(intent, 7);
            }
        });

        senderTooltipIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popupWindow = TooltipPopup.Companion.showTooltip(getLayoutInflater(), senderTooltipIcon, R.string.sender_list_tooltip, null);
            }
        });

        addTagButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Tag insertion needs READ_CONTACTS; without it the permission is requested with
                // code 15 and onRequestPermissionsResult opens the tag dialog once granted.
                if (ContextCompat.checkSelfPermission(context, permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    showChooseTagsDialog();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{permission.READ_CONTACTS}, 15);
                }
            }
        });

        addStatusButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showAddStatusDialog();
            }
        });

        deleteStatusButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (DebugLog.debugEnabled) {
                    DebugLog.e(TAG, "_delete_button.onClick");
                }
                // getSelectedStatus also moves the spinner to the status. A missing status or one
                // with id -1 is ignored, and a status that isStatusActive reports as active gets
                // the cannot-delete dialog instead of a confirmation.
                Status status = getSelectedStatus();
                if (status == null || status.getId() == -1) {
                    return;
                }
                boolean hasSchedules = database.getProfilesTable().isStatusActive(context, status.getId());
                if (hasSchedules) {
                    showCannotDeleteDialog();
                } else {
                    showDeleteConfirmDialog();
                }
            }
        });

        // Save button: shows the wait dialog, reloads the list and closes the screen with a result
        // once saved.
        saveButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                saveData(true, true, false);
            }
        });

        if (addAttachmentButton != null && Constants.isAttachmentsSupported(context)) {
            addAttachmentButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    requestAttachmentPermission();
                }
            });
        }

        personalizedButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                openPersonalizedList();
            }
        });

        blockButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                openBlockList();
            }
        });


        // Set-time button: saves quietly and then opens the set-time screen, which finishes this
        // one.
        saveTimeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                saveData(false, false, true);
            }
        });
    }

    /**
     * Request code 3 falls to the default branch of onActivityResult, which refreshes the counters
     * after the list screen returns.
     */
    private void openPersonalizedList() {
        Intent intent = new Intent(context, PersonalizedContactList.class);
        intent.putExtra("status_id", statusId);
        intent.putExtra("list_type", 2);
        startActivityForResult(intent, 3);
    }

    /**
     * Request code 4 likewise refreshes the counters on return, including when the block list
     * returns without RESULT_OK.
     */
    private void openBlockList() {
        Intent intent = new Intent(context, BlockList.class);
        intent.putExtra("status_id", statusId);
        startActivityForResult(intent, 4);
    }

    /**
     * Snapshots the form into a SaveStatusTask and starts it; returns true when the task was
     * started, not when saving succeeded, and false when no status is loaded or validation fails.
     * Flag sets used: save button true, true, false; set-time button false, false, true;
     * back-press save true, true, true; spinner change false, false, false, a quiet save with no
     * dialog and no closing.
     */
    private boolean saveData(boolean needShowWait, boolean closeEmptyScreen, boolean openSetTime) {
        DebugLog.e(TAG, "saveData refresh=" + needShowWait + " closeAfterFinish="
                + closeEmptyScreen);

        boolean success = false;
        if (currentStatus != null) {
            int id = currentStatus.getId();
            // Status id and message id come from currentStatus, so the form is saved into the
            // status that was loaded, not the one the spinner may now show.
            int messageId = currentStatus.getMsgId();
            String name = nameEdit.getText().toString();
            String messageText = messageEdit.getText().toString();
            // A copy of the editable text with its spans, handed to the task so it keeps the
            // attachments even if the form is refilled before the task runs.
            SafeSpannableStringBuilder spannableStringBuilder =
                    new SafeSpannableStringBuilder(messageEdit.getEditableText());

            String keywords = keywordsEdit.getText().toString();
            boolean keywordCanBePart = canBePartCheck.isChecked();

            int reserved = currentStatus.getResponderId();

            boolean smsEnabled = smsToggle.isChecked();
            boolean whatsappEnabled = whatsappToggle.isChecked();
            boolean whatsappBusinessEnabled = whatsappBusinessToggle.isChecked();
            boolean facebookEnabled = facebookToggle.isChecked();
            boolean googleVoiceEnabled = googleVoiceToggle.isChecked();
            boolean hangoutsEnabled = hangoutsToggle.isChecked();
            boolean instagramEnabled = instagramToggle.isChecked();
            boolean telegramEnabled = telegramToggle.isChecked();
            boolean linkedinEnabled = linkedinToggle.isChecked();
            boolean viberEnabled = viberToggle.isChecked();
            boolean skypeEnabled = skypeToggle.isChecked();
            boolean lineEnabled = lineToggle.isChecked();
            boolean kakaoTalkEnabled = kakaoTalkToggle.isChecked();
            boolean signalEnabled = signalToggle.isChecked();
            boolean discordEnabled = discordToggle.isChecked();

            // At least one channel must be on; validateInput checks this before the name, message
            // and keywords.
            if (!validateInput(name, messageText, keywords,
                    smsEnabled || whatsappEnabled || whatsappBusinessEnabled || facebookEnabled
                            || googleVoiceEnabled || hangoutsEnabled || instagramEnabled
                            || telegramEnabled || linkedinEnabled || viberEnabled
                            || skypeEnabled || lineEnabled || kakaoTalkEnabled || signalEnabled
                            || discordEnabled)) {
                return false;
            }

            success = true;
            // The five false values fill hasResponder, facebook, contact, contactGroup and calSms.
            new SaveStatusTask(context, needShowWait, id, messageId, name, messageText,
                    spannableStringBuilder, keywords, keywordCanBePart,
                    reserved, false, false, false, false, false,
                    closeEmptyScreen, openSetTime,
                    smsEnabled, whatsappEnabled, whatsappBusinessEnabled, facebookEnabled,
                    googleVoiceEnabled, hangoutsEnabled, instagramEnabled,
                    telegramEnabled, linkedinEnabled, viberEnabled, skypeEnabled,
                    lineEnabled, kakaoTalkEnabled, signalEnabled, discordEnabled).execute();
        }
        return success;
    }

    /**
     * Adds a chosen file as an attachment: rejects missing input, refuses when the limit would be
     * passed, copies the file under the message id, builds a span over the copied uri and inserts
     * it into the message text. A null copy uri or an attachment type other than 1, 2 or 3 yields
     * no span and an error snackbar.
     */
    private void addAttachment(int type, String originalFilePath, Uri uri) {
        if (uri == null || currentStatus == null || originalFilePath == null) {
            showSnackbar(R.string.toast_attachment_error);
            return;
        }

        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "addAttachment type " + type + " uri " + uri.toString());
        }

        // The limit is checked against the chosen uri before any copy is made, so a refused file
        // is not copied.
        if (isAttachmentLimitReached(type, uri)) {
            showErrorDialog(8,
                    R.string.warning, R.string.toast_attachment_max_count_reached);
            return;
        }

        int messageId = currentStatus.getMsgId();
        int subtype = AttachmentUtils.getSubtype(this, uri);
        Uri savedUri = AttachmentUtils.copyAttachment(this, messageId, type, uri, subtype);
        AttachmentImageSpan span =
                createAttachmentSpanByType(type, originalFilePath, savedUri, subtype);

        if (span == null) {
            showSnackbar(R.string.toast_attachment_error);
        } else {
            addAttachmentToUi(span);
        }
    }

    private void showSnackbar(int stringId) {
        Snackbar.make(findViewById(android.R.id.content), stringId, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Attachments need mobile data on, checked first with the no-data dialog, and storage write
     * permission; a missing permission is requested with code 17, whose grant opens the chooser
     * from onRequestPermissionsResult.
     */
    private void requestAttachmentPermission() {
        if (!DataUtils.isDataEnabled(context)) {
            showNoDataDialog();
            return;
        }

        if (ContextCompat.checkSelfPermission(context, permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    permission.WRITE_EXTERNAL_STORAGE},
                    17);
        } else {
            openAttachmentsChooser();
        }
    }

    /**
     * The chooser's result arrives in onActivityResult as request code 5.
     */
    private void openAttachmentsChooser() {
        Intent intent = new Intent(context, AttachmentsChooser.class);
        startActivityForResult(intent, 5);
    }

    /**
     * Offers the wireless settings screen; after returning the user has to tap the attachment
     * button again, as nothing reopens the chooser.
     */
    private void showNoDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.no_data_enabled);
        builder.setPositiveButton(R.string.btn_set_data, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Puts an attachment on a line of its own: a line break before it unless the previous
     * character already is one, then one mark character that the span covers, then a line break
     * after. With no attachment yet it goes at position 0, otherwise at the caret, or at the end
     * when there is no caret. Example: "Hello" with the caret at 5 and an attachment elsewhere
     * becomes "Hello", break, mark, break, with the span at 6 to 7 and the caret left at 7.
     */
    private void addAttachmentToUi(AttachmentImageSpan span) {
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "--addAttachmentToUi");
        }
        CharSequence baseText = null;
        if (messageEdit != null) {
            baseText = messageEdit.getText();
        }

        SafeSpannableStringBuilder builder = new SafeSpannableStringBuilder(baseText);
        int length = builder.length();
        AttachmentImageSpan[] spans = builder.getSpans(0, length, AttachmentImageSpan.class);
        // With no existing span the insert position is 0 whatever the caret is.
        int cursorPosition = spans == null || spans.length == 0 ? 0 : Selection.getSelectionEnd(baseText);
        if (cursorPosition < 0) {
            cursorPosition = baseText.length();
        }
        if (cursorPosition > 0 && builder.charAt(cursorPosition - 1) != Constants.LINE_BREAK_CHAR) {
            builder.insert(cursorPosition, Constants.LINE_BREAK);
            cursorPosition++;
        }
        builder.insert(cursorPosition, Constants.ATTACHMENT_MARK);
        cursorPosition++;
        builder.insert(cursorPosition, Constants.LINE_BREAK);
        // Exclusive-exclusive keeps text typed at either edge of the mark outside the span, so the
        // span stays one character long.
        builder.setSpan(span, cursorPosition - 1, cursorPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "--addAttachmentToUi _assign_msg setText " + builder);
        }

        messageEdit.setText(builder);
        messageEdit.invalidate();
        EditText editText = messageEdit;
        Selection.setSelection(editText.getEditableText(), cursorPosition);
    }

    /**
     * True when the new attachment would pass either the total size or the count limit; both are
     * counted from the spans now in the message text.
     */
    private boolean isAttachmentLimitReached(int type, Uri uri) {
        boolean reached = false;
        SpannableStringBuilder builder = new SafeSpannableStringBuilder(messageEdit.getEditableText());
        AttachmentImageSpan[] spans = builder.getSpans(0, builder.length(), AttachmentImageSpan.class);
        if (isAttachmentsSizeExceeded(spans, type, uri)
                || isAttachmentCountExceeded(spans)) {
            reached = true;
        }
        return reached;
    }

    /**
     * Counts only the attachments already present: with 4 the fifth is allowed, with 5 or more
     * another is refused.
     */
    private boolean isAttachmentCountExceeded(AttachmentImageSpan[] spans) {
        int count = spans != null ? spans.length : 0;
        boolean exceeded = count >= 5;
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "attachment count : " + count + " is exceeded " + exceeded);
        }
        return exceeded;
    }

    /**
     * Adds the size of every existing attachment to that of the new one and refuses a total above
     * 604160. Images count at most 120832 each, so four images plus a fifth at that cap total
     * exactly 604160 and still pass, while audio and video count their full size and a single
     * large file can pass the limit alone. The total is kept in an int.
     */
    private boolean isAttachmentsSizeExceeded(AttachmentImageSpan[] spans, int type, Uri uri) {
        boolean exceeded = false;
        int totalSize = 0;
        for (AttachmentImageSpan span : spans) {
            long spanSize = getAttachmentSize(span.getType(), span.getUri());
            totalSize += spanSize;
        }
        long attachmentSize = getAttachmentSize(type, uri);
        totalSize += attachmentSize;

        if (totalSize > 604160) {
            exceeded = true;
        }
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "isAttachmentsSizeExceeded " + exceeded + " totalSize:" + totalSize +
                    " max size:604160");
        }
        return exceeded;
    }

    /**
     * Size used for the limit by attachment type: 1 and 3 media size, 2 image size capped at
     * 120832, 4 file size, any other type 0, so an unknown type never adds to the total.
     */
    private long getAttachmentSize(int type, Uri uri) {
        long size = 0;
        switch (type) {
            case 1:
            case 3:
                size = AttachmentUtils.getMediaSize(this, uri);
                break;
            case 2:
                size = AttachmentUtils.getImageSize(this, uri);
                if (size > 120832L) {
                    return 120832L;
                }
                break;
            case 4:
                size = AttachmentUtils.getFileSize(uri);
                if (DebugLog.debugEnabled) DebugLog.e(TAG, "Cannot get size from unknown type");
                break;
            default:
                if (DebugLog.debugEnabled) DebugLog.e(TAG, "Cannot get size from unknown type");
                break;
        }

        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "AttachmentSize " + uri.getPath() + " is " + size);
        }
        return size;
    }

    /**
     * Builds the span shown for an attachment: 1 gets the video icon, 3 the audio icon, 2 an image
     * thumbnail, and every other type, including the text type 4, gets null. A null uri gives null
     * too; initSpannableMessage and addAttachment both rely on null to skip or report the file.
     */
    private AttachmentImageSpan createAttachmentSpanByType(int type, String originalFilePath, Uri uri, int subtype) {
        AttachmentImageSpan span = null;
        if (uri == null) {
            return null;
        }

        switch (type) {
            case 1:
                span = createAttachmentSpan(R.drawable.attachments_video,
                        1, uri);
                break;
            case 3:
                span = createAttachmentSpan(R.drawable.attachments_audio,
                        3, uri);
                break;
            case 2:
                span = createImageAttachmentSpan(originalFilePath, uri, subtype);
                break;
            default:
                break;
        }
        return span;
    }

    /**
     * Icon span for audio and video; it holds the type and uri that saveAttachmentsAndGetMessage
     * later writes to the attachment row.
     */
    private AttachmentImageSpan createAttachmentSpan(int resId, int type, Uri data) {
        AttachmentImageSpan span = new AttachmentImageSpan(this, resId);
        span.setType(type);
        span.setUri(data);
        return span;
    }

    /**
     * Thumbnail span for an image, falling back to the stock image drawable when no bitmap can be
     * loaded. The file path stored here is written as the attachment name on save, and
     * initSpannableMessage passes that name back in, so the path survives a save and reload.
     */
    private AttachmentImageSpan createImageAttachmentSpan(String originalFilePath, Uri data, int subtype) {
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "createAttachmentImageSpan imageUri: " + data.toString());
        }
        Bitmap image = AttachmentUtils.loadBitmap(this, data, subtype);
        if (image == null) {
            if (DebugLog.debugEnabled) {
                DebugLog.e(TAG, "create default attachment image span bitmap");
            }
            image = BitmapFactory.decodeResource(getResources(), R.drawable.attachments_image);
        }
        AttachmentImageSpan span = new AttachmentImageSpan(this, image);
        span.setType(2);
        span.setFilePath(originalFilePath);
        span.setUri(data);
        return span;
    }

    /**
     * A message with one or more attachment spans is type 2, one without is type 1; doInBackground
     * uses this for the message row.
     */
    private int getMessageTypeForSpans(AttachmentImageSpan[] spans) {
        return spans != null && spans.length > 0 ? 2 : 1;
    }

    /**
     * Stores the text parts and attachments of the message and returns the message text.
     */
    private synchronized String saveAttachmentsAndGetMessage(int messageId, SpannableStringBuilder spannableText,
                                                             AttachmentImageSpan[] spans) {
        // Writes one attachment row per piece of the message in text order: each run of text
        // before a span becomes a text file and a type 4 row, each span becomes a row with its
        // type, file path and uri, and text after the last span becomes one more text file.
        // Example: "Hi", span, "Bye" gives rows text 0, the span, text 1. Text files are numbered
        // by a running index per message. Synchronized on the activity, so two saves do not
        // interleave rows.
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "getMessageStringAndSaveAttachments spannableText=" + spannableText.toString()
                    + " spans count=" + spans.length);
        }
        StringBuilder message = new StringBuilder();
        // A message without attachments writes no rows and returns the form's text as it is now.
        if (spans.length == 0) {
            return messageEdit.getText().toString();
        }
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "Save attachments for message " + messageId);
        }
        ArrayList<String> fileNames = new ArrayList<>();
        int textStart = 0;
        int textIndex = 0;
        final SpannableStringBuilder sortText = spannableText;
        // Sorting by start offset makes the rows follow the order of the text, which
        // initSpannableMessage replays when rebuilding the message.
        Arrays.sort(spans, new Comparator<AttachmentImageSpan>() {
            @Override
            public int compare(AttachmentImageSpan a, AttachmentImageSpan b) {
                return sortText.getSpanStart(a) - sortText.getSpanStart(b);
            }
        });
        // Spans are handled in order of their position in the text, and textStart only moves
        // forward to each span's end.
        for (AttachmentImageSpan span : spans) {
            if (DebugLog.debugEnabled) {
                DebugLog.e(TAG, "next span " + span);
            }
            if (span != null) {
                int spanStart = spannableText.getSpanStart(span);
                int spanEnd = spannableText.getSpanEnd(span);
                // Only a non-empty gap becomes a text file, so two adjacent attachments produce no
                // empty text row and textIndex counts saved runs only.
                if (spanStart > textStart) {
                    String text = spannableText.subSequence(textStart, spanStart).toString();
                    if (DebugLog.debugEnabled) {
                        DebugLog.e(TAG, "span " + textIndex + " text : " + text);
                    }
                    String fileName = AttachmentUtils.getTextAttachmentName(messageId, textIndex);
                    String filePath = AttachmentUtils.saveTextFile(
                            AttachmentUtils.getFolderPath("attachments", -1), fileName, text);
                    database.getAttachmentsTable().addAttachment(messageId, 4, fileName, filePath);
                    fileNames.add(fileName);
                    textIndex++;
                }
                String uri = span.getUri().toString();
                database.getAttachmentsTable().addAttachment(messageId, span.getType(), span.getFilePath(), uri);
                // The span's file name is recorded with the text files so removeUnusedFiles keeps
                // it.
                fileNames.add(AttachmentUtils.getFileName(span.getUri()));
                textStart = spanEnd;
            }
        }
        // Text after the last attachment, such as the line break addAttachmentToUi puts after each
        // mark, becomes the final text row.
        if (textStart < spannableText.length()) {
            String text = spannableText.subSequence(textStart, spannableText.length()).toString();
            String fileName = AttachmentUtils.getTextAttachmentName(messageId, textIndex);
            String filePath = AttachmentUtils.saveTextFile(
                    AttachmentUtils.getFolderPath("attachments", -1), fileName, text);
            database.getAttachmentsTable().addAttachment(messageId, 4, fileName, filePath);
            fileNames.add(fileName);
        }
        // Gets every file name written or referenced by this save, for the message's files.
        AttachmentUtils.removeUnusedFiles(messageId, fileNames);
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "getMessageStringAndSaveAttachments return message: " + message.toString());
        }
        return message.toString();
    }

    /**
     * Resolves statusId to an adapter item, choosing the only status when none is chosen and
     * exactly one exists. A found status is also selected in the spinner; onItemSelected then
     * returns early because the id already matches. An id missing from the adapter, such as -1,
     * gives null and leaves statusId unchanged.
     */
    private Status getSelectedStatus() {
        if (statusId < 0 && statusAdapter.getCount() == 1) {
            statusId = statusAdapter.getItem(0).getId();
        }
        if (statusId >= 0) {
            int position = findStatusPosition(statusId);
            if (position >= 0) {
                statusSpinner.setSelection(position);
                return statusAdapter.getItem(position);
            }
        }
        return null;
    }

    /**
     * Linear search by responder id, -1 when absent. responderAdapter exists only when responders
     * are supported, so callers check that first.
     */
    private int findResponderPosition(int responderId) {
        int selected = -1;
        for (int i = 0; i < responderAdapter.getCount(); i++) {
            ResponderListItem key = responderAdapter.getItem(i);
            if (key.getId() == responderId) {
                return i;
            }
        }
        return selected;
    }

    /**
     * Linear search by status id in the current adapter, -1 when the id is not listed.
     */
    private int findStatusPosition(int statusId) {
        int selected = -1;
        for (int i = 0; i < statusAdapter.getCount(); i++) {
            Status key = statusAdapter.getItem(i);
            if (key.getId() == statusId) {
                return i;
            }
        }
        return selected;
    }

    /**
     * Shows how many contacts the current status has in the given list; list type 2 is the
     * personalized list and 3 the sender list, as opened in this file.
     */
    private void initListCounter(int listType, TextView view) {
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "initListCounters " + listType);
        }
        int count = database.getContactListTable().getContactsCount(statusId, listType);
        view.setText(String.valueOf(count));
    }

    /**
     * Shows the number of blocked entries stored for the current statusId.
     */
    private void initBlockCounter() {
        int count = database.getBlockListTable().getBlockedCount(statusId);
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "initBlockCounter");
        }
        blockCountView.setText(String.valueOf(count));
    }

    /**
     * Loads the status chosen by statusId into the form. Toggles and name come from the row; a
     * type 1 message is set as plain text, any other type is rebuilt with attachment spans, and a
     * missing message clears the text. Keyword fields are touched only on screens of type 1 or 3
     * and are shown only when the status itself is type 3. With no status, only the layout and the
     * two WhatsApp toggles are reset.
     */
    private void initSelectedData() {
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "--initSelectedData");
        }
        this.currentStatus = getSelectedStatus();

        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "--initSelectedData _currentStatus : "
                    + (currentStatus == null ? "null" : currentStatus.describe()));
        }

        // The listener is registered after getSelectedStatus has set the spinner position;
        // onItemSelected ignores a selection whose id matches statusId.
        statusSpinner.setOnItemSelectedListener(this);
        if (currentStatus != null) {
            nameEdit.setText(currentStatus.getName());

            updateLayoutForType(currentStatus.getType());

            smsToggle.setChecked(currentStatus.isRespondOnSms());
            whatsappToggle.setChecked(currentStatus.isRespondOnWhatsapp());
            whatsappBusinessToggle.setChecked(currentStatus.isRespondOnWhatsappBusiness());
            facebookToggle.setChecked(currentStatus.isRespondOnFacebook());
            googleVoiceToggle.setChecked(currentStatus.isRespondOnGoogleVoice());
            hangoutsToggle.setChecked(currentStatus.isRespondOnHangouts());
            instagramToggle.setChecked(currentStatus.isRespondOnInstagram());
            telegramToggle.setChecked(currentStatus.isRespondOnTelegram());
            linkedinToggle.setChecked(currentStatus.isRespondOnLinkedIn());
            viberToggle.setChecked(currentStatus.isRespondOnViber());
            skypeToggle.setChecked(currentStatus.isRespondOnSkype());
            lineToggle.setChecked(currentStatus.isRespondOnLine());
            kakaoTalkToggle.setChecked(currentStatus.isRespondOnKakaoTalk());
            signalToggle.setChecked(currentStatus.isRespondOnSignal());
            discordToggle.setChecked(currentStatus.isRespondOnDiscord());

            // getMessage with the status's message id; an id of -1 after an empty-text save leads
            // to the clearing branch.
            Message message = database.getMessagesTable().getMessage(currentStatus.getMsgId());
            if (message != null) {
                if (message.getMessageType() == 1) {
                    messageEdit.setText(message.getText());
                } else {
                    initSpannableMessage(currentStatus.getMsgId());
                }
            } else {
                if (DebugLog.debugEnabled) {
                    DebugLog.e(TAG, "--initSelectedData clear _assign_msg text");
                }
                messageEdit.setText("");
            }

            // Screens of type 2 keep the keyword fields as they are, whatever the status type.
            if (getStatusType() == 1
                    || getStatusType() == 3) {

                if (currentStatus.getType() == 3) {
                    keywordsEdit.setText(currentStatus.getKeyWords());
                    canBePartCheck.setChecked(currentStatus.isKeywordCanBePart());
                    keywordsLayout.setVisibility(View.VISIBLE);
                } else {
                    keywordsEdit.setText("");
                    canBePartCheck.setChecked(false);
                    keywordsLayout.setVisibility(View.GONE);
                }
            }
        } else {
            updateLayoutForType(getStatusType());
            whatsappToggle.setChecked(false);
            whatsappBusinessToggle.setChecked(false);
        }
    }

    /**
     * Rebuilds an attachment message from its rows in stored order: text rows are read from their
     * files and appended, and each other row becomes its span on one space character. Example:
     * rows "Hi", an image, "Bye" give "Hi", a space spanned from 2 to 3, then "Bye". Rows whose
     * type yields no span add nothing, and empty text files are skipped.
     */
    private void initSpannableMessage(int messageId) {
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "initSpannableMessage msgId=" + messageId);
        }
        ArrayList<Attachment> attachments = database.getAttachmentsTable().getAttachments(messageId);
        SafeSpannableStringBuilder spannableStringBuilder = new SafeSpannableStringBuilder("");
        if (attachments != null) {
            for (Attachment attachment : attachments) {
                if (attachment.getType() == 4) {
                    String text = AttachmentUtils.readTextFile(attachment.getUrl());
                    if (DebugLog.debugEnabled) {
                        DebugLog.e(TAG, "append text =" + text);
                    }
                    if (!TextUtils.isEmpty(text)) {
                        spannableStringBuilder.append(text);
                    }
                } else {
                    if (DebugLog.debugEnabled) {
                        DebugLog.e(TAG, "append image attachment: " + attachment.toString());
                    }
                    AttachmentImageSpan span = createAttachmentSpanByType(attachment.getType(),
                            attachment.getName(),
                            Uri.parse(attachment.getUrl()), -1);
                    if (span != null) {
                        int length = spannableStringBuilder.length();
                        spannableStringBuilder.insert(length, " ");

                        spannableStringBuilder.setSpan(span, length, length + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        messageEdit.setText(spannableStringBuilder);
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "initSpannableMessage assign spannable message text=" + messageEdit.getText());
        }
    }

    /**
     * Reloads the statuses of this screen's type into a new adapter, enables or disables editing
     * by whether any exist, and loads the selected one into the form. Returns true when at least
     * one status exists; onActivityResult finishes the screen after an import that leaves none.
     * Does nothing and returns false once the activity is finishing.
     */
    private boolean initStatuses() {
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "initStatuses _status_id " + statusId + " type=" + getStatusType());
        }
        if (isFinishing()) {
            return false;
        }
        ArrayList<Status> statuses = database.getStatusesTable().getStatuses(getStatusType());

        if (statuses == null || statuses.isEmpty()) {
            // With no statuses the name and message fields are cleared and disabled so nothing can
            // be saved.
            setEditEnabled(false);
        } else {
            setEditEnabled(true);
        }

        statusAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, statuses);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);
        initSelectedData();
        return !statuses.isEmpty();
    }

    /**
     * The responder adapter is built only when responders are supported and stays null otherwise;
     * onActivityResult rebuilds it for request 8.
     */
    private void initResponderAdapter() {
        if (Constants.isRespondersSupported(context)) {
            ArrayList<ResponderListItem> responders = database.getRespondersTable().getResponders();
            responderAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, responders);
            responderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
    }

    /**
     * SMS is the only channel with a hint when switched off; the others pass 0, which
     * ToggleHintListener treats as no hint.
     */
    protected void setupToggleDescriptions() {
        smsToggle.setOnClickListener(new ToggleHintListener(smsToggle,
                R.string.activate_sms_desc, R.string.deactivate_sms_desc));
        whatsappToggle.setOnClickListener(new ToggleHintListener(whatsappToggle,
                R.string.activate_whatsapp_desc, 0));
        whatsappBusinessToggle.setOnClickListener(new ToggleHintListener(whatsappBusinessToggle,
                R.string.activate_whatsapp_business_desc, 0));
        facebookToggle.setOnClickListener(new ToggleHintListener(facebookToggle,
                R.string.activate_facebook_desc, 0));
        googleVoiceToggle.setOnClickListener(new ToggleHintListener(googleVoiceToggle,
                R.string.activate_google_voice_desc, 0));
        hangoutsToggle.setOnClickListener(new ToggleHintListener(hangoutsToggle,
                R.string.activate_hangouts_desc, 0));
        instagramToggle.setOnClickListener(new ToggleHintListener(instagramToggle,
                R.string.activate_instagram_desc, 0));
        telegramToggle.setOnClickListener(new ToggleHintListener(telegramToggle,
                R.string.activate_telegram_desc, 0));
        linkedinToggle.setOnClickListener(new ToggleHintListener(linkedinToggle,
                R.string.activate_linkedin_desc, 0));
        viberToggle.setOnClickListener(new ToggleHintListener(viberToggle,
                R.string.activate_viber_desc, 0));
        skypeToggle.setOnClickListener(new ToggleHintListener(skypeToggle,
                R.string.activate_skype_desc, 0));
        lineToggle.setOnClickListener(new ToggleHintListener(lineToggle,
                R.string.activate_line_desc, 0));
        kakaoTalkToggle.setOnClickListener(new ToggleHintListener(kakaoTalkToggle,
                R.string.activate_kakao_talk_desc, 0));
        signalToggle.setOnClickListener(new ToggleHintListener(signalToggle,
                R.string.activate_signal_desc, 0));
        discordToggle.setOnClickListener(new ToggleHintListener(discordToggle,
                R.string.activate_discord_desc, 0));
    }


    /**
     * ToggleButton click listener.
     */
    protected class ToggleHintListener implements OnClickListener {
        /**
         * Shows a snackbar for the state the toggle has after the click: the active hint when
         * checked, the inactive one when not, and nothing when that resource id is 0.
         */
        private ToggleButton toggle;
        private int activeHintRes;
        private int inactiveHintRes;

        ToggleHintListener(ToggleButton toggle, int activeHintRes, int inactiveHintRes) {
            this.toggle = toggle;
            this.activeHintRes = activeHintRes;
            this.inactiveHintRes = inactiveHintRes;
        }

        @Override
        public void onClick(View view) {
            DebugLog.e(TAG, "ToggleButtonOnClickListener.onClick");
            if (toggle.isChecked() && activeHintRes > 0) {
                Snackbar.make(findViewById(android.R.id.content), activeHintRes,
                        Snackbar.LENGTH_LONG).show();
            } else if (!toggle.isChecked() && inactiveHintRes > 0) {
                Snackbar.make(findViewById(android.R.id.content), inactiveHintRes,
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sets up the screen in order: database and settings, onExtraInit when any channel is
     * unavailable, the layout, the intent extras, the view bindings, hiding of the Facebook or
     * Signal toggle, the subclass hook, visibility, data, listeners and responders. Saved state is
     * applied after the data so a restored edit overwrites what was loaded, and the add dialog
     * opens last when asked for or when no status exists. Returns true.
     */
    @Override
    protected boolean initContent(Bundle savedInstanceState) {
        DebugLog.e(TAG, "initialization");
        this.currentInstance = this;
        new Handler();
        settings = SettingsHandler.getInstance(this);
        database = AppDatabase.getInstance(this);
        active = true;

        // onExtraInit runs before setContentView, so it cannot use any view bound below.
        if (!allRespondersSupported()) {
            onExtraInit();
        }

        setContentView(R.layout.edit_status);
        initToolBarSimple(R.string.edit_status, true, false);

        Intent intent = getIntent();
        openAddDialog = intent.getBooleanExtra("open_add", false);
        // Without the extra statusId is -1, leaving the choice to getSelectedStatus or the add
        // dialog.
        statusId = intent.getIntExtra("status_id", -1);

        statusSpinner = findViewById(R.id.statuses);
        addStatusButton = findViewById(R.id.add_status);
        deleteStatusButton = findViewById(R.id.delete_status);
        nameEdit = findViewById(R.id.set_name);
        messageEdit = findViewById(R.id.assign_msg);
        saveButton = findViewById(R.id.btn_save);
        saveTimeButton = findViewById(R.id.btn_set_time);
        senderListLayout = findViewById(R.id.sender_list_data);

        senderTooltipIcon = findViewById(R.id.sender_tooltip);
        senderEditIcon = findViewById(R.id.sender_edit);
        senderCountView = findViewById(R.id.sender_count);

        addAttachmentButton = findViewById(R.id.add_attachment);
        addTagButton = findViewById(R.id.add_tag);
        importStatusesButton = findViewById(R.id.import_statuses);

        responderListLayout = findViewById(R.id.responder_list_data);
        personalizedLayout = findViewById(R.id.personalizedView);
        personalizedButton = findViewById(R.id.personalized);
        blockButton = findViewById(R.id.block);

        personalizedTooltipIcon = findViewById(R.id.personalized_tooltip);
        blockTooltipIcon = findViewById(R.id.block_tooltip);
        personalizedCountView = findViewById(R.id.personilized_count);
        blockCountView = findViewById(R.id.block_count);

        keywordsLayout = findViewById(R.id.keywords_layout);

        keywordTooltipIcon = findViewById(R.id.keyword_tooltip);
        keywordsEdit = findViewById(R.id.keywords);
        canBePartCheck = findViewById(R.id.can_be_part);
        keywordInSentenceTooltipIcon = findViewById(R.id.keyword_in_sentence_tooltip);

        includingSocialLayout = findViewById(R.id.including_social);
        findViewById(R.id.including_secondline);
        findViewById(R.id.including_secondline_txt);
        smsToggle = findViewById(R.id.sms_resp);
        facebookToggle = findViewById(R.id.facebook_resp);
        signalToggle = findViewById(R.id.signal_resp);
        whatsappToggle = findViewById(R.id.whatsapp_resp);
        whatsappBusinessToggle = findViewById(R.id.whatsapp_business_resp);
        googleVoiceToggle = findViewById(R.id.google_voice_resp);
        hangoutsToggle = findViewById(R.id.hangouts_resp);
        instagramToggle = findViewById(R.id.instagram_resp);
        telegramToggle = findViewById(R.id.telegram_resp);
        linkedinToggle = findViewById(R.id.linkedin_resp);
        viberToggle = findViewById(R.id.viber_resp);
        skypeToggle = findViewById(R.id.skype_resp);
        lineToggle = findViewById(R.id.line_resp);
        kakaoTalkToggle = findViewById(R.id.kakao_talk_resp);
        discordToggle = findViewById(R.id.discord_resp);

        defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this);
        facebookHidden = NotificationReceiver.facebookPackages.contains(defaultSmsPackage);
        signalHidden = NotificationReceiver.signalPackages.contains(defaultSmsPackage);
        facebookToggle.setVisibility(facebookHidden ? View.GONE : View.VISIBLE);
        signalToggle.setVisibility(signalHidden ? View.GONE : View.VISIBLE);

        final ScrollView scroller = findViewById(R.id.scrl);
        // Lets the message field scroll inside the ScrollView: while a finger is on the field the
        // parents are told not to intercept touches, and on ACTION_UP they may again. Returning
        // false leaves the event to the EditText itself.
        OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() == R.id.assign_msg) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        };
        messageEdit.setOnTouchListener(onTouchListener);

        if (needsExtraSetup()) {
            onAfterSetup();
        }

        updateVisibility();
        initData();

        setupTooltipListeners();
        setupClickListeners();

        initResponderAdapter();
        selectResponderInSpinner();

        // Applied after initData, so saved form text replaces the values just loaded from the
        // database.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        // Same condition as closeEmptyScreenIfNoStatus, so cancelling this dialog on an empty
        // screen finishes the activity.
        if (openAddDialog || (statusId < 0 && statusAdapter.isEmpty())) {
            showAddStatusDialog();
        }

        if (Constants.isRespondersSupported(context)) {
            configItems = database.getConfigTable().getItems(-1);
        }
        return true;
    }

    /**
     * Returns early unless responders are supported and the status has a positive responder id,
     * which also keeps findResponderPosition away from a null responderAdapter.
     */
    private void selectResponderInSpinner() {
        if (!Constants.isRespondersSupported(context) || currentStatus == null
                || currentStatus.getResponderId() <= 0) {
            return;
        }
        findResponderPosition(currentStatus.getResponderId());
    }

    /**
     * Returns RESULT_OK with the status id when a status is loaded and RESULT_CANCELED otherwise,
     * then finishes.
     */
    private void setStatusResultAndClose() {
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "setStatusResultAndClose");
        }
        Intent callbackIntent = new Intent();
        if (currentStatus != null) {
            callbackIntent.putExtra("status_id", currentStatus.getId());
            setResult(Activity.RESULT_OK, callbackIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, callbackIntent);
        }
        finish();
    }

    /**
     * Opens add status dialog.
     */
    private void showAddStatusDialog() {
        // Asks for a new status name. An empty name shows a warning whose OK reopens this dialog;
        // a name that isNameExists reports shows the duplicate warning; otherwise the status is
        // added with this screen's type and the list reloaded. Cancel, back and outside taps go to
        // closeEmptyScreenIfNoStatus, and the import button, when supported, opens the import
        // screen with request 9.
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.add_status, null);
        final EditText nameInput = dialogView.findViewById(R.id.new_status_name);
        nameInput.setHint(R.string.status_name);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add_status_title);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.btn_save, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = nameInput.getText().toString();
                int type = getStatusType();
                if (DebugLog.debugEnabled) {
                    DebugLog.e(TAG, "Enter new status: " + name);
                }
                if (TextUtils.isEmpty(name)) {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.warning);
                    builder.setMessage(R.string.edit_status_no_empty_name);
                    builder.setPositiveButton(R.string.btn_ok, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showAddStatusDialog();
                        }
                    });
                    builder.create().show();
                    return;
                }
                if (database.getStatusesTable().isNameExists(name)) {
                    showErrorDialog(5, R.string.warning, R.string.edit_status_duplicate_name);
                } else {
                    // statusId is set before initData so that getSelectedStatus selects and loads
                    // the new row.
                    statusId = (int) database.getStatusesTable().addStatus(name, type);
                    initData();
                    openAddDialog = false;
                }
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                closeEmptyScreenIfNoStatus();
            }
        });

        if (Constants.isImportSupported(context)) {
            builder.setNeutralButton(R.string.btn_import, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    openImportProfiles();
                }
            });
        }
        builder.setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (DebugLog.debugEnabled) {
                    DebugLog.e(TAG, "onCancel dialog");
                }
                closeEmptyScreenIfNoStatus();
            }
        });
        builder.create().show();
    }

    /**
     * Request 9 makes onActivityResult reload the statuses and finish when none exist afterwards.
     */
    protected void openImportProfiles() {
        startActivityForResult(new Intent(context, ImportCSVProfiles.class), 9);
    }

    /**
     * Opens the set-time screen for statusId and finishes this one; when no set-time class is
     * configured, or it cannot be started, the screen stays open.
     */
    protected void openSetTimeScreen() {
        Class<?> setTimeClass = CallsAutoresponderApplication.getSetTimeActivityClass(context);
        if (setTimeClass != null) {
            try {
                Intent intent = new Intent(context, setTimeClass);
                intent.putExtra("status_id", statusId);
                currentInstance.startActivity(intent);
                finish();
            } catch (ActivityNotFoundException e) {
                DebugLog.e(TAG, "openSetTimeScreen ActivityNotFoundException " + e.getMessage());
            }
        }
    }

    /**
     * The index of the chosen title is what insertTag passes to TagHelper.getTag.
     */
    private void showChooseTagsDialog() {
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "showChooseTagsDialog");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_tag_title);
        builder.setItems(TagHelper.getTagTitles(context),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        insertTag(which);
                    }
                });

        builder.setNegativeButton(R.string.btn_close,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Shown for a status reported active; its OK button only closes the dialog.
     */
    private void showCannotDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete_active_status);
        builder.setPositiveButton(R.string.btn_ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Asks before deleting, with the status name put in place of %s. OK deletes the status row and
     * its profile rows, sets statusId to -1 and reloads, after which getSelectedStatus picks the
     * status left if exactly one remains.
     */
    private void showDeleteConfirmDialog() {
        Status selectedStatus = getSelectedStatus();
        if (selectedStatus == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_title);
        builder.setMessage(getString(R.string.delete_status_message).replace("%s", selectedStatus.getName()));
        builder.setPositiveButton(R.string.btn_ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                database.getStatusesTable().deleteStatus(statusId);
                database.getProfilesTable().deleteByStatusId(statusId);
                statusId = -1;
                initData();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Refreshes the personalized list count, list type 2, and the block count for the current
     * statusId.
     */
    protected void refreshCounters() {
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "initListsCounters");
        }

        initListCounter(2, personalizedCountView);
        initBlockCounter();
    }

    /**
     * Request 5 adds the chosen attachment and is dropped without RESULT_OK; every other code runs
     * whatever the result. 7 reloads the status after the sender list, 8 rebuilds the responder
     * adapter, 9 reloads statuses after import and finishes when none are left, 6 only logs, and
     * any other code, such as 3 or 4 from the lists, refreshes the counters.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        }

        if (resultCode != Activity.RESULT_OK && requestCode == 5) {
            if (DebugLog.debugEnabled) {
                DebugLog.e(TAG, "No attachment return.");
            }
            return;
        }

        switch (requestCode) {
            case 5:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A missing ExtraType gives 0, which produces no span and so the attachment
                    // error snackbar.
                    int type = data.getIntExtra("ExtraType", 0);
                    String typeString = getAttachmentTypeName(type);
                    appHelper.logContentSelection("ui_action", "add_attachment", typeString);
                    Uri uri = data.getData();
                    String originalFilePath = AttachmentUtils.getFilePath(context, uri);
                    addAttachment(type, originalFilePath, uri);
                } else {
                    showSnackbar(R.string.toast_attachment_error);
                }
                break;
            case 6:
                if (DebugLog.debugEnabled) {
                    DebugLog.e(TAG, "Lists edited.");
                }
                break;
            case 7:
                Status status = getSelectedStatus();
                // The row is read again because the list screen may have changed it; the adapter
                // copy is kept when the read fails. Only currentStatus and the layout change, and
                // the form fields keep their current text.
                Status fresh = status == null ? null : database.getStatusesTable().getStatus(status.getId());
                if (fresh != null) {
                    status = fresh;
                }
                this.currentStatus = status;
                if (status != null) {
                    updateLayoutForType(currentStatus.getType());
                }
                break;
            case 8:
                initResponderAdapter();
                break;
            case 9:
                if (!initStatuses()) {
                    finish();
                }
                break;
            default:
                refreshCounters();
                break;
        }
    }

    /**
     * Label for the analytics event; an unknown type gives an empty label.
     */
    private String getAttachmentTypeName(int type) {
        switch (type) {
            case 1:
                return "VIDEO";
            case 3:
                return "MEDIA";
            case 2:
                return "IMAGE";
            default:
                return "";
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.warning);
        dialogBuilder.setMessage(R.string.leave_without_saving);
        // The button labelled cancel leaves without saving. The one labelled save runs a full save
        // that opens the set-time screen and closes this one when it is done.
        dialogBuilder.setPositiveButton(R.string.btn_cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialogBuilder.setNegativeButton(R.string.btn_save, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When validation fails saveData shows its warning and returns false, and the
                // screen stays open.
                saveData(true, true, true);
            }
        });

        dialogBuilder.create().show();
    }

    /**
     * Shows the list sections that fit a status type: 2 shows the sender list with its count, 1
     * shows the responder list and hides the personalized section on type 3 screens, and any other
     * type shows the responder list and hides the personalized section and button. The attachment
     * button follows the feature check.
     */
    private void updateLayoutForType(int responderType) {
        if (responderType == 2) {
            senderListLayout.setVisibility(View.VISIBLE);
            responderListLayout.setVisibility(View.GONE);
            initListCounter(3, senderCountView);
        } else if (responderType == 1) {
            if (getStatusType() == 3) {
                responderListLayout.setVisibility(View.VISIBLE);
                personalizedLayout.setVisibility(View.GONE);
            } else {
                responderListLayout.setVisibility(View.VISIBLE);
            }
            senderListLayout.setVisibility(View.GONE);
        } else {
            senderListLayout.setVisibility(View.GONE);
            responderListLayout.setVisibility(View.VISIBLE);
            personalizedLayout.setVisibility(View.GONE);
            personalizedButton.setVisibility(View.GONE);
        }

        if (Constants.isAttachmentsSupported(context)) {
            addAttachmentButton.setVisibility(View.VISIBLE);
        } else {
            addAttachmentButton.setVisibility(View.GONE);
        }
    }

    /**
     * Disabling clears the name, message and keywords; enabling changes no text. The keyword field
     * is cleared but its enabled state is not changed.
     */
    private void setEditEnabled(boolean enabled) {
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "-- setEditEnabled enable=" + enabled);
        }
        if (!enabled) {
            nameEdit.setText("");
            messageEdit.setText("");
            keywordsEdit.setText("");
        }
        nameEdit.setEnabled(enabled);
        messageEdit.setEnabled(enabled);
        saveButton.setEnabled(enabled);
    }

    /**
     * Checks in a fixed order and reports only the first failure: no channel on, empty name, empty
     * message, then empty keywords when keywords are supported. Example: no channel and no name
     * shows only the channel warning. Returns true when all pass.
     */
    protected boolean validateInput(String name, String messageText, String keywords,
                                    boolean atLeastOneRespOn) {
        if (!atLeastOneRespOn) {
            showErrorDialog(92,
                    R.string.warning,
                    R.string.edit_status_no_response_type);
            return false;
        } else if (TextUtils.isEmpty(name)) {
            showErrorDialog(4,
                    R.string.warning,
                    R.string.edit_status_no_empty_name);
            return false;
        } else if (TextUtils.isEmpty(messageText)) {
            AlertDialogFragment.Builder.newInstance(64,
                    R.string.warning,
                    R.string.set_status_empty_message, R.string.btn_close).
                    setListener(this).
                    show(getSupportFragmentManager(), "alertdialog");
            return false;
        } else if (Constants.isKeywordsSupported(context) && TextUtils.isEmpty(keywords)) {
            AlertDialogFragment.Builder.newInstance(72,
                    R.string.warning,
                    R.string.keywords_empty_message, R.string.btn_close).
                    setListener(this).
                    show(getSupportFragmentManager(), "alertdialog");
            return false;
        }

        return true;
    }

    /**
     * Dismisses a showing wait dialog and drops adapter, config and self references; with
     * currentInstance null a save still running will not try to close the screen.
     */
    @Override
    protected void onDestroy() {
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "onDestroy");
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        statusAdapter = null;
        responderAdapter = null;
        configItems = null;
        currentInstance = null;
        super.onDestroy();
    }

    /**
     * Switching status first saves the form into the status still loaded, with no dialog and no
     * closing, because saveData copies the form before initSelectedData overwrites it. The switch
     * goes ahead even when that save fails validation. Picking the status already shown returns at
     * once.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position,
                               long id) {
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "EditStatus.onItemSelected " + position + " " + id);
        }
        final Status status = statusAdapter.getItem(position);

        if (statusId == status.getId()) {
            return;
        }

        saveData(false, false, false);
        statusId = status.getId();
        initSelectedData();
        refreshCounters();
        selectResponderInSpinner();
    }

    /**
     * Sends a test for the current statusId through StatusHandlerUtils, passing callNumber.
     */
    protected void sendTestMessage() {
        StatusHandlerUtils.sendTest(false, context, statusId, callNumber);
    }

    protected void onSendTestDenied() {
        Snackbar.make(findViewById(android.R.id.content), R.string.send_test_denied,
                Snackbar.LENGTH_LONG).show();
    }

    /**
     * Returns true if all responders turned on.
     */
    private boolean allRespondersSupported() {
        // onExtraInit runs when any channel in this check is unavailable; SMS is not part of it.
        return Constants.isWhatsappAvailable(context) && Constants.isWhatsappBusinessAvailable(context)
                && Constants.isFacebookAvailable(context) && Constants.isGoogleVoiceAvailable(context)
                && Constants.isHangoutsAvailable(context)
                && Constants.isInstagramAvailable(context) && Constants.isTelegramAvailable(context)
                && Constants.isLinkedinAvailable(context)
                && Constants.isViberAvailable(context) && Constants.isSkypeAvailable(context)
                && Constants.isLineAvailable(context)
                && Constants.isKakaoTalkAvailable(context) && Constants.isSignalAvailable(context)
                && Constants.isDiscordAvailable(context);
    }

    protected void onExtraInit() {

    }

    /**
     * True when every result is granted, which includes an empty array.
     */
    @Override
    protected boolean isAllPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Code 15 opens the tag dialog when READ_CONTACTS was granted, code 17 opens the attachment
     * chooser when every requested permission was granted and shows a snackbar otherwise, and any
     * other code goes to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "onRequestPermissionsResult requestCode=" + requestCode);
        }
        switch (requestCode) {
            case 15:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showChooseTagsDialog();
                }
                break;
            case 17:
                if (isAllPermissionsGranted(grantResults)) {
                    openAttachmentsChooser();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), R.string.no_storage_permissions,
                            Snackbar.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    /**
     * Called when the add dialog is cancelled or dismissed; because openAddDialog is cleared only
     * after a successful add, a screen opened with open_add closes here even when other statuses
     * exist.
     */
    private void closeEmptyScreenIfNoStatus() {
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "closeEmptyEditStatusScreen openAddDialog=" + openAddDialog
                    + " _status_id=" + statusId);
        }
        // If no statuses created - just close the activity.
        if (openAddDialog || (statusId < 0 && statusAdapter.isEmpty())) {
            finish();
        }
    }

    /**
     * Puts the saved name, message, keywords and keyword checkbox back, then lets
     * restoreAttachments replace the plain message with one carrying its spans. It runs from
     * initContent and again from onRestoreInstanceState, which applies the same bundle a second
     * time.
     */
    protected void restoreState(Bundle savedInstanceState) {
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "restoreState");
        }
        String name = savedInstanceState.getString(STATE_SAVED_NAME);
        String message = savedInstanceState.getString(STATE_SAVED_MESSAGE);
        String keywords = savedInstanceState.getString(STATE_SAVED_KEYWORD);
        boolean keywordCanBePart = savedInstanceState.getBoolean(STATE_SAVED_KEYWORD_CAN_BE_PART);

        nameEdit.setText(name);
        messageEdit.setText(message);
        keywordsEdit.setText(keywords);
        canBePartCheck.setChecked(keywordCanBePart);

        restoreAttachments(savedInstanceState, message);
    }

    /**
     * Runs after initContent on recreation, so the bundle is applied again over anything loaded in
     * between.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "onRestoreInstanceState");
        }
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    /**
     * After a pause, with responders supported and a status loaded, channels that can no longer
     * work are switched off on currentStatus: the responder list when no responders exist, Twitter
     * when config item 4 has no username, Gmail when item 7 lacks a username or account name. Only
     * the in-memory status changes; nothing is written to the database here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "onResume");
        }
        if (!active) {
            if (Constants.isRespondersSupported(context)) {
                if (currentStatus != null) {
                    if (currentStatus.isResponderListEnabled()) {
                        if (responderAdapter.isEmpty()) {
                            currentStatus.setResponderListEnabled(false);
                        }
                    }
                    if (Constants.isRespondersSupported(context)) {
                        configItems = database.getConfigTable().getItems(-1);
                    }

                    if (currentStatus.isTwitterEnabled()) {
                        String twitterUsername = StatusFieldReader.getUsername(configItems, 4);
                        if (TextUtils.isEmpty(twitterUsername)) {
                            currentStatus.setTwitterEnabled(false);
                        }
                    }

                    if (currentStatus.isGmailEnabled()) {
                        String gmailUsername = StatusFieldReader.getUsername(configItems, 7);
                        String gmailAccountName = StatusFieldReader.getAccountName(configItems, 7);
                        if (TextUtils.isEmpty(gmailUsername) || TextUtils.isEmpty(gmailAccountName)) {
                            currentStatus.setGmailEnabled(false);
                        }
                    }
                }
            }
        }

    }

    /**
     * Marks the activity paused so the next onResume runs its checks.
     */
    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    /**
     * Saves the form's plain strings and the keyword checkbox, then the message's attachment spans
     * with their offsets through saveAttachmentsToBundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "onSaveInstanceState");
        }
        super.onSaveInstanceState(outState);
        String name = nameEdit.getText().toString();
        String message = messageEdit.getText().toString();
        String keywords = keywordsEdit.getText().toString();
        boolean canBePart = canBePartCheck.isChecked();
        SafeSpannableStringBuilder spannableStringBuilder =
                new SafeSpannableStringBuilder(messageEdit.getEditableText());
        outState.putString(STATE_SAVED_NAME, name);
        outState.putString(STATE_SAVED_MESSAGE, message);
        outState.putString(STATE_SAVED_KEYWORD, keywords);
        outState.putBoolean(STATE_SAVED_KEYWORD_CAN_BE_PART, canBePart);
        saveAttachmentsToBundle(outState, spannableStringBuilder);
    }

    /**
     * Stores the span count, then for each span its start, end and the span itself as a Parcelable
     * under keys ending in its index. Example: two spans store count 2 and keys ending in 0 and 1.
     * Text without spans stores a count of 0.
     */
    private void saveAttachmentsToBundle(Bundle outState, SpannableStringBuilder spannableText) {
        if (spannableText == null) {
            return;
        }
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "save spannableText=" + spannableText.toString()
                    + " length " + spannableText.length());
        }

        AttachmentImageSpan[] spans = spannableText.getSpans(0, spannableText.length(), AttachmentImageSpan.class);
        if (spans != null && spans.length != 0) {
            outState.putInt(STATE_SAVED_ATT_LENGTH, spans.length);
            int index = 0;
            for (AttachmentImageSpan span : spans) {
                if (DebugLog.debugEnabled) {
                    DebugLog.e(TAG, "next span " + span);
                }
                if (span != null) {
                    int spanStart = spannableText.getSpanStart(span);
                    int spanEnd = spannableText.getSpanEnd(span);
                    outState.putInt(STATE_SAVED_ATT_SPAN_START + index, spanStart);
                    outState.putInt(STATE_SAVED_ATT_SPAN_END + index, spanEnd);
                    outState.putParcelable(STATE_SAVED_ATTACHMENT + index,
                            span);
                    if (DebugLog.debugEnabled) {
                        DebugLog.e(TAG, "saveAttachmentsToBundle spanStart=" + spanStart
                                + " spanEnd=" + spanEnd + " span=" + span);
                    }
                    index++;
                }
            }
        } else {
            if (DebugLog.debugEnabled) {
                DebugLog.e(TAG, "Span list is empty");
            }
            outState.putInt(STATE_SAVED_ATT_LENGTH, 0);
        }
    }

    /**
     * Puts the saved spans back onto the plain message at their stored offsets. The offsets still
     * fit because the plain message is the same characters the spans were measured in. A count of
     * 0, or none stored, leaves the plain text restoreState set.
     */
    private void restoreAttachments(Bundle savedInstanceState, String message) {
        int length = savedInstanceState.getInt(STATE_SAVED_ATT_LENGTH);
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "restoreAttachments attCount=" + length);
        }
        if (length <= 0) {
            return;
        }
        SpannableStringBuilder spannableStringBuilder = new SafeSpannableStringBuilder(message);
        for (int index = 0; index < length; index++) {
            int spanStart = savedInstanceState.getInt(STATE_SAVED_ATT_SPAN_START + index);
            int spanEnd = savedInstanceState.getInt(STATE_SAVED_ATT_SPAN_END + index);
            spannableStringBuilder.setSpan(
                    (AttachmentImageSpan) savedInstanceState.getParcelable(STATE_SAVED_ATTACHMENT + index),
                    spanStart,
                    spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        messageEdit.setText(spannableStringBuilder);
        messageEdit.invalidate();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Loads statuses first, because refreshCounters reads the statusId that getSelectedStatus may
     * set during that load.
     */
    private void initData() {
        if (DebugLog.debugEnabled) {
            DebugLog.e(TAG, "initData ");
        }
        initStatuses();
        refreshCounters();
    }

    /**
     * Sets which parts show for this screen type and feature set. Taken together the keyword
     * section ends visible for type 3 and hidden for types 1 and 2; any other type keeps the
     * layout default when responders are supported and is hidden otherwise. initSelectedData later
     * hides it again unless the loaded status is type 3.
     */
    protected void updateVisibility() {
        DebugLog.e(TAG, "setVisibility");

        if (getStatusType() == 2) {
            keywordsLayout.setVisibility(View.GONE);
        } else if (getStatusType() == 1
                && (!Constants.isKeywordsSupported(context) || getStatusType() != 3)) {
            keywordsLayout.setVisibility(View.GONE);
        }

        if (Constants.isRespondersSupported(context) || getStatusType() == 3) {
            if (getStatusType() == 2) {
                keywordsLayout.setVisibility(View.GONE);
            } else if (getStatusType() == 1) {
                keywordsLayout.setVisibility(View.GONE);
            } else if (getStatusType() == 3) {
                keywordsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            keywordsLayout.setVisibility(View.GONE);
        }

        if (Constants.isTagsSupported(context)) {
            addTagButton.setVisibility(View.VISIBLE);
        } else {
            addTagButton.setVisibility(View.GONE);
        }
        if (Constants.isAttachmentsSupported(context)) {
            addAttachmentButton.setVisibility(View.VISIBLE);
        } else if (addAttachmentButton != null) {
            addAttachmentButton.setVisibility(View.GONE);
        }

        if (!Constants.isAddDeleteSupported(context)) {
            View addDeleteView = findViewById(R.id.add_delete_view);
            if (addDeleteView != null) {
                addDeleteView.setVisibility(View.GONE);
            }
        }

        includingSocialLayout.setVisibility(View.VISIBLE);
        smsToggle.setVisibility(Constants.isSmsAvailable(context) ? View.VISIBLE : View.GONE);
        // Selected state marks a channel as available, separate from checked, which marks it as
        // enabled for the status; a hidden toggle is left unmarked.
        if (!facebookHidden) {
            facebookToggle.setSelected(Constants.isFacebookAvailable(context));
        }
        if (!signalHidden) {
            signalToggle.setSelected(Constants.isSignalAvailable(context));
        }
        whatsappToggle.setSelected(Constants.isWhatsappAvailable(context));
        whatsappBusinessToggle.setSelected(Constants.isWhatsappBusinessAvailable(context));
        googleVoiceToggle.setSelected(Constants.isGoogleVoiceAvailable(context));
        hangoutsToggle.setSelected(Constants.isHangoutsAvailable(context));
        instagramToggle.setSelected(Constants.isInstagramAvailable(context));
        telegramToggle.setSelected(Constants.isTelegramAvailable(context));
        linkedinToggle.setSelected(Constants.isLinkedinAvailable(context));
        viberToggle.setSelected(Constants.isViberAvailable(context));
        skypeToggle.setSelected(Constants.isSkypeAvailable(context));
        lineToggle.setSelected(Constants.isLineAvailable(context));
        kakaoTalkToggle.setSelected(Constants.isKakaoTalkAvailable(context));
        discordToggle.setSelected(Constants.isDiscordAvailable(context));

        // Click hints are attached here, after the toggles are bound in initContent.
        setupToggleDescriptions();

        if (importStatusesButton != null) {
            importStatusesButton.setVisibility(Constants.isImportSupported(context) ? View.VISIBLE : View.GONE);
        }
    }
}
