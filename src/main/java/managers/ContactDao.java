/*
 * Runs group and contact operations against the Contacts provider through one process-wide
 * instance bound to the application context. Membership reads query the Data table by the
 * group-membership MIME type. Additions go through each picked contact's raw contacts, and
 * removals build IN lists of ? placeholders with matching string arguments. Imports read a CSV
 * from a content Uri and create contacts line by line, and exports write the rows fetched by the
 * handler base to a UTF-8 file. Query, delete, import and write failures are logged and become
 * empty lists, false or error codes for the caller.
 */
package managers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import animation.CsvReader;
import animation.PhoneNumberUtils;
import app.contacts.ContactsHandler;
import listeners.ExportProgressCallback;
import listeners.ImportResultCallback;
import logging.Logger;

/**
 * Manages the members of a contacts group (ContactsContract.Groups): lists, adds and removes
 * members, deletes contacts, and imports/exports a group as a CSV file with the columns
 * first name, last name, phone.
 */
public class ContactDao extends ContactsHandler {

    private static final String TAG = "ContactDao";
    /**
     * The group id is bound as the single ? argument rather than concatenated into the SQL.
     */
    private static final String membershipOfGroupSelection =
            ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
                    + "' AND " + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?";

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static ContactDao instance;
    private final Context context;

    private ContactDao(Context appContext) {
        super(appContext);
        context = appContext;
    }

    public static synchronized ContactDao getInstance(Context context) {
        if (instance == null) {
            // Stores the application context, so the singleton does not hold on to the Activity
            // that asked first.
            instance = new ContactDao(context.getApplicationContext());
        }
        return instance;
    }

    /** Contact ids of the group's members; empty on a failed query. */
    public ArrayList<Long> queryGroupContactIds(long groupId) {
        return loadGroupContactIds(groupId, null);
    }

