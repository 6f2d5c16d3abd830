package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;

import androidx.core.app.NotificationManagerCompat;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.data.Attachment;
import com.zalneren.callsautoresponder.data.Message;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.Status;

import java.util.ArrayList;
import java.util.List;

import core.ResponderListItem;
import model.StatusFieldReader;

import app.contacts.ContactsHandler;
import progress.ProgressListener;

import logging.DebugLog;

/**
 * The older database API of the status editor, the diagnostic screen, the widget and the content
 * providers: a facade over the Room database (autoresponses.db). Its tables are the Room tables;
 * the tables Room's schema lacks (attachments of a message, diagnostic results, the Subscription
 * screen's texts) are created
 * here. Writes tell Room's invalidation tracker, so the screens that observe Room see them.
 */
public class AppDatabase {
	private static final String TAG = "AppDatabase";

	/** Status type of this app's statuses and profiles (keyword replies). */
	private static final int KEYWORD_TYPE = CallsAutoresponderApplication.KEYWORD_STATUS_TYPE;

	private static AppDatabase instance;

	private final Context context;
	private final CallsAutoresponderDataBase room;
	private final StatusesTable statusesTable = new StatusesTable();
	private final MessagesTable messagesTable = new MessagesTable();
	private final AttachmentsTable attachmentsTable = new AttachmentsTable();
	private final ProfilesTable profilesTable = new ProfilesTable();
	private final ContactListTable contactListTable = new ContactListTable();
	private final BlockListTable blockListTable = new BlockListTable();
	private final DiagnosticTable diagnosticTable = new DiagnosticTable();
	private final Permissions permissions = new Permissions();
	private final Settings settings = new Settings();
	private final StatusDao statusDao = new StatusDao();
	private final LogsTable logsTable = new LogsTable();
	private final SubscriptionTable subscriptionTable = new SubscriptionTable();
	private final RespondersTable respondersTable = new RespondersTable();
	private final ConfigTable configTable = new ConfigTable();

	private AppDatabase(Context context) {
		this.context = context.getApplicationContext();
		room = ((CallsAutoresponderApplication) this.context).getDatabase();
	}

	public static synchronized AppDatabase getInstance(Context context) {
		if (instance == null || instance.room != ((CallsAutoresponderApplication) context.getApplicationContext()).getDatabase()) {
			instance = new AppDatabase(context);
		}
		return instance;
	}

	/** The Room database's connection; opening it creates or migrates the file, and adds the facade's own tables. */
	public SupportSQLiteDatabase getDatabase() {
		SupportSQLiteDatabase db = room.getOpenHelper().getWritableDatabase();
		prepareTable(db, "attachments");
		prepareTable(db, "diagnostic");
		prepareTable(db, "subscription");
		prepareTable(db, "responders");
		prepareTable(db, "config");
		return db;
	}

