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
import t5.StatusFieldReader;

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

	/** The profile with this _id, or null; with its status when withStatus is set. */
	public Profile getProfile(int profileId, boolean withStatus) {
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
			if (withStatus) {
				profile.setStatus(statusesTable.getStatus(profile.getStatusId()));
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
	}

	// ---- sending (SenderService, SmsSentReceiver, ExportLogsIntentService)

	// ---- products (PurchaseHandlerIntentService, UpdateReceiver, DynamicMenuService)

	private final u5.ProductDao productDao = new u5.ProductDao(this);
	private final u5.SkuMapper skuMapper = new u5.SkuMapper(productDao);
	private final ProductStore productStore = new ProductStore();
	private final SubscriptionDao subscriptionDao = new SubscriptionDao();

	/** The products the server's menu file lists (table products, see u5.ProductDao). */
	public u5.ProductDao getProductDao() {
		return productDao;
	}

	public u5.SkuMapper getSkuMapper() {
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
	}

	/** The purchased flags of the products. */
	public class PurchaseDao {
		public void updateProducts(ArrayList<t5.Product> products) {
			for (t5.Product product : products) {
				productDao.setPurchased(product.getId(), product.isPurchased());
			}
		}
	}

	/** The in-app products (type 2 rows of table products), with their purchased flags. */
	public class ProductStore {
		public ArrayList<t5.Product> getAll() {
			ArrayList<t5.Product> products = new ArrayList<>();
			for (t5.ProductInfo product : productDao.getAll()) {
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
			t5.ProductInfo product = productDao.findById(productId);
			if (product == null || product.getSku() == null) {
				return false;
			}
			try (Cursor c = getDatabase().query("SELECT count(*) FROM purchased_subscription_products WHERE product = ?", new Object[]{product.getSku()})) {
				return c.moveToFirst() && c.getInt(0) > 0;
			}
		}
	}

	// ---- import (ImportDbService)
}
