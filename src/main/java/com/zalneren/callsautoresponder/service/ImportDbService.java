/*
 * Runs a CSV import of autoresponder statuses on the IntentService worker thread. startImport
 * packs the options and file URI into an intent. onHandleIntent copies the skip and overwrite
 * flags into instance fields and calls importFromFile, which skips the header row, opens one
 * database transaction and passes each row from startIndex on to importLine. importLine checks the
 * row, settles a clash with an existing status of the same name, writes keyword, status and link
 * records, and can create or enable a profile, checking the paid keyword limit first. Progress and
 * problems go to a single static ImportListener shared with the UI.
 */
package com.zalneren.callsautoresponder.service;

import animation.ScheduleUtils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.sqlite.db.SupportSQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.db.AppDatabase;
import com.zalneren.callsautoresponder.db.AppDatabase.ProfileDao;
import com.zalneren.callsautoresponder.db.AppDatabase.StatusDao;
import animation.CsvReader;

import logging.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import settings.SettingsManager;

import app.ui.Constants;

import database.KeywordDao;


public class ImportDbService extends IntentService {

    private static final String TAG = "ImportDbService";

    private static final String ACTION_IMPORT_DB = "import_db";

    private KeywordDao keywordDao;
    private StatusDao statusDao;
    private ProfileDao profileDao;

    /**
     * Static so the UI can register before a service instance exists. It is read on the worker
     * thread before every callback, each callback is skipped while it is null, and onDestroy
     * clears it.
     */
    private static ImportListener uiProcessListener;

    private Context appContext;
    private AppDatabase database;

    /**
     * Policy for rows whose status name already exists, set from the intent before each import.
     * skipAll and overriteAll apply to every clash. skipFirst and overriteFirst are one-shot and
     * are cleared at the first clash that reaches them. Skip flags are checked before overwrite
     * flags.
     */
    private boolean skipAll = false;
    private boolean overriteAll = false;
    private boolean skipFirst = false;
    private boolean overriteFirst = false;

    /**
     * The name passed to super is used for the IntentService worker thread.
     */
    public ImportDbService() {
        super(TAG);
    }

    public static void addUiProcessListener(ImportListener uiProcessListener) {
        if (DebugLog.DEBUG)
            DebugLog.d(TAG, "addUiProcessListener listener=" + uiProcessListener);
        ImportDbService.uiProcessListener = uiProcessListener;
    }

    /**
     * Counts comma-separated keywords with String.split, which drops trailing empty pieces:
     * "a,b,c" gives 3, "a,b," gives 2, and an empty string still gives 1.
     */
    private int countKeywords(String keywordsText) {
        return keywordsText.split(",").length;
    }

    /**
     * Maps the license tier to the status type stored with new statuses and profiles. The checks
     * run in order, so trial or basic wins over paid, and paid wins over premium. When no tier
     * matches it returns -1 and logs a warning.
     */
    private int resolveStatusType() {

        final int statusType;
        if (Constants.isTrial(appContext) || Constants.isBasic(appContext))
            statusType = 1;
        else if (Constants.isPaid(appContext))
            statusType = 3;
        else if (Constants.isPremium(appContext))
            statusType = 2;
        else {
            statusType = -1;
            DebugLog.w(TAG, "Not implemented import status type.");
        }

        return statusType;
    }

    /**
     * Enables the profile unless its keywords would exceed the purchased keyword count.
     */
    private boolean checkKeywordsAndEnable(int lineNumber, String keywords, Profile profile) {
        boolean runProfiles = false;

        // Only paid builds are limited; every other tier enables the profile. Example: 8 keywords
        // used, 3 in this row and 10 purchased gives 11 > 10, so the limit callback fires with the
        // line number and the profile stays inactive. With 7 used, 7 + 3 = 10 is not over the
        // limit.
        if (Constants.isPaid(appContext)) {
            int usedKeywordsCount = database.countUsedKeywords();
            int purchasedKeywordsCount = database.getPurchaseDao().getPaidCount();
            int profileKeywordsCount = countKeywords(keywords);
            boolean overLimit = usedKeywordsCount + profileKeywordsCount > purchasedKeywordsCount;
            String log = "runProfiles " + overLimit + " usedKeywordsCount="  + usedKeywordsCount
                    + " profileKeywordsCount=" + profileKeywordsCount
                    + " paidKeywordsCount=" + purchasedKeywordsCount;
            DebugLog.i(TAG, log);

            if (overLimit) {
                if (uiProcessListener != null)
                    uiProcessListener.onKeywordsLimitExceeded(lineNumber);
            } else
                runProfiles = true;
        } else
            runProfiles = true;

        // Only the in-memory profile changes here; callers either insert it afterwards or write
        // the flags through the DAO themselves.
        if (runProfiles) {
            profile.setActive(true);
            profile.setWorkingNow(true);
        }
        return runProfiles;
    }

