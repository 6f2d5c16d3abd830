/*
 * Wraps Android's ContactsContract provider to look up contacts by lookup key, phone number or
 * display name, list contact groups with account labels, read contact photos and create new
 * contacts inside a group. Most reads follow one chain: a phone number becomes a lookup key
 * through the PhoneLookup filter URI, the key becomes a contact id, and the id selects phone, name
 * or photo rows. Every method that opens a cursor closes it in a finally block, except
 * queryContactByLookup, which hands its cursor to the caller. Most failures are logged and
 * returned as null, -1, false or a status code rather than thrown. Account labels are loaded once
 * into a shared map before a group list is built.
 */
package app.contacts;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import animation.PhoneNumberUtils;
import app.ui.GroupInfo;
import progress.ProgressListener;
import logging.Logger;

/**
 * Instances normally come from getInstance; the constructor is protected, so subclasses can also
 * create their own.
 */
public class ContactsHandler {

    private static final String TAG = "ContactsHandler";

    /**
     * One placeholder, filled with the contact id as a decimal string; it is used against the
     * Phone table to list every number of one contact.
     */
    private static final String contactIdSelection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
    private static final String[] contactIdProjection = new String[] { ContactsContract.Contacts._ID };
    private static final String[] idProjection = new String[] {ContactsContract.Contacts._ID};

    private static final String[] lookupProjection = new String[] { ContactsContract.Contacts.LOOKUP_KEY };
    private static final String[] displayNameProjection = new String[] { ContactsContract.Contacts.DISPLAY_NAME };
    /**
     * Column order matters: getContactDataByPhoneNumber reads the given name at index 1 and the
     * family name at index 2.
     */
    private static final String[] nameDataProjection = new String[] {
            ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME
    };

    /**
     * Index positions are read directly in getContactsGroupList: 0 id, 1 title, 2 member count, 3
     * account name, 4 account type.
     */
    private static final String[] groupSummaryProjection = new String[] {
            ContactsContract.Groups._ID,
            ContactsContract.Groups.TITLE,
            ContactsContract.Groups.SUMMARY_COUNT,
            ContactsContract.Groups.ACCOUNT_NAME,
            ContactsContract.Groups.ACCOUNT_TYPE
    };

    /**
     * Matches group-membership data rows whose generic data1 column, which for that MIME type
     * holds the group row id, equals the single placeholder.
     */
    private static final String data1Selection = ContactsContract.Data.MIMETYPE + "='" +
            ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "' AND " +
            ContactsContract.CommonDataKinds.StructuredName.DATA1 +"=?";
    private static final String titleSelection = ContactsContract.Groups.TITLE + "=?";
    /**
     * Left open after "IN (" so a subclass or caller can append one placeholder per contact id and
     * the closing parenthesis before querying; the first argument is the group id.
     */
    protected static final String groupMembershipInSelection =
            ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "' AND " +
                    ContactsContract.Data.DATA1 +"=? AND " +
                    ContactsContract.Data.CONTACT_ID + " IN (";

    /**
     * Also ends with an open "IN (": the caller must append the contact id list and the closing
     * parenthesis itself.
     */
    protected static final String contactsInGroupSelection =
            ContactsContract.Data.MIMETYPE + "='" +
                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "' AND " + ContactsContract.Data.CONTACT_ID + " IN (";

    /**
     * Takes two arguments, contact id then account name, while the account type is fixed inside
     * the string.
     */
    private static final String googleAccountSelection = ContactsContract.RawContacts.CONTACT_ID + "=? AND " +
            ContactsContract.RawContacts.ACCOUNT_NAME +"=? AND " +
            ContactsContract.RawContacts.ACCOUNT_TYPE +"='com.google'";

    private static final String notDeletedSelection = ContactsContract.Groups.DELETED + "=0";
    /**
     * Sorting by account name keeps all groups of one account next to each other, which the header
     * logic in getContactsGroupList relies on.
     */
    private static final String accountNameSortOrder = ContactsContract.Groups.ACCOUNT_NAME+" asc";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ContactsHandler instance;
    /**
     * Context captured by the first getInstance call; contexts passed to later calls are ignored.
     */
    private Context context;

