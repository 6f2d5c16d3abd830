/*
 * Runs a six-step check of the autoresponder's setup on one screen and offers guided fixes for
 * steps that fail. The action button starts a chain in which each step posts a delayed check
 * through the shared Handler and records its outcome in stepResults. Depending on processState,
 * each check then starts the next step or hands control back to runFixFromStep. The last step
 * sends a test message and waits up to 40 seconds in WaitTestSmsTask for the static notify methods
 * to report it. When the chain ends, finishDiagnostic shows the report and fix buttons if any step
 * failed. Fix mode walks the steps again and shows a dialog for the first failed one; that
 * dialog's re-check resumes the walk from the next step.
 */
package com.zalneren.callsautoresponder.screen;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalneren.keywordmarketingautoresponder.R;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.db.AppDatabase;
import com.zalneren.callsautoresponder.ui.ProgressCheckButton;
import logging.DebugLog;
import app.ui.Constants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Diagnostic extends BaseActivity {
    /**
     * Titles indexed by step, 0 to 5. DiagnosticReport copies the titles of failed steps into its
     * message, so this order must match the step indices used throughout.
     */
    public static final String[] stepTitles = {
            "Step 1 : permissions",
            "Step 2 : Write settings permission or Do Not Disterb permission",
            "Step 3 : White list",
            "Step 4 : Unrestricted Data Usage",
            "Step 5 : Applications with stop permissions",
            "Step 6 : Send test sms"};

    /**
     * Decides where each step's runnable goes next. RUNNING chains to the following step, FIXING
     * returns to runFixFromStep, and IDLE stops the chain after the current check.
     */
    private int processState = PROCESS_STATE_IDLE;
    private static final int PROCESS_STATE_IDLE = 100;
    private static final int PROCESS_STATE_RUNNING = 200;
    private static final int PROCESS_STATE_FIXING = 300;

    /**
     * Comma-separated labels of the apps found by step 5, placed inside that step's message.
     */
    private String failedAppNames = new String();

    private boolean reportRequested;

    private ScrollView scrollView;

    /**
     * The per-step arrays are all indexed 0 to 5 and filled by bindStepViews in initContent; title
     * "Step N" is index N-1.
     */
    private LinearLayout[] stepLayouts = new LinearLayout[6];
    private ProgressCheckButton[] stepButtons = new ProgressCheckButton[6];
    private TextView[] stepErrorViews = new TextView[6];

    /**
     * True only for a step that passed with result 1. Error (2) and info (3) results both leave it
     * false, so they count as failures for hasFailedStep and the report. resetSteps does not clear
     * it, which is what lets fix mode skip steps that passed earlier.
     */
    private boolean[] stepResults = new boolean[6];

    private Button actionButton;
    private Button reportButton;
    private Button fixButton;

    /**
     * Set in initContent and cleared in onDestroy, so the static notify methods reach only the
     * open screen.
     */
    private static Diagnostic instance;
    private static final String TAG = "Diagnostic";

    /**
     * Created in initContent on the main thread. Every step check runs as a delayed post on it, so
     * the stop button can drop all pending checks with one call.
     */
    private Handler handler;

    private AppDatabase db;

    /**
     * The runtime permissions the app's profiles need (step 1).
     */
    private static final String[] BASE_PERMISSIONS = Build.VERSION.SDK_INT >= 33
            ? new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS}
            : new String[]{Manifest.permission.READ_CONTACTS};

    private String testPhoneNumber;

    /**
     * Non-null once a test message has been handed off. notifyTestMessageReceived uses this to
     * ignore arrivals when no test was sent.
     */
    private WaitTestSmsTask waitTestSmsTask;
    // 0 and 1: still waiting, 2: test message received, 3: timeout or sending failed
    private int smsState = 0;

    protected int getSmsState() {
        return smsState;
    }

    /**
     * Empties the database's diagnostic table before a fresh run. It is only called from the
     * action button, not in fix mode.
     */
    private void startDiagnosticProcess() {
        DebugLog.e(TAG, "onStartDiagnosticProcess");
        AppDatabase.getInstance(this)
                .getDiagnosticTable().clear();

        DebugLog.e(TAG, "start Diagnostic Process");
    }

    /**
     * Acts only while still waiting (state 0 or 1), so a late arrival after a timeout cannot turn
     * step 6 into a success.
     */
    private void onTestMessageReceived() {
        DebugLog.debug(TAG, "onTestMessageReseived");
        if (smsState <= 1) {
            // Only sets the task's flag instead of cancelling it. The sleep runs out and
            // onPostExecute then returns without touching the result.
            waitTestSmsTask.markCanceled();
            smsState = 2;
            finishStep6();
        }
    }

    /**
     * An app that only sends has no incoming message to wait for, so the send confirmation alone
     * counts as the test passing.
     */
    private void onTestMessageSent() {
        boolean needReceiveSms = Constants.isResponderApp(context) ||
                Constants.isKeywordApp(context);
        DebugLog.debug(TAG, "onTestMessageSent needReceiveSms=" + needReceiveSms);
        if (!needReceiveSms) {
            onTestMessageReceived();
        }
    }

    /**
     * Sleeps 40 seconds off the main thread as the test message timeout. Whichever comes first,
     * the arrival through onTestMessageReceived or the end of the sleep, decides step 6. It holds
     * the screen weakly so a pending wait does not keep a closed activity alive.
     */
    private static class WaitTestSmsTask extends AsyncTask<Void, Void, Void> {
        public void markCanceled() {
            canceled = true;
        }

        private boolean canceled = false;

        WeakReference<Diagnostic> activityRef;

        WaitTestSmsTask(Diagnostic context) {
            this.activityRef = new WeakReference<Diagnostic>(context);
        }

        private void stopWaiting(Diagnostic activity) {
            DebugLog.debug(TAG, "stopWait ");
            activity.stopWait();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DebugLog.debug(TAG, "Wait test sms ....");
            // cancel(true) from the stop button or onDestroy interrupts this sleep. stopWait then
            // ends step 6 as failed, unless the activity is finishing, as it is during onDestroy.
            try {
                Thread.sleep(40000);
            } catch (InterruptedException e) {
                DebugLog.e(TAG, "Wait interrapted.");
                Diagnostic activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    stopWaiting(activity);
                }
            }
            DebugLog.debug(TAG, "Stop wait test sms");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            DebugLog.debug(TAG, "onPostExecute");
            // Runs on the main thread after the full 40 seconds. A state of 2 or 3 means step 6
            // was already decided, so only a still-waiting state becomes a timeout.
            if (canceled) {
                DebugLog.debug(TAG, "Task canceled. Return.");
                return;
            }
            Diagnostic activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (activity.getSmsState() <= 1) {
                stopWaiting(activity);
            }
        }
    }

    /**
     * Scrolls so the bottom of the content lines up with the bottom of the view. The 100 ms delay
     * lets newly shown views be laid out first. For example, a content bottom of 2000 with scrollY
     * 500 and height 1200 gives a delta of 2000 - 1700 = 300 pixels down; a negative delta scrolls
     * up.
     */
    private void scrollToBottom() {
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        int bottom = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() + scrollView.getPaddingBottom();
                        int sy = scrollView.getScrollY();
                        int sh = scrollView.getHeight();
                        int delta = bottom - (sy + sh);

                        scrollView.smoothScrollBy(0, delta);
                    }
                },
                100);
    }

    /**
     * Step 2's check is fixed at true, so step 2 is marked a success whenever it runs.
     * checkRequiredPermission is only consulted by the step 2 fix dialog.
     */
    private boolean checkWriteSettings() {
        return true;
    }

    /**
     * Returns false only for an empty number, which the dialog turns into a failed step 6.
     * Otherwise it looks up the hidden diagnostic status by its name, sends that status's message
     * to the number and starts the 40-second wait. The outcome then arrives through the notify
     * methods or the task.
     */
    private boolean sendTestSms() {
        if (TextUtils.isEmpty(testPhoneNumber)) {
            return false;
        }
        String name = getResources().getString(R.string.diagnostic_hidden_status_name);
        long statusId = db.getStatusesTable().getStatusId(name);
        StatusHandlerUtils.sendMessage(false, context, (int) statusId, testPhoneNumber);
        waitTestSmsTask = new WaitTestSmsTask(this);
        DebugLog.e(TAG, "sendTest waitTestSmsAsyncTask=" + waitTestSmsTask);
        waitTestSmsTask.execute(new Void[0]);
        DebugLog.e(TAG, "sendTest end");
        return true;
    }

    // Maps a step result (1 success, 2 error, 3 info) to a ProgressCheckButton state
    private int toProgressState(int result) {
        // For example, the info result 3 that step 5 reports for found apps becomes button state
        // 4; any other value gives 0. State 1 is set separately by showNextStep when a step
        // appears.
        switch (result) {
            case 1:
                return 2;

            case 2:
                return 3;

            case 3:
                return 4;

            default:
                return 0;
        }
    }

    /**
     * Updates the step's button, records pass or fail, and shows the error text only for result 2.
     * Callers with an info result make the error view visible themselves, as step 5 does.
     */
    private void setStepResult(int stepInd, int stepResult) {
        DebugLog.debug(TAG, "setStepFinishedUi stepIndex=" + stepInd + " stepResult=" + stepResult);

        int state = toProgressState(stepResult);
        stepButtons[stepInd].setState(state);
        boolean stepFinished = stepResult == 1;
        stepResults[stepInd] = stepFinished;
        if (stepResult == 2) {
            stepErrorViews[stepInd].setVisibility(View.VISIBLE);
        }

        scrollToBottom();
    }

    private void setStepFinished(int stepInd, boolean success) {
        int status = success ?
                1 :
                2;
        setStepResult(stepInd, status);
    }

    private void fadeInView(View view) {
        DebugLog.debug(TAG, "setStepVisibility");
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0.0f);
        view.animate()
                .setDuration(800)
                .alpha(1.0f);
    }

    /**
     * The work run when the user confirms a fix dialog. Each implementation re-runs a step check,
     * which then continues the fix walk.
     */
    abstract protected class FixStepAction {
        abstract protected void execute();
    }

    /**
     * The dialog can't be dismissed with back or an outside touch and has only the OK button, so
     * the fix walk continues only through the action.
     */
    private void showFixDialog(int stepInd, int resId, final FixStepAction action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.fix_desc_title);
        builder.setMessage(resId);

        builder.setCancelable(false);

        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                action.execute();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.setCanceledOnTouchOutside(false);

        alert11.show();
    }

    /**
     * Fades in the step's layout and puts its button in state 1; a step excluded by shouldRunStep
     * stays hidden.
     */
    private void showNextStep(int stepInd) {
        if (shouldRunStep(stepInd)) {
            DebugLog.debug(TAG, "showNextStep stepInd=" + stepInd);

            if (stepInd == 1) {
                // Variant 11 checks Do Not Disturb access for step 2, so its description text is
                // swapped to match.
                if (CallsAutoresponderApplication.getVariant() == 11) {
                    TextView textView = (TextView) findViewById(R.id.step_2_desc);
                    textView.setText(R.string.diagnostic_step2_description_donotdisterb);
                }
            }
            fadeInView(stepLayouts[stepInd]);
            stepButtons[stepInd].setState(1);

            scrollToBottom();
        } else {
            DebugLog.debug(TAG, "Ignore step 2 for keyword and sender apps");
        }
    }

    /**
     * Hides all six steps and resets the test message state, but keeps stepResults.
     */
    private void resetSteps() {
        for (int index = 0; index < 6; index++) {
            hideStep(index);
        }

        smsState = 0;
    }

    /**
     * Starts fix mode from the first step. Steps that passed before are only shown again as
     * passed, because their results survive resetSteps.
     */
    private void startFixProcess() {
        DebugLog.debug(TAG, "startFixProcess");
        processState = PROCESS_STATE_FIXING;
        resetSteps();
        runFixFromStep(0);
    }

    private void runStep1() {
        showNextStep(0);
        // Each step waits 1.2 s before checking so that its fade-in is seen.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.debug(TAG, "Start step 1 : All Based permissions");

                        boolean success = hasBasePermissions();
                        setStepFinished(0, success);
                        // In fix mode the walk moves on to index 1 whether or not this re-check
                        // passed.
                        if (processState == PROCESS_STATE_RUNNING) {
                            runStep2();
                        } else if (processState == PROCESS_STATE_FIXING) {
                            runFixFromStep(1);
                        }
                    }
                },
                1200);
    }

    private void runStep2() {
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.debug(TAG, "Start step 2 : Write settings or DoNotDisterb Permissions (For Vibration On/Off)");
                        // A step skipped by shouldRunStep is recorded as passed, so it neither
                        // shows as failed nor brings up a fix dialog.
                        if (shouldRunStep(1)) {
                            showNextStep(1);

                            boolean success = checkWriteSettings();
                            setStepFinished(1, success);
                        } else {
                            stepResults[1] = true;
                        }
                        if (processState == PROCESS_STATE_RUNNING) {
                            runStep3();
                        } else if (processState == PROCESS_STATE_FIXING) {
                            runFixFromStep(2);
                        }
                    }
                },
                1200);
    }

    /**
     * Step 3: the app is on the battery optimization white list (there is none before API 23).
     */
    private void runStep3() {
        showNextStep(2);
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.debug(TAG, "Start step 3 : White list");
                        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                        boolean success = Build.VERSION.SDK_INT < 23
                                || powerManager.isIgnoringBatteryOptimizations(getPackageName());
                        setStepFinished(2, success);
                        if (processState == PROCESS_STATE_RUNNING) {
                            runStep4();
                        } else if (processState == PROCESS_STATE_FIXING) {
                            runFixFromStep(3);
                        }
                    }
                },
                1200);
    }

    /**
     * Step 4: background data is not restricted for the app (no such setting before API 24).
     */
    private void runStep4() {
        showNextStep(3);
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.debug(TAG, "Start step 4 : Unrestricted Data Usage");
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        boolean success = Build.VERSION.SDK_INT < 24
                                || connectivityManager.getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
                        setStepFinished(3, success);
                        if (processState == PROCESS_STATE_RUNNING) {
                            runStep5();
                        } else if (processState == PROCESS_STATE_FIXING) {
                            runFixFromStep(4);
                        }
                    }
                },
                1200);
    }

    private void runStep5() {
        showNextStep(4);
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.debug(TAG, "Start step 5 : Looking for application with stop permission");
                        // Any app found is reported as an info result (3), which still counts as a
                        // failure for the report and fix buttons. The %s in the message is
                        // replaced by the joined labels.
                        List<PackageInfo> withKillPermissions = findAppsWithKillPermission();
                        if (!withKillPermissions.isEmpty()) {
                            failedAppNames = joinAppNames(withKillPermissions);
                            String msg = getResources().getString(R.string.diagnostic_has_application_with_stop_permissions).replace("%s", failedAppNames);
                            stepErrorViews[4].setText(msg);
                            stepErrorViews[4].setTextColor(Color.BLACK);
                            stepErrorViews[4].setVisibility(View.VISIBLE);
                            setStepResult(4, 3);
                        } else {
                            setStepResult(4, 1);
                        }

                        if (processState == PROCESS_STATE_RUNNING) {
                            runStep6();
                        } else if (processState == PROCESS_STATE_FIXING) {
                            runFixFromStep(5);
                        }
                    }
                },
                1200);
    }

    /**
     * Only step index 1 is conditional: it runs for responder apps that are not also keyword apps.
     * Every other step always runs.
     */
    private boolean shouldRunStep(int stepInd) {
        if (stepInd == 1)
            return !Constants.isKeywordApp(context)
                    && Constants.isResponderApp(context);
        return true;
    }

    private void runStep6() {
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.debug(TAG, "Start step 6 : Send test and receive sms");

                        showNextStep(5);

                        scrollToBottom();

                        // Apps that receive messages also need read access, because they must see
                        // the test message come back; send-only apps need just the send
                        // permission. Without these permissions the step fails and the diagnostic
                        // ends without asking for a number.
                        boolean needReceiveSms = Constants.isResponderApp(context) ||
                                Constants.isKeywordApp(context);
                        boolean hasSendSms = ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
                        boolean hasReadSms = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
                        boolean hasPermissions = needReceiveSms ?
                                (hasSendSms && hasReadSms) :
                                hasSendSms;

                        DebugLog.debug(TAG, "hasSmsPermission=" + hasPermissions);
                        if (hasPermissions) {
                            showTestNumberDialog();
                        } else {
                            stepErrorViews[5].setText(R.string.diagnostic_test_sms_missing_permission);
                            setStepResult(5, 2);
                            finishDiagnostic();
                        }
                    }
                },
                1200);
    }

    /**
     * May be called from the task's background thread, so the state change and step result are
     * posted to the main thread. State 3 makes finishStep6 record a failure.
     */
    private void stopWait() {
        DebugLog.debug(TAG, "stopWait ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSmsState(3);
                finishStep6();
            }
        });
    }

    /**
     * True when the stored permission record is set and the base permissions are granted; with request the
     * missing ones are asked for (request code 10: BaseActivity answers with onPermissionsGranted or
     * showPermissionDeniedDialog).
     */
    private boolean checkAllPermissions(boolean hasPermission, boolean request) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : BASE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (request && !missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 10);
        }
        // hasPermission is the caller's stored record, and both conditions must hold. For example,
        // on API 33 with READ_CONTACTS granted but POST_NOTIFICATIONS denied, the result is false.
        return hasPermission && missing.isEmpty();
    }

    /**
     * Step 2's access: Do Not Disturb access for variant 11, write-settings access otherwise.
     */
    private boolean checkRequiredPermission(boolean request) {
        if (CallsAutoresponderApplication.getVariant() == 11) {
            return ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted();
        }
        return Settings.System.canWrite(this);
    }

    private void openDoNotDisturbSettings() {
        // Request codes 13 and 14 bring the user back to onActivityResult, which re-runs step 2's
        // check.
        startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), 13);
    }

    private void openWriteSettings() {
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + getPackageName())), 14);
    }

    /**
     * Step 1 passes only when the database's permission entry 1 is set and every base permission
     * is granted; this check never prompts.
     */
    private boolean hasBasePermissions() {
        return checkAllPermissions(db.getPermissions().hasPermission(1), false);
    }

    private void hideStep(int stepInd) {
        stepLayouts[stepInd].setVisibility(View.GONE);
        stepErrorViews[stepInd].setVisibility(View.GONE);
    }

    /**
     * Step 6 passes only when the test message arrived (state 2). This method always ends the
     * diagnostic, in normal and fix mode alike.
     */
    private void finishStep6() {
        DebugLog.e(TAG, "endStep6");

        setStepFinished(5, smsState == 2);

        scrollToBottom();

        finishDiagnostic();
    }

    /**
     * Walks from startStepInd and shows each step again. Passed steps are marked again; the first
     * failed one gets its fix dialog, and this call ends there. That dialog's action re-runs the
     * step, whose FIXING branch calls back here with the next index, so the walk resumes where it
     * stopped. The 200 ms sleep runs on the main thread between steps.
     */
    private void runFixFromStep(int startStepInd) {
        DebugLog.debug(TAG, "fixProcess startStep=" + startStepInd);

        for (int stepInd = startStepInd; stepInd < 6; stepInd++) {
            showNextStep(stepInd);

            Thread.yield();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }

            if (stepResults[stepInd]) {
                setStepFinished(stepInd, true);
            } else {

                if (stepInd == 0) {
                    fixStep1();
                } else if (stepInd == 1) {
                    fixStep2();
                } else if (stepInd == 2) {
                    fixStep3();
                } else if (stepInd == 3) {
                    fixStep4();
                } else if (stepInd == 4) {
                    fixStep5();
                } else if (stepInd == 5) {
                    fixStep6();
                }

                return;
            }
        }
        // Reached only when every remaining step has passed.
        finishDiagnostic();
    }

    /**
     * Requests any missing base permissions, and BaseActivity's callback then re-runs step 1. When
     * nothing is missing, no request is made and step 1 is re-run directly, so the check runs once
     * either way.
     */
    private void fixStep1() {
        DebugLog.debug(TAG, "fixStep1");
        showFixDialog(0, R.string.fix_desc_text_1, new FixStepAction() {
            @Override
            protected void execute() {
                boolean hasAllPermission = AppDatabase.getInstance(context)
                        .getPermissions().hasPermission(1);
                // The permission request is made inside the log call's argument, so it happens
                // whether or not the log is written.
                DebugLog.debug(TAG, "fixStep1 hasAllPermissions=" + checkAllPermissions(hasAllPermission, true));
                if (checkAllPermissions(true, false)) {
                    runStep1();
                }
            }
        });
    }

    /**
     * A skipped step 2 goes straight to the re-check, which records it as passed. Otherwise the
     * dialog text and settings screen depend on the variant: 11 opens Do Not Disturb access and 12
     * opens the write-settings screen. If access is already granted, step 2 is re-run at once.
     */
    private void fixStep2() {
        DebugLog.debug(TAG, "fixStep2");

        if (shouldRunStep(1)) {
            showFixDialog(1, CallsAutoresponderApplication.getVariant() == 11 ?
                            R.string.fix_desc_text_2_donotdisterb :
                            R.string.fix_desc_text_2_writeaccess,
                    new FixStepAction() {
                        @Override
                        protected void execute() {
                            boolean hasPermission = checkRequiredPermission(false);
                            if (!hasPermission) {
                                if (CallsAutoresponderApplication.getVariant() == 11) {
                                    openDoNotDisturbSettings();
                                } else if (CallsAutoresponderApplication.getVariant() == 12) {
                                    openWriteSettings();
                                }
                            } else {
                                runStep2();
                            }
                        }
                    });
        } else {
            runStep2();
        }

    }

    /**
     * Steps 3 to 5 have no direct action: their dialog only explains what to change, and OK
     * re-runs the check.
     */
    private void fixStep3() {
        DebugLog.debug(TAG, "fixStep3");
        showFixDialog(2, R.string.fix_desc_text_3, new FixStepAction() {
            @Override
            protected void execute() {
                runStep3();
            }
        });
    }

    private void fixStep4() {
        DebugLog.debug(TAG, "fixStep4");
        showFixDialog(3, R.string.fix_desc_text_4, new FixStepAction() {
            @Override
            protected void execute() {
                runStep4();
            }
        });
    }

    private void fixStep5() {
        DebugLog.debug(TAG, "fixStep5");
        showFixDialog(4, R.string.fix_desc_text_5, new FixStepAction() {
            @Override
            protected void execute() {
                runStep5();
            }
        });
    }

    /**
     * Re-running step 6 asks again for a test number; the diagnostic ends when that test
     * completes.
     */
    private void fixStep6() {
        DebugLog.debug(TAG, "fixStep6");
        showFixDialog(5, R.string.fix_desc_text_6, new FixStepAction() {
            @Override
            protected void execute() {
                runStep6();
            }
        });
    }

    /**
     * Hands the six pass/fail results to DiagnosticReport as result_step_N extras. Request code
     * 10001 makes onActivityResult close this screen when the report returns.
     */
    private class ReportButtonListener implements Button.OnClickListener {
        @Override
        public void onClick(View view) {
            DebugLog.debug(TAG, "ReportButtonListener.onClick");

            reportRequested = true;

            Intent intent = new Intent(context, DiagnosticReport.class);
            for (int stepInd = 0; stepInd < 6; stepInd++) {
                intent.putExtra("result_step_" + stepInd, stepResults[stepInd]);
            }
            startActivityForResult(intent, 10001);
        }
    }


    private class FixButtonListener implements Button.OnClickListener {
        @Override
        public void onClick(View view) {
            DebugLog.debug(TAG, "FixButtonListener.onClick");
            startFixProcess();
        }
    }

    /**
     * Toggles between stopping and starting. Stopping cancels the wait task, drops every pending
     * step post and goes idle. Starting clears the views and runs the chain from step 1.
     */
    private class ActiveButtonListener implements Button.OnClickListener {
        @Override
        public void onClick(View view) {
            DebugLog.debug(TAG, "ActiveButtonListener.onClick processState=" + processState + " waitTestSmsAsyncTask=" + waitTestSmsTask);

            if (processState == PROCESS_STATE_RUNNING) {
                if (waitTestSmsTask != null) {
                    // Interrupting the wait ends step 6 as failed through stopWait, because the
                    // activity is still alive here.
                    waitTestSmsTask.cancel(true);
                }

                processState = PROCESS_STATE_IDLE;
                handler.removeCallbacksAndMessages(null);
                actionButton.setText(R.string.btn_check_again);
            } else {
                resetSteps();

                actionButton.setText(R.string.btn_stop);

                processState = PROCESS_STATE_RUNNING;
                startDiagnosticProcess();
                runStep1();
            }
        }
    }

    /**
     * Joins application labels with commas; for example, two apps labelled A and B give "A,B". The
     * list must be non-empty, because the final substring drops the trailing comma; runStep5 calls
     * this only when apps were found.
     */
    private String joinAppNames(List<PackageInfo> withKillPermission) {
        StringBuffer dest = new StringBuffer();
        for (PackageInfo pi : withKillPermission) {
            String niceName = pi.applicationInfo.loadLabel(getPackageManager()).toString();
            dest.append(niceName);
            dest.append(",");
        }
        return dest.substring(0, dest.length() - 1).toString();
    }

    /**
     * True if any step has not passed, including steps never reached in this run.
     */
    private boolean hasFailedStep() {
        for (boolean r : stepResults) {
            if (!r)
                return true;
        }
        return false;
    }

    /**
     * Stores the three views for a step and hides the layout and error view until the step runs.
     */
    private void bindStepViews(int stepInd, int layoutId, int statusId, int errorId) {
        stepLayouts[stepInd] = findViewById(layoutId);
        stepLayouts[stepInd].setVisibility(View.GONE);

        stepErrorViews[stepInd] = findViewById(errorId);
        stepErrorViews[stepInd].setVisibility(View.GONE);

        stepButtons[stepInd] = findViewById(statusId);
    }

    /**
     * Packages excluded from step 5's search: two framework packages, a fixed list of named
     * packages, and anything under two prefixes. A null name is not excluded.
     */
    private boolean isSystemPackage(String packageName) {
        if ("com.android.shell".equals(packageName)
                || "android".equals(packageName)) {
            return true;
        }
        if ("com.verizon.mips.services".equals(packageName)
                || "com.verizon.obdm".equals(packageName)) {
            return true;
        }
        if ("com.viber.voip".equals(packageName)) {
            return true;
        }
        if ("com.customermobile.preload.vzw".equals(packageName)) {
            return true;
        }

        if (packageName != null && packageName.startsWith("com.teamviewer")) {
            return true;
        }

        if (packageName != null && packageName.startsWith("com.samsung.android")) {
            return true;
        }

        return false;
    }

    /**
     * Collects installed packages that request KILL_BACKGROUND_PROCESSES, skipping the excluded
     * ones. A package is added once per matching entry in its requested list. A null or empty
     * package list gives an empty result.
     */
    private List<PackageInfo> findAppsWithKillPermission() {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> dangerousApps = new ArrayList<PackageInfo>();
        List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
        if (apps != null
                && !apps.isEmpty()) {
            for (PackageInfo pi : apps) {
                String appName = pi.applicationInfo.loadLabel(context.getPackageManager()).toString();
                String appPackage = pi.applicationInfo.packageName;
                DebugLog.debug(TAG, "next dangerous app appName=" + appName + " appPackage=" + appPackage);
                if (isSystemPackage(appPackage)) {
                    continue;
                }
                String[] permissions = pi.requestedPermissions;
                if (permissions != null) {
                    for (String perm : permissions) {
                        if (Manifest.permission.KILL_BACKGROUND_PROCESSES
                                .equals(perm)) {
                            DebugLog.debug(TAG, "KILL_BACKGROUND_PROCESSES permissions found in " + appName);
                            dangerousApps.add(pi);
                        }
                    }
                }
            }
        }
        return dangerousApps;
    }

    /**
     * True while a diagnostic screen is open (from initContent to onDestroy).
     */
    public static boolean isInstanceAlive() {
        return (instance != null);
    }

    /**
     * Called when the test message has been sent; does nothing if no diagnostic screen is open.
     */
    public static void notifyTestMessageSent() {
        if (instance != null) {
            instance.onTestMessageSent();
        }
    }

    /**
     * Entry point for the test message's arrival (the SMS app's notification of it). It does
     * nothing if no instance exists or no test message was sent.
     */
    public static void notifyTestMessageReceived() {
        if (instance != null && instance.waitTestSmsTask != null) {
            instance.onTestMessageReceived();
        }
    }

    /**
     * Ends a run in any mode. The report and fix buttons appear only if a step failed, and the
     * state returns to idle so pending step posts stop chaining.
     */
    private void finishDiagnostic() {
        DebugLog.e(TAG, "onFinishDiagnosticProcess");

        reportButton.setVisibility(
                hasFailedStep() ?
                        View.VISIBLE :
                        View.GONE);
        fixButton.setVisibility(
                hasFailedStep() ?
                        View.VISIBLE :
                        View.GONE);
        actionButton.setText(R.string.btn_check_again);

        processState = PROCESS_STATE_IDLE;

        scrollToBottom();
    }

    @Override
    protected boolean initContent(Bundle savedInstanceState) {
        DebugLog.debug(TAG, "initialization");

        instance = this;

        handler = new Handler();

        db = AppDatabase.getInstance(this);

        setContentView(R.layout.diagnostic);

        initToolBarSimple(R.string.diagnostic_title, false, false);

        scrollView = findViewById(R.id.scrollView);

        bindStepViews(0, R.id.step_1, R.id.step_1_progress_button, R.id.step_1_error_msg);
        bindStepViews(1, R.id.step_2, R.id.step_2_progress_button, R.id.step_2_error_msg);
        bindStepViews(2, R.id.step_3, R.id.step_3_progress_button, R.id.step_3_error_msg);
        bindStepViews(3, R.id.step_4, R.id.step_4_progress_button, R.id.step_4_error_msg);
        bindStepViews(4, R.id.step_5, R.id.step_5_progress_button, R.id.step_5_error_msg);
        bindStepViews(5, R.id.step_6, R.id.step_6_progress_button, R.id.step_6_error_msg);

        actionButton = findViewById(R.id.action_btn);
        reportButton = findViewById(R.id.report_btn);
        fixButton = findViewById(R.id.fix_btn);

        actionButton.setOnClickListener(new ActiveButtonListener());
        reportButton.setOnClickListener(new ReportButtonListener());
        fixButton.setOnClickListener(new FixButtonListener());

        reportButton.setVisibility(View.GONE);
        fixButton.setVisibility(View.GONE);

        return true;
    }

    protected void setSmsState(int smsState) {
        this.smsState = smsState;
    }

    /**
     * Asks for the test number in a digits-only field. Send tries the test, and an empty number
     * ends step 6 as failed. Cancel records step 6 as info (3), which counts as not passed. The
     * dialog is not shown if the screen is closing.
     */
    protected void showTestNumberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.send_test_title);
        builder.setMessage(R.string.enter_test_number_title);

        final EditText input = new EditText(this.context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setHint(R.string.enter_test_number_default_text);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        builder.setCancelable(false);

        builder.setPositiveButton(R.string.btn_send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                testPhoneNumber = input.getText().toString();

                if (!sendTestSms()) {
                    setSmsState(3);
                    finishStep6();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setStepResult(5, 3);
                finishDiagnostic();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.setCanceledOnTouchOutside(false);

        if (!isFinishing()) {
            alert11.show();
        }
    }

    /**
     * Both outcomes of the permission request from fixStep1 re-run step 1, so a denial is recorded
     * by the check itself.
     */
    @Override
    protected void showPermissionDeniedDialog() {
        DebugLog.debug(TAG, "onPermissionsRequestFailed");
        runStep1();
    }

    @Override
    protected void onPermissionsGranted() {
        DebugLog.debug(TAG, "onPermissionsRequestSucess");
        runStep1();
    }

    /**
     * Codes 13 and 14 return from the Do Not Disturb and write-settings screens and re-check step
     * 2. Code 10001 returns from the report and closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 13
                || requestCode == 14) {
            runStep2();
        } else if (requestCode == 10001) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stops the chaining, interrupts a pending wait and drops the static link. The interrupted
     * task sees the activity finishing and leaves the views alone.
     */
    @Override
    protected void onDestroy() {
        DebugLog.e(TAG, "onDestroy start");

        processState = PROCESS_STATE_IDLE;

        if (waitTestSmsTask != null) {
            waitTestSmsTask.cancel(true);
            waitTestSmsTask = null;
        }
        // A test message confirmed after this screen is gone reaches no destroyed instance.
        instance = null;
        super.onDestroy();
    }

}