    /** Contact ids of the group's members, reporting progress per row. */
    public ArrayList<Long> loadGroupContactIds(long groupId, ExportProgressCallback callback) {
        ArrayList<Long> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.CONTACT_ID}, membershipOfGroupSelection,
                    new String[]{String.valueOf(groupId)}, null);
            if (cursor != null) {
                int total = cursor.getCount();
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    // A contact with several raw contacts in the group yields several rows, so
                    // contains keeps each contact id once; the check costs linear time per row.
                    if (!ids.contains(id)) {
                        ids.add(id);
                    }
                    if (callback != null) {
                        // Reports the percent of rows read, e.g. position 4 of 10 gives 100*5/10 =
                        // 50. total is at least 1 once a row exists, so it never divides by zero.
                        callback.onProgress(100 * (cursor.getPosition() + 1) / total);
                    }
                }
            }
        } catch (Exception e) {
            // Logs the failure and still returns the ids read before it.
            Logger.error(TAG, "loadGroupContactIds groupId=" + groupId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.debug(TAG, "loadGroupContactIds groupId=" + groupId + " count=" + ids.size());
        return ids;
    }

    /**
     * Adds the picked contacts (the contacts picker hands their lookup keys) to the group, each through its raw
     * contacts; onFinish(1, null) when done.
     */
    public void addContacts(long groupId, String[] lookupKeys, ExportProgressCallback callback) {
        ContentResolver resolver = context.getContentResolver();
        for (int i = 0; i < lookupKeys.length; i++) {
            // A key that resolves to a negative id yields no raw contacts, so it adds nothing but
            // still counts toward progress.
            for (long rawContactId : queryRawContactIds(getContactIdByLookup(lookupKeys[i]))) {
                addContactToGroup(resolver, groupId, rawContactId);
            }
            if (callback != null) {
                // For example, 3 keys report 33, 66 and 100; an empty array skips the loop and
                // goes straight to onFinish.
                callback.onProgress(100 * (i + 1) / lookupKeys.length);
            }
        }
        if (callback != null) {
            callback.onFinish(1, null);
        }
    }

    /** The raw contacts of a contact; empty for no contact (-1) or a failed query. */
    private ArrayList<Long> queryRawContactIds(long contactId) {
        ArrayList<Long> ids = new ArrayList<>();
        if (contactId < 0) {
            Logger.error(TAG, "queryRawContactIds no contact for the picked lookup key");
            return ids;
        }
        // try-with-resources closes the cursor even when reading throws; a null cursor leaves the
        // list empty.
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID}, ContactsContract.RawContacts.CONTACT_ID + "=?",
                new String[]{String.valueOf(contactId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } catch (Exception e) {
            Logger.error(TAG, "queryRawContactIds contactId=" + contactId, e);
        }
        return ids;
    }

    /** Removes the contacts from the group; false when nothing could be removed. */
    public boolean deleteFromGroup(long groupId, List<Long> contactIds) {
        // The selection prefix comes from the handler base. The group id goes first in the
        // arguments, ahead of the contact ids.
        return deleteMemberships(groupMembershipInSelection, String.valueOf(groupId), contactIds);
    }

    /** Removes the contacts from every group. */
    public boolean deleteFromAllGroups(List<Long> contactIds) {
        // There is no leading argument here, so only contact ids fill the placeholders.
        return deleteMemberships(contactsInGroupSelection, null, contactIds);
    }

    /** Deletes the contacts themselves (their raw contacts). */
    public boolean deleteContacts(List<Long> contactIds) {
        if (contactIds == null || contactIds.isEmpty()) {
            return false;
        }
        try {
            // One delete covers the raw contacts of all listed contacts, e.g. 3 ids give IN
            // (?,?,?).
            int count = context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
                    ContactsContract.RawContacts.CONTACT_ID + " IN (" + placeholders(contactIds.size()) + ")",
                    toArgs(null, contactIds));
            Logger.debug(TAG, "deleteContacts deleted=" + count);
            // Returns true if at least one row was deleted, even when fewer contacts than listed
            // were removed.
            return count > 0;
        } catch (Exception e) {
            Logger.error(TAG, "deleteContacts", e);
            return false;
        }
    }

    private boolean deleteMemberships(String selectionStart, String groupId, List<Long> contactIds) {
        // An empty list would build IN (), so the method returns false before touching the
        // provider.
        if (contactIds == null || contactIds.isEmpty()) {
            return false;
        }
        try {
            int count = context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI,
                    selectionStart + placeholders(contactIds.size()) + ")", toArgs(groupId, contactIds));
            Logger.debug(TAG, "deleteMemberships deleted=" + count);
            return count > 0;
        } catch (Exception e) {
            Logger.error(TAG, "deleteMemberships", e);
            return false;
        }
    }

    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Builds comma-separated markers, e.g. 3 gives ?,?,? and 0 gives an empty string.
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Converts the optional leading value and each id into arguments in placeholder order, e.g.
     * "7" and [1, 2] give ["7", "1", "2"].
     */
    private static String[] toArgs(String first, List<Long> ids) {
        ArrayList<String> args = new ArrayList<>();
        if (first != null) {
            args.add(first);
        }
        for (Long id : ids) {
            args.add(String.valueOf(id));
        }
        return args.toArray(new String[0]);
    }

    /**
     * Creates a contact in the group for every line "first name, last name, phone" of the CSV
     * file. Line numbers (1-based) without a valid phone are bad data, those whose phone is
     * already a contact are duplicates, those that could not be created are errors.
     */
    public void importFromFile(String accountName, String accountType, long groupId, String fileUri,
                               ImportResultCallback callback) {
        ArrayList<Integer> badData = new ArrayList<>();
        ArrayList<Integer> duplicates = new ArrayList<>();
        ArrayList<Integer> errors = new ArrayList<>();
        int imported = 0;
        int lineNumber = 0;
        try (Reader reader = new InputStreamReader(
                context.getContentResolver().openInputStream(Uri.parse(fileUri)), StandardCharsets.UTF_8)) {
            CsvReader csv = new CsvReader(reader);
            String[] values;
            while ((values = csv.readRecord()) != null) {
                lineNumber++;
                // A record with fewer than three fields gets an empty phone string.
                String phone = values.length > 2 ? values[2].trim() : "";
                // The checks run in a fixed order (invalid phone, then existing contact, then
                // creation), so each line goes into exactly one list or the imported count.
                if (!PhoneNumberUtils.isValidPhoneNumber(phone)) {
                    badData.add(lineNumber);
                } else if (hasContact(phone)) {
                    duplicates.add(lineNumber);
                } else if (createContactInGroup(values[0].trim(), values[1].trim(), phone, groupId,
                        accountName, accountType)) {
                    imported++;
                } else {
                    errors.add(lineNumber);
                }
                if (callback != null) {
                    // Progress here is the running line number, not a percent, because the total
                    // number of lines is unknown beforehand.
                    callback.onProgress(lineNumber);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "importFromFile " + fileUri, e);
            if (callback != null) {
                callback.onError(1);
            }
            // Contacts created before the failure remain, and onFinish is not sent after onError.
            return;
        }
        if (callback != null) {
            callback.onFinish(imported, badData, duplicates, errors);
        }
    }

    /**
     * Writes the group's members to "<group name>.csv" in the app's files folder on shared
     * storage (first name = display name, empty last name, phone): onFinish(1, path), or
     * onFinish(2, null) on failure.
     */
    public void exportGroup(long groupId, String groupName, ExportProgressCallback callback) {
        // callback is used below without null checks, so callers must pass one.
        ArrayList rows = getContactsOfGroup(groupId, callback);
        File dir = context.getExternalFilesDir(null);
        if (rows == null || dir == null) {
            callback.onFinish(2, null);
            return;
        }
        String name = TextUtils.isEmpty(groupName) ? String.valueOf(groupId) : groupName;
        // Characters other than letters, digits, dot, underscore, space and hyphen become _, e.g.
        // "A/B:1" gives "A_B_1.csv". An existing file with that name is overwritten.
        File file = new File(dir, name.replaceAll("[^\\p{L}\\p{N}._ -]", "_") + ".csv");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (Object row : rows) {
                String[] contact = (String[]) row;
                // Index 1 of each row is the display name and index 3 the phone; rows without a
                // phone are skipped.
                if (contact == null || TextUtils.isEmpty(contact[3])) {
                    continue;
                }
                writer.write(quote(contact[1]) + ",\"\"," + quote(contact[3]) + "\n");
            }
        } catch (Exception e) {
            Logger.error(TAG, "exportGroup " + file, e);
            callback.onFinish(2, null);
            return;
        }
        callback.onFinish(1, file.getAbsolutePath());
    }

    private static String quote(String value) {
        // Doubles inner quotes and turns null into an empty field, e.g. Ann "A" becomes "Ann
        // ""A""".
        return "\"" + (value == null ? "" : value.replace("\"", "\"\"")) + "\"";
    }
}