    /**
     * Maps authenticator type to its display label; it stays null until loadAccountLabels runs,
     * and a value may be null when the label could not be read.
     */
    private Map accountLabels = null;

    protected ContactsHandler(Context appContext) {
        context = appContext;
    }

    /**
     * Synchronized so that two threads racing on the first call cannot create two instances.
     */
    public static synchronized ContactsHandler getInstance(Context appContext) {
        if (instance == null) {
            instance = new ContactsHandler(appContext);
        }
        return instance;
    }

    /**
     * Returns -1 for an empty key, for no matching row, or when the query throws, so callers test
     * for a negative result.
     */
    public long getContactIdByLookup(String lookup) {
        if (TextUtils.isEmpty(lookup)) {
            return -1L;
        }

        Long contactId = -1L;
        ContentResolver cr = context.getContentResolver();

        Cursor contactsCur = null;

        try {
           Uri uri = buildLookupUri(lookup);
           if (uri == null) {
           	  return contactId;
           }
           // The lookup URI resolves to a single contact row whose _ID is read from column 0.
           contactsCur = cr.query(uri, contactIdProjection, null, null, null);
           if (contactsCur != null && contactsCur.moveToFirst()) {
               contactId = contactsCur.getLong(0);
           }
        } catch (Exception e) {
            Logger.debug(TAG, "getContactIdByLookup Exception : "+e.getMessage());
        } finally {
            if (contactsCur != null) {
                contactsCur.close();
            }
        }
        return contactId;
    }

    /**
     * The caller owns the returned cursor and must close it; null comes back for an empty key or
     * when the query throws.
     */
    public Cursor queryContactByLookup(String lookup) {
        if (TextUtils.isEmpty(lookup)) {
            return null;
        }
        Uri uri = buildLookupUri(lookup);
        Cursor contactCur = null;
        try {
            contactCur = context.getContentResolver().query(uri, null, null, null, null);
        } catch (Exception e) {
            Logger.error(TAG, "getContactInfo error : ", e);
        }

        return contactCur;
    }


    /**
     * True only when createContactInDB reports status 10.
     */
    public boolean createContactInGroup(String fName, String lName, String mPhone, long groupId, String accountName, String accountType) {
        Logger.debug(TAG, "createContactInGroup fName=" + fName + " lName=" + lName + " mPhone=" + mPhone +
                " groupId=" + groupId + " accountName=" + accountName + " accountType=" + accountType);
        int result = createContactInDB(accountName, accountType, groupId, fName, lName, mPhone);
        return (result == 10);
    }