    /**
     * Callable from any context. It forwards every option as an intent extra, and the work runs
     * later on the service's worker thread. importFile must be non-null because its string form
     * goes into the intent. startLine counts data rows after the header, starting from 0.
     */
    public static void startImport(Context context, boolean skipAll, boolean overriteAll, boolean skipFirst, boolean overriteFirst, boolean createManualProfiles, boolean runProfiles, int startLine, Uri importFile) {
        if (DebugLog.DEBUG)
            DebugLog.d(TAG, "importDbFromCsvFormatFile createManualProfiles=" + createManualProfiles + " runProfiles=" + runProfiles + " skipAll=" + skipAll + " overriteAll=" + overriteAll + " skipFirst=" + skipFirst + " overriteFirst=" + overriteFirst);
        Intent intent = new Intent(context, ImportDbService.class);
        intent.setAction(ACTION_IMPORT_DB);
        intent.putExtra("skipAll", skipAll);
        intent.putExtra("overriteAll", overriteAll);
        intent.putExtra("skipFirst", skipFirst);
        intent.putExtra("overriteFirst", overriteFirst);
        intent.putExtra("createManualProfiles", createManualProfiles);
        intent.putExtra("runProfiles", runProfiles);
        intent.putExtra("startIndex", startLine);
        intent.putExtra("fileUri", importFile.toString());
        context.startService(intent);
    }