	/**
	 * Makes sure a table exists before it is queried: the facade's own tables are created here; the
	 * Room tables exist once the database is open.
	 */
	public static void prepareTable(SupportSQLiteDatabase db, String table) {
		if ("attachments".equals(table)) {
			db.execSQL("CREATE TABLE IF NOT EXISTS `attachments` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `message_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT, `url` TEXT)");
		} else if ("subscription".equals(table)) {
			db.execSQL("CREATE TABLE IF NOT EXISTS `subscription` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` INTEGER NOT NULL, `status_id` INTEGER NOT NULL, `keywords` TEXT, `message` TEXT, UNIQUE(`type`, `status_id`))");
		} else if ("responders".equals(table)) {
			db.execSQL("CREATE TABLE IF NOT EXISTS `responders` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT)");
		} else if ("config".equals(table)) {
			db.execSQL("CREATE TABLE IF NOT EXISTS `config` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` INTEGER NOT NULL, `status_id` INTEGER NOT NULL, `account_name` TEXT, `username` TEXT, UNIQUE(`type`, `status_id`))");
		} else if ("diagnostic".equals(table)) {
			db.execSQL("CREATE TABLE IF NOT EXISTS `diagnostic` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `step` INTEGER NOT NULL, `result` INTEGER NOT NULL, `time` INTEGER NOT NULL)");
		} else {
			try (Cursor cursor = db.query("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new Object[]{table})) {
				if (!cursor.moveToFirst() || cursor.getInt(0) == 0) {
					DebugLog.e(TAG, "prepareTable: no table " + table);
				}
			}
		}
	}

	private void changed() {
		room.getInvalidationTracker().refreshVersionsAsync();
	}

	private static boolean flag(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column)) == 1;
	}

	public StatusesTable getStatusesTable() {
		return statusesTable;
	}

	public MessagesTable getMessagesTable() {
		return messagesTable;
	}

	public AttachmentsTable getAttachmentsTable() {
		return attachmentsTable;
	}

	public ProfilesTable getProfilesTable() {
		return profilesTable;
	}

	public ContactListTable getContactListTable() {
		return contactListTable;
	}

	public BlockListTable getBlockListTable() {
		return blockListTable;
	}

	public DiagnosticTable getDiagnosticTable() {
		return diagnosticTable;
	}

	public SubscriptionTable getSubscriptionTable() {
		return subscriptionTable;
	}

	public RespondersTable getRespondersTable() {
		return respondersTable;
	}

	public ConfigTable getConfigTable() {
		return configTable;
	}

	public Permissions getPermissions() {
		return permissions;
	}

	public Settings getSettings() {
		return settings;
	}

	/** The debug log rows (ServerRequestService empties them after an upload). */
	public LogsTable getLogsTable() {
		return logsTable;
	}

	/** The contact lists of statuses as the contact-group jobs fill them (AddContactGroupIntentService). */
	public StatusDao getStatusDao() {
		return statusDao;
	}

	/**
	 * The profile with this _id, or null; with its status (its callers, the widget and SenderService, read
	 * it), and the status's message when withMessage is set.
	 */
	public Profile getProfile(int profileId, boolean withMessage) {
		try (Cursor c = getDatabase().query("SELECT * FROM profilers WHERE _id = ?", new Object[]{profileId})) {
			if (!c.moveToFirst()) {
				return null;
			}
			Profile profile = new Profile(c.getInt(c.getColumnIndexOrThrow("_id")),
					c.getInt(c.getColumnIndexOrThrow("status_id")), c.getInt(c.getColumnIndexOrThrow("status_type")),
					c.getString(c.getColumnIndexOrThrow("start_time")), c.getString(c.getColumnIndexOrThrow("end_time")),
					c.getString(c.getColumnIndexOrThrow("start_date")), c.getString(c.getColumnIndexOrThrow("end_date")),
					flag(c, "active"), flag(c, "has_alarm"), flag(c, "is_repeat"), flag(c, "is_default"));
			profile.setWorkingNow(flag(c, "working"));
			profile.setRepeatDays(flag(c, "repeat_0"), flag(c, "repeat_1"), flag(c, "repeat_2"), flag(c, "repeat_3"),
					flag(c, "repeat_4"), flag(c, "repeat_5"), flag(c, "repeat_6"));
			profile.setRepeatMonthly(flag(c, "repeat_monthly"));
			profile.setRepeatYearly(flag(c, "repeat_yearly"));
			profile.setRunId(c.getInt(c.getColumnIndexOrThrow("last_run_id")));
			profile.setSenderType(c.getInt(c.getColumnIndexOrThrow("sender_type")));
			profile.setTemporary(flag(c, "is_temporary"));
			profile.setStatus(statusesTable.getStatus(profile.getStatusId()));
			if (withMessage && profile.getStatus() != null) {
				profile.getStatus().setMessage(messagesTable.getMessage(profile.getStatus().getMsgId()));
			}
			return profile;
		}
	}

	/** Label of the profile the widget switches on and off. */
	public String getDefaultProfileLabel() {
		return context.getString(context.getApplicationInfo().labelRes);
	}

	/**
	 * Creates the default profile (switched by hand, no schedule) with a status of that name and an
	 * empty message, unless a default profile exists; returns the default profile's id.
	 */
	public static long createDefaultProfile(Context context, String label) {
		AppDatabase db = getInstance(context);
		int defaultId = db.settings.getDefaultProfileId();
		if (defaultId > 0 && db.statusesTable.getStatus(db.getProfile(defaultId, false).getStatusId()) != null) {
			return defaultId;
		}
		long statusId = db.statusesTable.getStatusId(label);
		if (statusId < 0) {
			statusId = db.statusesTable.addStatus(label, KEYWORD_TYPE);
			long messageId = db.messagesTable.addMessage(1, "", (int) statusId);
			db.statusesTable.setMessageId((int) statusId, (int) messageId);
		}
		ContentValues cv = new ContentValues();
		cv.put("status_id", statusId);
		cv.put("status_type", KEYWORD_TYPE);
		for (String column : new String[]{"active", "working", "has_alarm", "is_repeat", "repeat_0", "repeat_1", "repeat_2",
				"repeat_3", "repeat_4", "repeat_5", "repeat_6", "repeat_monthly", "repeat_yearly", "last_run_id", "sender_type", "is_temporary"}) {
			cv.put(column, 0);
		}
		cv.put("is_default", 1);
		SupportSQLiteDatabase sql = db.getDatabase();
		if (defaultId > 0) {
			cv.put("_id", defaultId);
		}
		long profileId = sql.insert("profilers", SQLiteDatabase.CONFLICT_REPLACE, cv);
		db.changed();
		return profileId;
	}

	/** Table statuses: the replies. */
	public class StatusesTable {
		/** The visible statuses of a type, in the order they were added. */
		public ArrayList<Status> getStatuses(int type) {
			ArrayList<Status> statuses = new ArrayList<>();
			try (Cursor c = getDatabase().query("SELECT * FROM statuses WHERE type = ? AND visible = 1 ORDER BY _id", new Object[]{type})) {
				while (c.moveToNext()) {
					statuses.add(toStatus(c));
				}
			}
			return statuses;
		}

		/** The status with this _id (visible or not), or null. */
		public Status getStatus(int id) {
			try (Cursor c = getDatabase().query("SELECT * FROM statuses WHERE _id = ?", new Object[]{id})) {
				return c.moveToFirst() ? toStatus(c) : null;
			}
		}

		private Status toStatus(Cursor c) {
			return new Status(c.getInt(c.getColumnIndexOrThrow("_id")), c.getInt(c.getColumnIndexOrThrow("type")),
					c.getString(c.getColumnIndexOrThrow("name")), c.getInt(c.getColumnIndexOrThrow("message_id")),
					c.getString(c.getColumnIndexOrThrow("keywords")), flag(c, "is_keyword_part_of_sentence"), 0,
					true, false, false, false, false, flag(c, "visible"),
					flag(c, "respond_to_sms"), flag(c, "respond_to_whatsapp"), flag(c, "respond_to_whatsapp_business"),
					flag(c, "respond_to_facebook"), flag(c, "respond_to_google_voice"), flag(c, "respond_to_hangouts"),
					flag(c, "respond_to_instagram"), flag(c, "respond_to_telegram"), flag(c, "respond_to_linkedin"),
					flag(c, "respond_to_viber"), flag(c, "respond_to_skype"), flag(c, "respond_to_line"),
					flag(c, "respond_to_kakao_talk"), flag(c, "respond_to_signal"), flag(c, "respond_to_discord"));
		}

		/** Adds a status with no message yet (message id -1); the other columns take the table's defaults. */
		public long addStatus(String name, int type) {
			ContentValues cv = new ContentValues();
			cv.put("type", type);
			cv.put("name", name);
			cv.put("message_id", -1);
			cv.put("is_default", 0);
			cv.put("is_keyword_part_of_sentence", 0);
			long id = getDatabase().insert("statuses", SQLiteDatabase.CONFLICT_ABORT, cv);
			changed();
			return id;
		}

		void setMessageId(int id, int messageId) {
			getDatabase().execSQL("UPDATE statuses SET message_id = ? WHERE _id = ?", new Object[]{messageId, id});
			changed();
		}

		public void deleteStatus(int id) {
			getDatabase().execSQL("DELETE FROM statuses WHERE _id = ?", new Object[]{id});
			changed();
		}

		public boolean isNameExists(String name) {
			return getStatusId(name) >= 0;
		}

		/** The _id of the status with this name, or -1. */
		public long getStatusId(String name) {
			try (Cursor c = getDatabase().query("SELECT _id FROM statuses WHERE name = ?", new Object[]{name})) {
				return c.moveToFirst() ? c.getLong(0) : -1;
			}
		}

		/** Writes the editor's fields; calls, MS Teams, visibility and type keep their stored values. */
		public void updateStatus(int id, String name, int messageId, String keywords, boolean keywordCanBePart,
				boolean sms, boolean whatsapp, boolean whatsappBusiness, boolean facebook, boolean googleVoice,
				boolean hangouts, boolean instagram, boolean telegram, boolean linkedin, boolean viber,
				boolean skype, boolean line, boolean kakaoTalk, boolean signal, boolean discord) {
			getDatabase().execSQL("UPDATE statuses SET name = ?, message_id = ?, keywords = ?, is_keyword_part_of_sentence = ?,"
					+ " respond_to_sms = ?, respond_to_whatsapp = ?, respond_to_whatsapp_business = ?, respond_to_facebook = ?,"
					+ " respond_to_google_voice = ?, respond_to_hangouts = ?, respond_to_instagram = ?, respond_to_telegram = ?,"
					+ " respond_to_linkedin = ?, respond_to_viber = ?, respond_to_skype = ?, respond_to_line = ?,"
					+ " respond_to_kakao_talk = ?, respond_to_signal = ?, respond_to_discord = ? WHERE _id = ?",
					new Object[]{name, messageId, keywords, keywordCanBePart ? 1 : 0, sms ? 1 : 0, whatsapp ? 1 : 0,
							whatsappBusiness ? 1 : 0, facebook ? 1 : 0, googleVoice ? 1 : 0, hangouts ? 1 : 0, instagram ? 1 : 0,
							telegram ? 1 : 0, linkedin ? 1 : 0, viber ? 1 : 0, skype ? 1 : 0, line ? 1 : 0, kakaoTalk ? 1 : 0,
							signal ? 1 : 0, discord ? 1 : 0, id});
			changed();
		}
	}

	/** Table messages: the reply texts. */
	public class MessagesTable {
		public long addMessage(int type, String text, int statusId) {
			ContentValues cv = new ContentValues();
			cv.put("_type", type);
			cv.put("_message", text);
			cv.put("_statusId", statusId);
			long id = getDatabase().insert("messages", SQLiteDatabase.CONFLICT_ABORT, cv);
			changed();
			return id;
		}

		public void updateMessage(int id, int type, String text) {
			getDatabase().execSQL("UPDATE messages SET _type = ?, _message = ? WHERE _id = ?", new Object[]{type, text, id});
			changed();
		}

		/** Deletes the message and its attachment rows. */
		public void deleteMessage(int id) {
			getDatabase().execSQL("DELETE FROM messages WHERE _id = ?", new Object[]{id});
			attachmentsTable.deleteAttachments(id);
			changed();
		}

		/** The message with its attachments, or null. */
		public Message getMessage(int id) {
			try (Cursor c = getDatabase().query("SELECT _type, _message, _statusId FROM messages WHERE _id = ?", new Object[]{id})) {
				if (!c.moveToFirst()) {
					return null;
				}
				Message message = new Message(id, c.getInt(0), c.getString(1), c.getInt(2));
				message.setAttachments(attachmentsTable.getAttachments(id));
				return message;
			}
		}
	}

	/** Table attachments (the facade's own): the parts of a message that are files or media. */
	public class AttachmentsTable {
		public void addAttachment(int messageId, int type, String name, String url) {
			ContentValues cv = new ContentValues();
			cv.put("message_id", messageId);
			cv.put("type", type);
			cv.put("name", name);
			cv.put("url", url);
			getDatabase().insert("attachments", SQLiteDatabase.CONFLICT_ABORT, cv);
		}

		public void deleteAttachments(int messageId) {
			getDatabase().execSQL("DELETE FROM attachments WHERE message_id = ?", new Object[]{messageId});
		}

		/** The attachments of a message, in the order they were added. */
		public ArrayList<Attachment> getAttachments(int messageId) {
			ArrayList<Attachment> attachments = new ArrayList<>();
			try (Cursor c = getDatabase().query("SELECT _id, url, name, type FROM attachments WHERE message_id = ? ORDER BY _id", new Object[]{messageId})) {
				while (c.moveToNext()) {
					attachments.add(new Attachment(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3)));
				}
			}
			return attachments;
		}
	}

	/** Table profilers: the schedules that run a status. */
	public class ProfilesTable {
		/** True when an active profile runs the status. */
		public boolean isStatusActive(Context context, int statusId) {
			try (Cursor c = getDatabase().query("SELECT count(*) FROM profilers WHERE status_id = ? AND active = 1", new Object[]{statusId})) {
				return c.moveToFirst() && c.getInt(0) > 0;
			}
		}

		/** Sets the active flag of the profiles that run the status (ShortStatus's off button). */
		public void setActive(int statusId, boolean active) {
			getDatabase().execSQL("UPDATE profilers SET active = ? WHERE status_id = ?", new Object[]{active ? 1 : 0, statusId});
			changed();
		}

		public void deleteByStatusId(int statusId) {
			getDatabase().execSQL("DELETE FROM profilers WHERE status_id = ?", new Object[]{statusId});
			changed();
		}
	}

	/** Table contact_lists_2: the contact lists of a status. */
	public class ContactListTable {
		public int getContactsCount(int statusId, int listType) {
			try (Cursor c = getDatabase().query("SELECT count(*) FROM contact_lists_2 WHERE status_id = ? AND type = ?", new Object[]{statusId, listType})) {
				return c.moveToFirst() ? c.getInt(0) : 0;
			}
		}
	}

	/** Table block_lists: the numbers and ranges a status does not answer. */
	public class BlockListTable {
		public int getBlockedCount(int statusId) {
			try (Cursor c = getDatabase().query("SELECT count(*) FROM block_lists WHERE status_id = ?", new Object[]{statusId})) {
				return c.moveToFirst() ? c.getInt(0) : 0;
			}
		}
	}

	/** Table diagnostic (the facade's own): results of the diagnostic screen's run. */
	public class DiagnosticTable {
		public void clear() {
			getDatabase().execSQL("DELETE FROM diagnostic");
		}
	}

	/** Table subscription (the facade's own): the Subscription screen's texts, one per type and status (-1: general). */
	public class SubscriptionTable {
		public ArrayList<StatusFieldReader> getFields(int statusId) {
			ArrayList<StatusFieldReader> fields = new ArrayList<>();
			try (Cursor c = getDatabase().query("SELECT type, keywords, message FROM subscription WHERE status_id = ?", new Object[]{statusId})) {
				while (c.moveToNext()) {
					fields.add(new StatusFieldReader(c.getInt(0), statusId, c.getString(1), c.getString(2)));
				}
			}
			return fields;
		}

		public void saveField(StatusFieldReader field) {
			ContentValues cv = new ContentValues();
			cv.put("type", field.getType());
			cv.put("status_id", field.getStatusId());
			cv.put("keywords", field.getKeywords());
			cv.put("message", field.getMessage());
			getDatabase().insert("subscription", SQLiteDatabase.CONFLICT_REPLACE, cv);
		}

		public void saveFields(List<StatusFieldReader> fields) {
			for (StatusFieldReader field : fields) {
				saveField(field);
			}
		}
	}

	/** Table responders (the facade's own): the legacy responders EditStatus lists when they are supported. */
	public class RespondersTable {
		public ArrayList<ResponderListItem> getResponders() {
			ArrayList<ResponderListItem> responders = new ArrayList<>();
			try (Cursor c = getDatabase().query("SELECT _id, name FROM responders ORDER BY _id", new Object[0])) {
				while (c.moveToNext()) {
					responders.add(new ResponderListItem(c.getInt(0), c.getString(1)));
				}
			}
			return responders;
		}
	}

	/**
	 * Table config (the facade's own): the legacy responders' account data, one row per type and status
	 * (-1: general); the account name is read as the item's keywords, the username as its message.
	 */
	public class ConfigTable {
		public ArrayList<StatusFieldReader> getItems(int statusId) {
			ArrayList<StatusFieldReader> items = new ArrayList<>();
			try (Cursor c = getDatabase().query("SELECT type, account_name, username FROM config WHERE status_id = ?", new Object[]{statusId})) {
				while (c.moveToNext()) {
					items.add(new StatusFieldReader(c.getInt(0), statusId, c.getString(1), c.getString(2)));
				}
			}
			return items;
		}
	}

	/** What the app has been granted. */
	public class Permissions {
		/** Permission 1: notification access, which the reply engine's listener needs to see messages. */
		public boolean hasPermission(int permission) {
			if (permission == 1) {
				return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
			}
			return false;
		}
	}

	/** App-wide settings kept in the database. */
	public class Settings {
		/** The _id of the default profile, or 0 when there is none. */
		public int getDefaultProfileId() {
			try (Cursor c = getDatabase().query("SELECT _id FROM profilers WHERE is_default = 1", new Object[0])) {
				return c.moveToFirst() ? c.getInt(0) : 0;
			}
		}
	}

	/** Table logs: the debug log. Added for ServerRequestService (background area). */
	public class LogsTable {
		public void clear() {
			getDatabase().execSQL("DELETE FROM logs");
			changed();
		}
	}

	/**
	 * Fills the contact lists (table contact_lists_2) of a status from contacts: a contact already
	 * in the list is not added twice. Added for AddContactGroupIntentService (background area).
	 */
	public class StatusDao {
		/** Adds the contacts (ContactsContract contact ids) to the status's list. */
		public void loadContacts(Context context, int statusId, int listType, ArrayList<Long> contactIds,
		                         ProgressListener listener) {
			addContacts(context, statusId, listType, contactIds, -1, listener);
		}

		/**
		 * Adds the contacts to the status's list with one personalized message (a new row of
		 * messages) that each of them is answered with.
		 */
		public void assignMessage(Context context, int statusId, int listType, ArrayList<Long> contactIds,
		                          String message, ProgressListener listener) {
			int messageId = (int) messagesTable.addMessage(1, message, statusId);
			addContacts(context, statusId, listType, contactIds, messageId, listener);
		}

		/** Adds the contacts given by their lookup keys to the status's list. */
		public void addContactsToStatusList(int statusId, int listType, String[] lookups, ProgressListener listener) {
			ArrayList<Long> contactIds = new ArrayList<>();
			for (String lookup : lookups) {
				long contactId = ContactsHandler.getInstance(context).getContactIdByLookup(lookup);
				if (contactId >= 0) {
					contactIds.add(contactId);
				}
			}
			addContacts(context, statusId, listType, contactIds, -1, listener);
		}

		private void addContacts(Context context, int statusId, int listType, ArrayList<Long> contactIds,
		                         int messageId, ProgressListener listener) {
			SupportSQLiteDatabase db = getDatabase();
			int done = 0;
			for (Long contactId : contactIds) {
				try (Cursor c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
						new String[]{ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME},
						ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(contactId)}, null)) {
					if (c != null && c.moveToFirst()) {
						String lookup = c.getString(0);
						if (messageId >= 0) {
							db.execSQL("DELETE FROM contact_lists_2 WHERE status_id = ? AND type = ? AND lookup = ?",
									new Object[]{statusId, listType, lookup});
						}
						try (Cursor exists = db.query("SELECT count(*) FROM contact_lists_2 WHERE status_id = ? AND type = ? AND lookup = ?",
								new Object[]{statusId, listType, lookup})) {
							if (exists.moveToFirst() && exists.getInt(0) == 0) {
								ContentValues cv = new ContentValues();
								cv.put("status_id", statusId);
								cv.put("type", listType);
								cv.put("lookup", lookup);
								cv.put("contact_id", contactId);
								cv.put("display_name", c.getString(1));
								cv.put("message_id", messageId);
								db.insert("contact_lists_2", SQLiteDatabase.CONFLICT_ABORT, cv);
							}
						}
					}
				} catch (Exception e) {
					DebugLog.e(TAG, "addContacts contactId=" + contactId, e);
				}
				if (listener != null) {
					listener.onProgress(100 * ++done / contactIds.size());
				}
			}
			changed();
		}

		// (ImportDbService, import area)
		/** The _id of the status with this name, or -1. */
		public long getStatusId(String name) {
			return statusesTable.getStatusId(name);
		}

		/** Adds a status with no message yet; returns its _id, or -1. */
		public long insertStatus(String name, int type) {
			return statusesTable.addStatus(name, type);
		}

		public Status getStatusById(int statusId) {
			return statusesTable.getStatus(statusId);
		}

		/**
		 * Writes an imported line: the flag of column 2 (keyword may be part of a sentence) and the
		 * option columns in the order of this app's CSV (sms, whatsapp, whatsapp business, facebook,
		 * google voice, hangouts, instagram, telegram, linkedin, viber, skype, line, kakao talk,
		 * signal, discord). False when the status is missing.
		 */
		public boolean saveStatusWithKeywords(int statusId, String name, int keywordId, String keywords, boolean keywordCanBePart,
				boolean sms, boolean whatsapp, boolean whatsappBusiness, boolean facebook, boolean googleVoice,
				boolean hangouts, boolean instagram, boolean telegram, boolean linkedin, boolean viber,
				boolean skype, boolean line, boolean kakaoTalk, boolean signal, boolean discord) {
			if (statusesTable.getStatus(statusId) == null) {
				return false;
			}
			statusesTable.updateStatus(statusId, name, keywordId, keywords, keywordCanBePart, sms, whatsapp, whatsappBusiness,
					facebook, googleVoice, hangouts, instagram, telegram, linkedin, viber, skype, line, kakaoTalk, signal, discord);
			return true;
		}
	}

	// ---- sending (SenderService, SmsSentReceiver, ExportLogsIntentService)

	private final SendingTable sendingTable = new SendingTable();
	private final SentLogDao sentLogDao = new SentLogDao();

	/** The sent reports as the SMS sending and its results (SmsSentReceiver) track them. */
	public SendingTable getSendingTable() {
		return sendingTable;
	}

	/** The messages table under the name SmsSentReceiver uses. */
	public MessagesTable getMessageTable() {
		return messagesTable;
	}

	/** The messages table under the name SenderService uses. */
	public MessagesTable getMessageDao() {
		return messagesTable;
	}

	/** The exports of the sent reports (ExportLogsIntentService). */
	public SentLogDao getLogDao() {
		return sentLogDao;
	}

	/** The active profiles of this type that run the status. */
	public ArrayList<Integer> getActiveProfileIds(int statusId, int statusType) {
		ArrayList<Integer> ids = new ArrayList<>();
		try (Cursor c = getDatabase().query("SELECT _id FROM profilers WHERE status_id = ? AND status_type = ? AND active = 1",
				new Object[]{statusId, statusType})) {
			while (c.moveToNext()) {
				ids.add(c.getInt(0));
			}
		}
		return ids;
	}

	/** True when an active profile of this type runs the status. */
	public boolean isStatusEnabled(int statusId, int statusType) {
		return !getActiveProfileIds(statusId, statusType).isEmpty();
	}

	/**
	 * The id of a message of no status (-1) with this text (the diagnostic's test text), added when there is
	 * none, so that a sending of the text has a message to point at.
	 */
	public int getTextMessageId(String text) {
		try (Cursor c = getDatabase().query("SELECT _id FROM messages WHERE _statusId = -1 AND _message = ?", new Object[]{text})) {
			if (c.moveToFirst()) {
				return c.getInt(0);
			}
		}
		return (int) messagesTable.addMessage(1, text, -1);
	}

	/**
	 * Records the message a profile's run has sent (SenderService "send"): a sent report (2) of the message,
	 * with the status's keywords and no recipient.
	 */
	public long insertSent(int profileId, int runId, int statusId, int statusType, String statusName, int messageId, int messageType) {
		Status status = statusesTable.getStatus(statusId);
		return sendingTable.addSending(profileId, runId, "", messageType, messageId, statusName, statusType,
				status == null ? null : status.getKeyWords(), 2);
	}

	/** The failed SMS (status 3) of a profile's run wait (1) to be sent again. */
	public void markRunForResend(long profileId, int runId) {
		getDatabase().execSQL("UPDATE sending_mms_v2 SET status = 1, error_type = 0 WHERE profile_id = ? AND run_id = ? AND status = 3 AND send_type = 1",
				new Object[]{profileId, runId});
		changed();
	}

	/** The sent report, when its SMS failed (status 3), waits (1) to be sent again. */
	public void markMessageForResend(int sentId) {
		getDatabase().execSQL("UPDATE sending_mms_v2 SET status = 1, error_type = 0 WHERE _id = ? AND status = 3 AND send_type = 1",
				new Object[]{sentId});
		changed();
	}

	/**
	 * Table sending_mms_v2 (Room's sent reports): status 1 waiting, 2 sent, 3 failed, 5 in progress;
	 * error_type 1 marks an error; multipart_sent holds one mark per SMS part, '0' unsent, '1' sent.
	 */
	public class SendingTable {
		/** Adds a sent report now; returns its id. */
		public long addSending(int profileId, int runId, String phoneNumber, int sendType, int messageId,
		                       String statusName, int statusType, String keywords, int status) {
			long now = System.currentTimeMillis();
			ContentValues cv = new ContentValues();
			cv.put("profile_id", profileId);
			cv.put("phone_number", phoneNumber);
			cv.put("send_type", sendType);
			cv.put("message", messageId);
			cv.put("due_time", now);
			cv.put("error_type", 0);
			cv.put("status", status);
			cv.put("run_id", runId);
			cv.put("sending_time", now);
			cv.put("status_name", statusName);
			cv.put("status_type", statusType);
			cv.put("keywords", keywords);
			cv.put("display_name", "");
			long id = getDatabase().insert("sending_mms_v2", SQLiteDatabase.CONFLICT_ABORT, cv);
			changed();
			return id;
		}

		/** The sending goes out in this many SMS parts, none of them sent yet. */
		public void setParts(long id, int parts) {
			getDatabase().execSQL("UPDATE sending_mms_v2 SET multipart_sent = ? WHERE _id = ?",
					new Object[]{new String(new char[parts]).replace('\0', '0'), id});
		}

		public void markPartSent(int id, int partId) {
			String parts = getParts(id);
			if (parts != null && partId < parts.length()) {
				getDatabase().execSQL("UPDATE sending_mms_v2 SET multipart_sent = ? WHERE _id = ?",
						new Object[]{parts.substring(0, partId) + '1' + parts.substring(partId + 1), id});
			}
		}

		public boolean isAllPartsSent(int id) {
			String parts = getParts(id);
			return parts == null || parts.indexOf('0') < 0;
		}

		private String getParts(int id) {
			try (Cursor c = getDatabase().query("SELECT multipart_sent FROM sending_mms_v2 WHERE _id = ?", new Object[]{id})) {
				return c.moveToFirst() ? c.getString(0) : null;
			}
		}

		/** A part's result while other parts are outstanding: the error mark of the sending (1: a part failed). */
		public void updatePartsStatus(int id, int errorType) {
			getDatabase().execSQL("UPDATE sending_mms_v2 SET error_type = ? WHERE _id = ?", new Object[]{errorType, id});
			changed();
		}

		/** The parts status updatePartsStatus set: 1 when a part of the sending failed. */
		public int getPending(int id) {
			try (Cursor c = getDatabase().query("SELECT error_type FROM sending_mms_v2 WHERE _id = ?", new Object[]{id})) {
				return c.moveToFirst() ? c.getInt(0) : 0;
			}
		}

		public void updateStatus(int id, int status, int errorType) {
			getDatabase().execSQL("UPDATE sending_mms_v2 SET status = ?, error_type = ? WHERE _id = ?", new Object[]{status, errorType, id});
			changed();
		}

		/** The sending's last part has left at this time: one still in progress (5) is sent (2). */
		public void markSent(long id, long time) {
			getDatabase().execSQL("UPDATE sending_mms_v2 SET sending_time = ?, status = CASE WHEN status = 5 THEN 2 ELSE status END WHERE _id = ?",
					new Object[]{time, id});
			changed();
		}

		/** The sending, with the status of its profile, or null. */
		public common.Sending getSending(long id) {
			ArrayList<common.Sending> sendings = query("s._id = ?", new Object[]{id});
			return sendings.isEmpty() ? null : sendings.get(0);
		}

		/** The sendings of a profile's run that wait (1) to be sent. */
		public ArrayList<common.Sending> getWaiting(long profileId, int runId) {
			return query("s.profile_id = ? AND s.run_id = ? AND s.status = 1", new Object[]{profileId, runId});
		}

		private ArrayList<common.Sending> query(String where, Object[] args) {
			ArrayList<common.Sending> sendings = new ArrayList<>();
			try (Cursor c = getDatabase().query("SELECT s._id, s.profile_id, s.run_id, s.phone_number, s.send_type, s.message,"
					+ " s.status, s.status_type, ifnull(p.status_id, -1) FROM sending_mms_v2 s LEFT JOIN profilers p ON p._id = s.profile_id WHERE " + where, args)) {
				while (c.moveToNext()) {
					sendings.add(new common.Sending(c.getLong(0), c.getInt(1), c.getInt(2), c.getString(3), c.getInt(4), c.getInt(5),
							c.getInt(6), c.getInt(7), c.getInt(8)));
				}
			}
			return sendings;
		}
	}

	/** The CSV exports of the sent reports, written as the reports screens write them (ExportLogViewModel). */
	public class SentLogDao {
		/** The general log: one line per run of a profile with its counts per messenger. */
		public void exportSentList(String fileName, listeners.ExportProgressCallback callback) {
			app.viewmodel.ExportLogViewModel export = newExport();
			report(export, fileName, callback);
			run((scope, continuation) -> export.exportGeneralLogs(fileName, continuation));
		}

		/** The detailed log: the sent reports of one run of a profile. */
		public void exportDetailedLog(String fileName, long profileId, int runId, listeners.ExportProgressCallback callback) {
			app.viewmodel.ExportLogViewModel export = newExport();
			report(export, fileName, callback);
			run((scope, continuation) -> export.exportDetailLogs(fileName, (int) profileId, runId, continuation));
		}

		private app.viewmodel.ExportLogViewModel newExport() {
			return new app.viewmodel.ExportLogViewModel((android.app.Application) context,
					((CallsAutoresponderApplication) context).getSendingMessagesRepository());
		}

		/** Runs the export on this (worker) thread until it ends. */
		private void run(kotlin.jvm.functions.Function2<kotlinx.coroutines.CoroutineScope, kotlin.coroutines.Continuation<? super kotlin.Unit>, Object> export) {
			try {
				kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, export);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		/** The export's progress and end reach the callback on the main thread: onFinish(1, file) or (2, error). */
		private void report(app.viewmodel.ExportLogViewModel export, String fileName, listeners.ExportProgressCallback callback) {
			new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> export.getState().observeForever(new androidx.lifecycle.Observer<app.viewmodel.ExportLogDataEvent>() {
				@Override
				public void onChanged(app.viewmodel.ExportLogDataEvent event) {
					if (event.getItemState() == app.viewmodel.SyncState.PROGRESS && event.getProgress() != null) {
						callback.onProgress(event.getProgress());
					} else if (event.getItemState() == app.viewmodel.SyncState.FINISH || event.getItemState() == app.viewmodel.SyncState.ERROR) {
						export.getState().removeObserver(this);
						callback.onFinish(event.getItemState() == app.viewmodel.SyncState.FINISH ? 1 : 2,
								event.getItemState() == app.viewmodel.SyncState.FINISH ? fileName : event.getMessage());
					}
				}
			}));
		}
	}

	// ---- products (PurchaseHandlerIntentService, UpdateReceiver, DynamicMenuService)

	private final database.ProductDao productDao = new database.ProductDao(this);
	private final database.SkuMapper skuMapper = new database.SkuMapper(productDao);
	private final ProductStore productStore = new ProductStore();
	private final SubscriptionDao subscriptionDao = new SubscriptionDao();

	/** The products the server's menu file lists (table products, see database.ProductDao). */
	public database.ProductDao getProductDao() {
		return productDao;
	}

	public database.SkuMapper getSkuMapper() {
		return skuMapper;
	}

	public ProductStore getProductStore() {
		return productStore;
	}

	public SubscriptionDao getSubscriptionDao() {
		return subscriptionDao;
	}

	/** The products (Play SKUs) of the kept purchase records (subscriptions and one-time purchases). */
	public String[] getPurchasedSkus() {
		ArrayList<String> skus = new ArrayList<>();
		try (Cursor c = getDatabase().query("SELECT product FROM purchased_subscription_products UNION SELECT product FROM purchased_one_time_products", new Object[0])) {
			while (c.moveToNext()) {
				if (c.getString(0) != null) {
					skus.add(c.getString(0));
				}
			}
		}
		return skus.toArray(new String[0]);
	}

	private final ProfileDao profileDao = new ProfileDao();
	private final PurchaseDao purchaseDao = new PurchaseDao();

	public ProfileDao getProfileDao() {
		return profileDao;
	}

	public PurchaseDao getPurchaseDao() {
		return purchaseDao;
	}

	/** Table profilers. */
	public class ProfileDao {
		/** No profile keeps its alarm (has_alarm, the sound alarm of a profile). */
		public void clearAlarms() {
			getDatabase().execSQL("UPDATE profilers SET has_alarm = 0");
			changed();
		}

		// (ImportDbService, import area)
		public ArrayList<Profile> getProfilesByStatus(int statusId) {
			ArrayList<Profile> profiles = new ArrayList<>();
			try (Cursor c = getDatabase().query("SELECT _id FROM profilers WHERE status_id = ? ORDER BY _id", new Object[]{statusId})) {
				while (c.moveToNext()) {
					profiles.add(getProfile(c.getInt(0), false));
				}
			}
			return profiles;
		}

		/** Adds the profile as a new row; returns its _id, or -1. */
		public long insertProfile(Profile profile) {
			ContentValues cv = new ContentValues();
			cv.put("status_id", profile.getStatusId());
			cv.put("status_type", profile.getStatusType());
			cv.put("active", profile.isActive());
			cv.put("working", profile.isWorkingNow());
			cv.put("start_time", profile.getStartTime());
			cv.put("end_time", profile.getEndTime());
			cv.put("start_date", profile.getStartDate());
			cv.put("end_date", profile.getEndDate());
			cv.put("has_alarm", profile.hasAlarm());
			cv.put("is_repeat", profile.isRepeatWeekly());
			for (int day = 0; day < 7; day++) {
				cv.put("repeat_" + day, profile.isRepeatOn(day));
			}
			cv.put("is_default", profile.isDefault());
			cv.put("repeat_monthly", profile.isRepeatMonthly());
			cv.put("repeat_yearly", profile.isRepeatYearly());
			cv.put("last_run_id", profile.getRunId());
			cv.put("sender_type", profile.getSenderType());
			cv.put("is_temporary", profile.isTemporary());
			long id = getDatabase().insert("profilers", SQLiteDatabase.CONFLICT_ABORT, cv);
			changed();
			return id;
		}

		public void setActive(int profileId, boolean active) {
			getDatabase().execSQL("UPDATE profilers SET active = ? WHERE _id = ?", new Object[]{active ? 1 : 0, profileId});
			changed();
		}

		public void setWorkingNow(int profileId, boolean working) {
			getDatabase().execSQL("UPDATE profilers SET working = ? WHERE _id = ?", new Object[]{working ? 1 : 0, profileId});
			changed();
		}

		/** True when a profile of this status type exists. */
		public boolean hasProfilesOfType(int statusType) {
			try (Cursor c = getDatabase().query("SELECT count(*) FROM profilers WHERE status_type = ?", new Object[]{statusType})) {
				return c.moveToFirst() && c.getInt(0) > 0;
			}
		}
	}

	/** The purchased flags of the products. */
	public class PurchaseDao {
		public void updateProducts(ArrayList<model.Product> products) {
			for (model.Product product : products) {
				productDao.setPurchased(product.getId(), product.isPurchased());
			}
		}

		// (ImportDbService, import area)
		/** The keywords the purchases allow (Integer.MAX_VALUE: unlimited; 0 without purchases). */
		public int getPaidCount() {
			return await((scope, continuation) -> ((CallsAutoresponderApplication) context).getBillingRepository().getTotalKeywordCount(continuation));
		}
	}

	/** The in-app products (type 2 rows of table products), with their purchased flags. */
	public class ProductStore {
		public ArrayList<model.Product> getAll() {
			ArrayList<model.Product> products = new ArrayList<>();
			for (model.ProductInfo product : productDao.getAll()) {
				if (product.getType() == 2) {
					products.add(product);
				}
			}
			return products;
		}
	}

	/** The subscriptions kept from Play Billing (table purchased_subscription_products). */
	public class SubscriptionDao {
		/** True when a subscription of the product (id of table products) is kept. */
		public boolean find(int productId) {
			model.ProductInfo product = productDao.findById(productId);
			if (product == null || product.getSku() == null) {
				return false;
			}
			try (Cursor c = getDatabase().query("SELECT count(*) FROM purchased_subscription_products WHERE product = ?", new Object[]{product.getSku()})) {
				return c.moveToFirst() && c.getInt(0) > 0;
			}
		}
	}

	// ---- import (ImportDbService)

	private final database.KeywordDao keywordDao = new database.KeywordDao(this);

	/** The reply texts (messages) as the import names them. */
	public database.KeywordDao getKeywordDao() {
		return keywordDao;
	}

	/** The connection the import runs its transaction on (the same one every facade call uses). */
	public SupportSQLiteDatabase getWritableDatabase() {
		return getDatabase();
	}

	/** Keywords the statuses of active profiles use, free keywords not counted (as the newer import counts them). */
	public int countUsedKeywords() {
		return await((scope, continuation) -> ((CallsAutoresponderApplication) context).getStatusesRepository().addFreeKeywords(continuation));
	}

	/**
	 * Runs a repository's suspend call on this thread. Room runs its queries on the caller's
	 * connection while this thread is in a transaction (the import's), so they see its rows.
	 */
	private static <T> T await(kotlin.jvm.functions.Function2<? super kotlinx.coroutines.CoroutineScope, ? super kotlin.coroutines.Continuation<? super T>, ?> call) {
		try {
			return kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, call);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