    /**
     * Despite its parameter name, the argument is passed through getLookupKeyByPhone, which treats
     * it as a lookup key, and the result is matched against the LOOKUP_KEY column of Photo rows.
     * No catch is present, so provider exceptions reach the caller.
     */
    public InputStream getContactPhotoStream(String phoneNumber) {
        InputStream inputStream = null;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Contacts.LOOKUP_KEY + " = ? and " +
                            ContactsContract.Data.MIMETYPE + " = '" +
                            ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                    new String[]{String.valueOf(getLookupKeyByPhone(phoneNumber))}, null);

            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            byte[] photoData = null;
            // Rows are walked until the first non-null PHOTO blob; for example, with rows holding
            // null and then bytes, the second row supplies the data.
            do {
                int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO);
                if (columnIndex >= 0) {
                    photoData = cursor.getBlob(columnIndex);
                }
            } while (cursor.moveToNext() && photoData == null);
            if (photoData != null) {
                // The stream wraps a byte array already in memory, so nothing stays open once the
                // cursor is closed.
                inputStream = new ByteArrayInputStream(photoData);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return inputStream;
    }

    /**
     * Resolves the argument as a lookup key through queryContactByLookup and returns that
     * contact's current LOOKUP_KEY. When nothing is found, the input is returned unchanged, and an
     * empty input yields null.
     */
    public String getLookupKeyByPhone(String phone) {
        String result = phone;
        Cursor contactsCursor = null;

        try {
            contactsCursor = queryContactByLookup(phone);

            if (contactsCursor != null && contactsCursor.moveToFirst()) {
                int lookupInd = contactsCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                if (lookupInd >= 0) {
                    result = contactsCursor.getString(lookupInd);
                }
            }
        } finally {
            if (contactsCursor != null) {
                contactsCursor.close();
            }
        }
        return result;
    }

    // Returns 10 when the contact was created, 13 when creation failed.
    private int createContactInDB(
            String accountName,
            String accountType,
            long groupId,
            String firstName,
            String lastName,
            String number) {

        // Joined with one space; for "Ann" and "Lee" the display name becomes "Ann Lee".
        String displName = firstName + ' ' + lastName;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Operation 0 creates the raw contact in the given account; the later operations point
        // back to it by index.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .build());

        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
                .build());

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .withValue(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY, 1);

        // Yield is allowed only on the last operation, so the provider can release its lock after
        // this contact's rows are written.
        builder.withYieldAllowed(true);
        ops.add(builder.build());

        try {
            ContentProviderResult[] result = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Logger.debug(TAG, "createContactInDB done.");
            // Result 0 is the raw-contact insert, and its URI ends in the new raw contact id; a
            // segment that does not parse as an int throws and leads to status 13.
            int contactId = Integer.parseInt(result[0].uri.getLastPathSegment());
            Logger.debug(TAG, "createContactInDB contactId=" + contactId);
            // The boolean result is not checked, so status 10 only means the contact batch itself
            // was applied.
            addContactToGroup(context.getContentResolver(), groupId, contactId);
        } catch (Exception e)	{
            Logger.error(TAG, "createContactInDB Exception=" + e.getMessage(), e);
            return 13;
        }

        return 10;
    }

    /**
     * Returns a raw list of String[4] arrays laid out as extractContactData builds them, or null
     * for a negative id, a null cursor or any exception. An entry can be null when that method
     * fails for a row.
     */
    public ArrayList getContactsOfGroup(long groupId, ProgressListener progressListener) {

        if (groupId < 0) {
            return null;
        }
        ArrayList<String[]> resultContacts;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, data1Selection, new String[] {String.valueOf(groupId)}, null);
            if (cursor == null) {
                Logger.debug(TAG, "getContactsOfCroup Empty cursor");
                return null;
            }

            resultContacts = new ArrayList<String[]>();
            int totalCnt = cursor.getCount();
            int cnt = 0;
            int progress = 0;
            int lookupInd = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
            int displNameInd = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            int hasPhoneNumberInd = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
            Logger.debug(TAG, "getContactsOfCroup lookupInd=" + lookupInd + " displNameInd=" + displNameInd +
                    " hasPhoneInd=" + hasPhoneNumberInd);
            String[] contactData;

            // For a group of 3 rows the listener receives 33, 66 and 100, because of integer
            // division. An empty cursor never enters the loop, so totalCnt 0 is never divided by.
            while (cursor.moveToNext()) {
                contactData = extractContactData(cursor, lookupInd, displNameInd, hasPhoneNumberInd, true);
                resultContacts.add(contactData);
                if (progressListener != null){
                    progress = 100 * ++cnt / totalCnt;
                    progressListener.onProgress(progress);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getContactsOfCroup error : ", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultContacts;
    }

    /**
     * Builds {lookup, displayName, hasPhone, phone}; any exception, such as a bad column index,
     * makes the whole result null.
     */
    private String[] extractContactData(Cursor contactCursor, int lookupInd, int diplNameInd, int hasPhoneNumbInd, boolean getPhoneNumber){
        try {
            String phoneNumber  = null;
            String hasPhoneNumber = null;
            String[] contactData = new String[4];

            String lookup = contactCursor.getString(lookupInd);
            String displName = contactCursor.getString(diplNameInd);

            // The flag is read only when its index is above zero, so a missing column (-1) leaves
            // it null.
            if (hasPhoneNumbInd > 0 ){
                hasPhoneNumber = contactCursor.getString(hasPhoneNumbInd);
            }

            // A null flag counts as "may have a phone", so the number is fetched then too. After
            // the fetch, the flag is replaced by "true", or by null when the normalized number is
            // empty.
            if (getPhoneNumber && (hasPhoneNumber == null || hasPhoneNumber.equals("1"))){
                phoneNumber = getPhoneNumberByLookup(lookup);
                hasPhoneNumber = (TextUtils.isEmpty(phoneNumber))? null: "true";
            }
            contactData[0] = lookup;
            contactData[1] = displName;
            contactData[2] = hasPhoneNumber;
            contactData[3] = phoneNumber;
            Logger.debug(TAG, "extractContactData lookup=" + lookup + " displName=" +displName + " hasPhoneNumber="+hasPhoneNumber);
            return contactData;
        }
        catch (Exception e){
            Logger.debug(TAG, "extractContactData" +" lookupInd=" + lookupInd + " displNameInd=" + diplNameInd +
                    " hasPhoneNumberInd=" + hasPhoneNumbInd + " Exception : " +e.getMessage());
        }
        return null;
    }

    /**
     * Returns GroupInfo objects in account-name order, or null when the cursor is empty, null or
     * the query fails.
     */
    public ArrayList getContactsGroupList(boolean inclEmpty) {
        Logger.debug(TAG, "getContactsGroupList");

        Cursor contactsCur = null;
        // Must run before resolveAccountLabel, which reads the map without a null check.
        loadAccountLabels();
        try {
            contactsCur = context.getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI,
                    groupSummaryProjection,
                    notDeletedSelection,
                    null,
                    accountNameSortOrder);

            if (contactsCur != null && contactsCur.moveToFirst()) {

                ArrayList<GroupInfo> contactGroups = new ArrayList<GroupInfo>();
                String prevAccName = null;

                do {
                    int count = contactsCur.getInt(2);
                    Logger.debug(TAG, "count=" + count);
                    // With inclEmpty false, groups whose SUMMARY_COUNT is 0 are skipped.
                    if (inclEmpty || count > 0) {
                        GroupInfo nextGroup = new GroupInfo();
                        nextGroup.setId(contactsCur.getInt(0));
                        nextGroup.setName(contactsCur.getString(1));
                        nextGroup.setCount(count);
                        nextGroup.setAccountName(contactsCur.getString(3));
                        nextGroup.setAccountType(contactsCur.getString(4));

                        // prevAccName starts as null, so the first kept group always gets a
                        // header; a group with a null account name throws here, and the catch
                        // turns the whole result into null.
                        if (!nextGroup.getAccountName().equals(prevAccName)){
                            nextGroup.setShowHeader(true);
                            nextGroup.setAccountLabel( resolveAccountLabel(
                                    nextGroup.getAccountName(),
                                    nextGroup.getAccountType()));
                            prevAccName = nextGroup.getAccountName();
                        }
                        Logger.debug(TAG, "nextGroup=" + nextGroup.describe());
                        contactGroups.add(nextGroup);
                    }
                } while (contactsCur.moveToNext());
                return contactGroups;
            }
        } catch (Exception e) {
            Logger.error(TAG, "getContactsGroupList error : ", e);
            return null;
        } finally {
            if (contactsCur != null) {
                contactsCur.close();
            }
        }

        return null;
    }

    /**
     * Falls back to the account name only when the type has no entry at all; a type stored with a
     * null label yields null.
     */
    private String resolveAccountLabel(String defaultName, String accountType){
        if (accountLabels.containsKey(accountType)){
            return (String) accountLabels.get(accountType);
        }
        return defaultName;
    }

    /**
     * Synchronized and guarded by the null check, so the authenticator list is read at most once
     * per instance.
     */
    private synchronized void loadAccountLabels() {
        if (accountLabels == null) {
            accountLabels = new HashMap();
            AccountManager am = AccountManager.get(context);
            AuthenticatorDescription[] sources = am.getAuthenticatorTypes();
            for (AuthenticatorDescription desc : sources) {
                String label = getAccountLabel(desc);
                accountLabels.put(desc.type,label);
            }
        }
    }


    /**
     * Loads the authenticator's own package context so its labelId can be resolved against that
     * package's resources; any failure gives null.
     */
    private String getAccountLabel(AuthenticatorDescription desc){
        try {
            String packageName = desc.packageName;
            Context appContext = context.createPackageContext(packageName, 0);
            Resources resourcesAccount = appContext.getResources();
            String accActName =  resourcesAccount.getString(desc.labelId);
            Logger.debug(TAG, "getAccountLabelStringFromContext s=" + accActName );
            return accActName;
        }
        catch(Exception e){
            Logger.error(TAG, "get Exception: "+e.getMessage(),e);
            Logger.debug(TAG, "Not found LabelStringFromContext for type="+desc.type);
        }
        return null;
    }

    /**
     * Static and synchronized, so calls lock on the class rather than on the instance.
     */
    public synchronized static String getContactDisplayNameByPhoneNumber(Context context, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            Logger.verbose(TAG, "No display name for empty or nnll phone");
            return null;
        }
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // The number is URI-encoded before it is appended to the PhoneLookup filter path.
            Uri uri = buildPhoneLookupUri(phoneNumber);
            if (uri == null) {
                Logger.debug(TAG, "getContactDisplayNameByPhoneNumber phone number uri is NULL.");
                return null;
            }
            cursor = cr.query(uri, displayNameProjection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String displayName = cursor.getString(0);
                Logger.debug(TAG, "getContactDisplayNameByPhoneNumber greturn displayName=" + displayName +
                        " by phone=" + phoneNumber);
                return displayName;
            }
        } catch (Exception e) {
            Logger.debug(TAG, "getContactDisplayNameByPhoneNumber phone " + phoneNumber + " Exception : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * displayName must not be null: the replace calls run before the try block, so a null throws
     * straight to the caller.
     */
    public synchronized static String getContactPhoneByDisplayName(Context context, String displayName) {
        Logger.debug(TAG, "getContactPhoneByDisplName displayName=" + displayName);
        // Strip Unicode directional isolate marks around the name.
        String composedName = displayName.replace((char) 0x2068, ' ').replace((char) 0x2069, ' ');
        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();
        try {
            String select = "DISPLAY_NAME = ?";
            cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, select, new String[] { composedName.trim() }, null);

            Logger.debug(TAG, "cursor count=" + cursor.getCount());

            // Returns the number of the first matching contact that has a non-empty normalized
            // phone; a null cursor throws inside the try and ends as null.
            while (cursor.moveToNext()) {
                int cNumIdx = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                if (cNumIdx >= 0) {
                    long contactId = cursor.getLong(cNumIdx);
                    String phoneNumber = getPhoneNumberByContactId(context, contactId);
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        return phoneNumber;
                    }
                }
            }
        } catch (Exception e) {
            Logger.warning(TAG, "getContactPhoneByDisplName exception=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * With rows home A, mobile B and mobile C, the result is C: each mobile row replaces the
     * choice, while a non-mobile row is taken only when nothing was chosen yet.
     */
    private synchronized static String getPhoneNumberByContactId(Context context, long contactId) {
        Logger.debug(TAG, "getPhoneNumberByContactId contactId=" + contactId);
        ContentResolver cr = context.getContentResolver();
        Cursor phones = null;
        String selectedNumber = null;

        try {
            phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    contactIdSelection,
                    new String[] { String.valueOf(contactId) },
                    null);
            if (phones == null) {
                return null;
            }
            // Take the first number, but prefer a mobile one.
            while (phones.moveToNext()) {
                int cNumIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int typeIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                String nextNumber = phones.getString(cNumIdx);
                int type = phones.getInt(typeIdx);
                Logger.debug(TAG, "next phone : " + nextNumber + " type " + type);
                if (selectedNumber == null || type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                    selectedNumber = nextNumber;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getContactPhoneNumberByLookup Exception : " + e.getMessage(), e);
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        // Goes through normalization, so no number at all comes back as an empty string rather
        // than null.
        return normalizePhoneNumber(selectedNumber);
    }

    /**
     * Removes every character except digits and plus; "+1 (23) 45-6" becomes "+123456". A null
     * input gives an empty string.
     */
    public synchronized static String normalizePhoneNumber(String phoneNumber) {
        String normalizedPhone = "";
        if (phoneNumber != null) {
            normalizedPhone = phoneNumber.replaceAll("[^0-9+]*", "");
            Logger.verbose(TAG, "normilizePhoneNumber phoneNumber=" + normalizedPhone);
        }
        return normalizedPhone;
    }

    /**
     * The lookup step uses the instance's own context, while the name query uses the context
     * argument. The result is {givenName, familyName} from the first structured-name row, or null.
     */
    public synchronized String[] getContactDataByPhoneNumber(Context context, String phoneNumber) {
        Cursor phones = null;

        Logger.debug(TAG, "getContactDataByPhoneNumber phone="+phoneNumber);
        long contactId = getContactIdByLookup(getLookupByPhoneNumber(phoneNumber));
        // Zero as well as -1 is treated as not found.
        if (contactId <= 0) {
            return null;
        }
        try {
            ContentResolver cr = context.getContentResolver();
            // The contact id is written into the selection as a number, so no selection arguments
            // are passed.
            String selection = ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE +
                    "' AND " + ContactsContract.Data.CONTACT_ID + " = " + contactId;
            phones = cr.query(ContactsContract.Data.CONTENT_URI, nameDataProjection, selection, null, null);

            if (phones != null) {
                // The loop returns on its first row, so only one structured-name row is ever read.
                while (phones.moveToNext()) {
                    String contactData = null;
                    String mimeType = phones.getString(0);
                    String firstName = phones.getString(1);
                    String lastName = phones.getString(2);
                    contactData = "getContactDataByMimeType mimeType=" + mimeType + " firstName=" + firstName + " lastName=" + lastName;
                    String[] names = new String[]{firstName, lastName};
                    Logger.debug(TAG, contactData);
                    return names;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getContactDataByMimeType Exception: " + e.getMessage(), e);
            return null;
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        return null;
    }

    /**
     * Tries the number as given, then the form that PhoneNumberUtils.formatInternationalNumber
     * returns for NATIONAL format, and reports true on the first hit.
     */
    public synchronized boolean hasContact(String phoneNumber){
    	if (TextUtils.isEmpty(phoneNumber)){
    		return false;
    	}
    	
  	    String lookup = getContactLookup(phoneNumber);
        if (!TextUtils.isEmpty(lookup)){
        	return true;
        }
        
        String formattedNumber = PhoneNumberUtils.formatInternationalNumber(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        if (!TextUtils.isEmpty(getContactLookup(formattedNumber))){
        	return true;    
        }	
    	
    	return false;
    }
    
    /**
     * Returns the LOOKUP_KEY of the first PhoneLookup match, or null for an empty number, no match
     * or an exception.
     */
    public synchronized String getContactLookup(String phoneNumber){
    	Logger.debug(TAG, "getContactLookup phone=" + phoneNumber);
    	String lookup = null;
        if (TextUtils.isEmpty(phoneNumber)){
        	return lookup;
        }
        
        String[] proj = new String [] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY} ;
        ContentResolver resolver = context.getContentResolver();
        Cursor contactCurs = null; 
        
    	try {
    		Uri uri = buildPhoneLookupUri(phoneNumber);
    		if (uri == null){
    		  return lookup;
    		}
    	    contactCurs = resolver.query(uri, proj, null, null, null);
    	    if (contactCurs != null && contactCurs.moveToFirst()){
                String displayName = contactCurs.getString(0);
                lookup = contactCurs.getString(1);
                // getContactIdByLookup here runs an extra query only to add the id to the log
                // line.
                Logger.debug(TAG, "isContactExist phone=" + phoneNumber + " displayName=" + displayName + " lookupKey=" + lookup +
                              " contactId=" + getContactIdByLookup(lookup));
                return lookup;
            }
        }
        catch(Exception e){
        	Logger.error(TAG, "isContactExist for phone "+phoneNumber+" Exception : "+e.getMessage(),e);
        } finally{
            if (contactCurs != null){
               contactCurs.close();
            }
      	}
        Logger.debug(TAG, "hasRawContactInAccount FALSE");
    	return null;
    }
    
    /**
     * Inserts one group-membership data row linking the raw contact to the group row id; a
     * negative id returns false before any write.
     */
    protected boolean addContactToGroup(ContentResolver contentResolver, long groupId, long rawContactId) {
    	if(rawContactId < 0){
    		return false;
    	}
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        try {
	    	ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
	        builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
	        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
	        builder.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
	        operationList.add(builder.build());

	        contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
    	}
    	catch (Exception e){
    		Logger.error(TAG, "addContactToGroup exception : "+e.getMessage(),e);
    		return false;
    	}
        return true;
    }
    
    /**
     * A lookup that resolves to -1 gives null; otherwise the result is the normalized number,
     * which may be an empty string.
     */
    public String getPhoneNumberByLookup(String lookup) {
    	Logger.debug(TAG, "getContactPhoneNumberByLookup "+lookup);
    	
    	if (TextUtils.isEmpty(lookup)){
    		return null;
    	}
    	long contactId = getContactIdByLookup(lookup);
        if (contactId < 0)
            return null;
        return getPhoneNumberByContactId(this.context, contactId);
    }

    /**
     * Resolves the phone to a lookup key first, so a number with no contact returns null through
     * the empty-key check.
     */
    public Bitmap getContactPhotoByPhone(String phone){
        if (TextUtils.isEmpty(phone)){
            return null;
        }
        return getContactPhotoByLookup(getContactLookup(phone));
    }

    public Bitmap getContactPhotoByLookup(String lookup){
        if (TextUtils.isEmpty(lookup)){
            return null;
        }

        // getContactPhotoStream re-resolves this lookup key to the contact's current key before
        // matching Photo rows.
        InputStream is = getContactPhotoStream(lookup);
        if (is == null) {
            return null;
        }
        // BitmapFactory returns null when the bytes cannot be decoded, so callers must handle null
        // even when a photo row exists.
        return BitmapFactory.decodeStream(is);
    }

    public String getDisplayNameByLookup(String lookup){
	    	
    	if (TextUtils.isEmpty(lookup)){
    		return null;
    	}
    	Uri uri = buildLookupUri(lookup);    	
    	
    	Cursor contactCurs = null;
    	try {
    		contactCurs = context.getContentResolver().query(uri, displayNameProjection, null, null, null);
    	    if (contactCurs != null && contactCurs.moveToFirst()){
    	    	return contactCurs.getString(0);
    	    }
        }
        catch(Exception e){
        	Logger.error(TAG, "getContactInfo error : ", e);
        } finally {
    		if (contactCurs != null){
    		   contactCurs.close();
    		}
      	}
  		return null; 
    }

    /**
     * Encoding keeps characters such as '#' or '/' in the number from changing the path.
     */
    private static Uri buildPhoneLookupUri(String strNumber) {
        return Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(strNumber));
    }

    /**
     * The key is appended without encoding, unlike the phone lookup URI.
     */
    private static Uri buildLookupUri(String lookupKey){
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
    }

    /**
     * Same PhoneLookup query as getContactLookup but projecting only LOOKUP_KEY; returns the first
     * row's key or null.
     */
    public String getLookupByPhoneNumber(String number){
    	if (TextUtils.isEmpty(number)){
    		return null;
    	}

        Cursor phones = null;
    	try {
       		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
       		phones = context.getContentResolver().query(uri, lookupProjection, null, null, null);

       		if (phones != null && phones.moveToFirst()){
                String lookup = phones.getString(0);
                Logger.debug(TAG, "getLookupByPhoneNumber find lookup " + lookup);
                return lookup;
      	    }
        }
        catch(Exception e){
        	Logger.error(TAG, "getLookupByPhoneNumber error : ", e);
        } finally {
        	if (phones != null){
        	   phones.close();
        	}
      	}
  		return null;
    }
    
}