    /**
     * Imports one CSV row. It returns false only when the status name already exists and no skip
     * or overwrite flag applies; importFromFile then commits what it has and stops. Every other
     * outcome, including errors reported to the listener, returns true so the next row is read.
     */
    private boolean importLine(boolean createManualProfiles, boolean runProfiles, int lineNumber, String[] values) {
        DebugLog.d(TAG, "importNextStatus" +
                " lineNumber=" + lineNumber);

        String name = "";
        String text = "";
        String keywordsText = "";

        String replies = "false";
        String replysms = "false";
        String replyCallsAnswer = "false";
        String replyCallsMissed = "false";
        String body_answer = "false";
        String body_missed = "false";
        String text_answer = "false";
        String text_missed = "false";
        String end_answer = "false";
        String end_missed = "false";
        String end_unanswered = "false";
        String end_outgoing = "false";
        String makeratus = "false";
        String addwhatsapp = "false";
        String extra_option1 = "false";
        String extra_option2 = "false";
        boolean allColumnsRead = false;

        // Columns are read in a fixed order, 19 in all (indexes 0 to 18). A shorter row throws at
        // the first missing index, which leaves allColumnsRead false and the remaining values at
        // their defaults.
        try {
            name = values[0];
            text = values[1];
            replies = values[2];
            keywordsText = values[3];
            replysms = values[4];
            replyCallsAnswer = values[5];
            replyCallsMissed = values[6];
            body_answer = values[7];
            body_missed = values[8];
            text_answer = values[9];
            text_missed = values[10];
            end_answer = values[11];
            end_missed = values[12];
            end_unanswered = values[13];
            end_outgoing = values[14];
            makeratus = values[15];
            addwhatsapp = values[16];
            extra_option1 = values[17];
            extra_option2 = values[18];
            allColumnsRead = true;
        } catch (Exception ex) {
            // missing columns keep their default values
        }

        ImportListener listener = uiProcessListener;
        // When a listener is present, a short row is reported as a format error and skipped.
        if (!allColumnsRead && listener != null) {
            listener.onLineFormatError(lineNumber);
            return true;
        }

        // Semicolons in the keyword cell become commas, so countKeywords and storage see one
        // separator; for example "a;b" becomes "a,b".
        keywordsText = keywordsText.replaceAll(";", ",");

        // A non-negative id means a status with this name already exists.
        int statusId = (int) statusDao.getStatusId(name);
        DebugLog.d(TAG, "importNextStatus statusId=" + statusId + " for name " + name + " message=" + text + " keywords=" + keywordsText);

        int keywordId;
        boolean exited = true;
        boolean isOveriteProcess = false;
        // On a clash, skipAll drops every clashing row and skipFirst drops only this one. An
        // overwrite flag marks the row for update. With none of these set, the listener is told
        // and the false result ends the whole import.
        if (statusId >= 0) {
            if (skipAll)
                return true;
            else if (skipFirst) {
                skipFirst = false;
                return true;
            }
            if (overriteAll || overriteFirst) {
                overriteFirst = false;
                isOveriteProcess = true;
            } else {
                if (listener != null)
                    listener.onStatusExists(lineNumber, name);
                return false;
            }
        }

        // An option counts as set only for the text "true" in any letter case; "1", "yes" or an
        // empty cell all read as false.
        boolean keywordReplySms = replysms.equalsIgnoreCase("true");
        boolean keywordReplyCallsAnswered = replyCallsAnswer.equalsIgnoreCase("true");
        boolean keywordReplyCallsMissed = replyCallsMissed.equalsIgnoreCase("true");
        boolean repliesPerProfile = replies.equalsIgnoreCase("true");
        boolean keywordBodyAnswered = body_answer.equalsIgnoreCase("true");
        boolean keywordBodyMissed = body_missed.equalsIgnoreCase("true");
        boolean keywordTextAnswered = text_answer.equalsIgnoreCase("true");
        boolean keywordTextMissed = text_missed.equalsIgnoreCase("true");
        boolean iquitAnwered = end_answer.equalsIgnoreCase("true");
        boolean iquitMissed = end_missed.equalsIgnoreCase("true");
        boolean iquitUnanwered = end_unanswered.equalsIgnoreCase("true");
        boolean iquitOutgoing = end_outgoing.equalsIgnoreCase("true");
        boolean makeratusMissed = makeratus.equalsIgnoreCase("true");
        boolean addWhatsapp = addwhatsapp.equalsIgnoreCase("true");
        boolean extraOption1 = extra_option1.equalsIgnoreCase("true");
        boolean extraOption2 = extra_option2.equalsIgnoreCase("true");

        // The replies column is not part of this test. A row whose 15 option columns are all false
        // is reported and skipped without writing anything.
        if (!keywordReplySms && !keywordReplyCallsAnswered && !keywordReplyCallsMissed
                && !keywordBodyAnswered && !keywordBodyMissed && !keywordTextAnswered && !keywordTextMissed
                && !iquitAnwered && !iquitMissed && !iquitUnanwered && !iquitOutgoing
                && !makeratusMissed && !addWhatsapp && !extraOption1 && !extraOption2) {
            exited = false;
        }

        if (!exited) {
            if (listener != null) {
                listener.onNoOptionsSelected(lineNumber);
            }
            return true;
        }

        // A new name gets a keyword record first, and a status only if that insert returned a
        // non-negative id. An existing name reuses its status's keyword and has that keyword's
        // text replaced.
        final int statusType = resolveStatusType();
        if (statusId < 0) {
            keywordId = (int) keywordDao.insertKeyword(1, text, -1);
            if (keywordId >= 0)
                statusId = (int) statusDao.insertStatus(name, statusType);
        } else {
            keywordId = statusDao.getStatusById(statusId).getKeywordId();
            keywordDao.updateKeyword(keywordId, 1, text);
        }

        // The keywordId test short-circuits, so linkKeyword is called only with a non-negative
        // keyword id. Either failure is reported and the row is skipped, while writes already made
        // for this row stay in the transaction.
        if (keywordId < 0 || !keywordDao.linkKeyword(statusId, keywordId)) {
            if (listener != null)
                listener.onLineImportFailed(lineNumber);
            return true;
        }

        boolean isObjectSaved = statusDao.saveStatusWithKeywords(statusId, name, keywordId, keywordsText, repliesPerProfile
                , keywordReplySms, keywordReplyCallsAnswered, keywordReplyCallsMissed, keywordBodyAnswered, keywordBodyMissed, keywordTextAnswered, keywordTextMissed, iquitAnwered, iquitMissed, iquitUnanwered
                , iquitOutgoing, makeratusMissed, addWhatsapp, extraOption1, extraOption2);
        if (!isObjectSaved) {
            if (listener != null) {
                listener.onLineImportFailed(lineNumber);
            }
            return true;
        }

        // On overwrite, existing profiles are kept rather than duplicated. Only when exactly one
        // exists and runProfiles is set is it checked against the keyword limit and switched on
        // through the DAO.
        if (createManualProfiles) {

            ArrayList<Profile> profiles = profileDao.getProfilesByStatus(statusId);
            if (isOveriteProcess && !profiles.isEmpty()) {
                DebugLog.d(TAG, "importNextStatus isOverrideProcess with existing profiles. Don't create. Go to next.");
                if (profiles.size() == 1 && runProfiles) {
                    Profile profile = profiles.get(0);
                    runProfiles = checkKeywordsAndEnable(lineNumber, keywordsText, profile);
                    if (runProfiles) {
                        profileDao.setActive(profile.getProfileId(), true);
                        profileDao.setWorkingNow(profile.getProfileId(), true);
                    }
                }
                return true;
            } else {
                // Otherwise a new profile is built for the status with sender type 3. If it passes
                // the limit check, its active flags are set before the insert, so the insert
                // stores them.
                Profile profile = new Profile();
                profile.setStatusId(statusId);
                profile.setStatusType(statusType);
                profile.setSenderType(3);
                if (runProfiles) {
                    runProfiles = checkKeywordsAndEnable(lineNumber, keywordsText, profile);
                }
                if (profileDao.insertProfile(profile) < 0) {
                    if (listener != null) {
                        listener.onLineImportFailed(lineNumber);
                    }
                    return true;
                }
            }
        }

        DebugLog.d(TAG, "importNextStatus successfully");
        return true;
    }

    /**
     * Imports statuses from a .csv file line by line inside a single transaction.
     */
    public void importFromFile(boolean createManualProfiles, boolean runProfiles, int startIndex, String fileUri) {

        SupportSQLiteDatabase db = database.getWritableDatabase();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        CsvReader reader = null;
        int lineNumber = 0;

        try {
            inputStream = ScheduleUtils.openStream(appContext, fileUri);
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new CsvReader(inputStreamReader);
            String[] data;

            db.beginTransaction();
            boolean exit = false;
            // The header row is consumed before counting starts, so lineNumber 0 is the first data
            // row. With startIndex 5, data rows 0 to 4 are read but not imported.
            reader.readRecord();// skip first line. just header
            while ( (data = reader.readRecord()) != null) {
                if (lineNumber >= startIndex) {
                    DebugLog.d(TAG, "import line " + lineNumber);

                    try {
                        // A false result (an unresolved name clash) commits the rows done so far
                        // and stops, so the listener gets onStatusExists instead of
                        // onImportFinished; startLine lets a later run begin at that row.
                        exit = !importLine(createManualProfiles, runProfiles, lineNumber, data);
                        if (exit) {
                            db.setTransactionSuccessful();
                            break;
                        }
                    } catch (Exception e) {
                        if (uiProcessListener != null)
                            uiProcessListener.onLineImportFailed(lineNumber);
                    }
                }

                lineNumber++;
            }

            // After a full pass the code commits, then in paid builds re-applies settings when any
            // profile of type 3 exists, then tells the listener. onImportFinished is called before
            // endTransaction runs in the finally block.
            if (!exit) {
                db.setTransactionSuccessful();
                if (Constants.isPaid(appContext) && database.getProfileDao().hasProfilesOfType(3)) {
                    SettingsManager.getInstance(appContext).applyChanges();
                }
                if (uiProcessListener != null)
                    uiProcessListener.onImportFinished();
            }

        } catch (Exception e) {
            // Failures outside the per-row catch, such as opening the stream or reading the CSV,
            // land here and are reported with the current line number.
            DebugLog.e(TAG, "importContactsFromFileToGroup exception:" + e.getMessage(), e);
            if (uiProcessListener != null)
                uiProcessListener.onLineImportFailed(lineNumber);
        } finally {

            // Commits only if setTransactionSuccessful was called. An exception escaping the loop
            // rolls back every line, and the line it escaped at is reported as failed.
            if (db.inTransaction()) // a file that fails to open leaves no transaction to end
            db.endTransaction();

            // Each reader and stream is closed on its own and close errors are ignored, so one
            // failure does not stop the others from closing.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {}
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {}
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The DAOs are fetched once per service instance and shared by every import it handles.
        appContext = getApplicationContext();
        database = AppDatabase.getInstance(appContext);
        keywordDao = database.getKeywordDao();
        statusDao = database.getStatusDao();
        profileDao = database.getProfileDao();
    }

    @Override
    public void onDestroy() {
        // IntentService stops itself once its queue is empty, so clearing the static listener here
        // means the UI must register again before a later import to get callbacks.
        uiProcessListener = null;
        appContext = null;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent == null)
            return;
        final String action = intent.getAction();
        if (DebugLog.DEBUG)
            DebugLog.d(TAG, "onHandleIntent action=" + action);

        if (ACTION_IMPORT_DB.equals(action)) {
            // The flags live in fields rather than parameters because importLine clears the
            // one-shot flags as it goes. Each intent sets them afresh.
            skipAll = intent.getBooleanExtra("skipAll", false);
            overriteAll = intent.getBooleanExtra("overriteAll", false);
            skipFirst = intent.getBooleanExtra("skipFirst", false);
            overriteFirst = intent.getBooleanExtra("overriteFirst", false);
            boolean createManualProfiles = intent.getBooleanExtra("createManualProfiles", false);
            boolean runProfiles = intent.getBooleanExtra("runProfiles", false);
            int startIndex = intent.getIntExtra("startIndex", 0);
            String fileUri = intent.getStringExtra("fileUri");
            // Without a file URI the intent is dropped silently, with no listener callback.
            if (!TextUtils.isEmpty(fileUri)) {
                DebugLog.d(TAG, "ACTION_IMPORT_DB importFromFile=" + fileUri);
                importFromFile(createManualProfiles, runProfiles, startIndex, fileUri);
            }
        }
    }
}
