/*
 * Defines the SQLite schema of the app's Room database and hands out one shared DAO object per DAO
 * interface. Each getter builds its implementation on first use while holding a lock on the
 * database object, then caches it in a volatile field, so later calls return the same object
 * without locking. When Room opens the file, the delegate from createOpenDelegate creates or drops
 * the thirteen tables, checks each table's columns and indexes against the expected layout, and
 * starts the invalidation tracker for those same tables. The table names are repeated in
 * clearAllTables, createInvalidationTracker, createAllTables, dropAllTables and onValidateSchema,
 * and the DAO interfaces are repeated in getRequiredTypeConverters, so adding or removing an
 * entity or DAO means changing all of these lists together.
 */
package com.zalneren.callsautoresponder.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import app.billing2.ProductDao;
import app.billing2.PurchasedProductDao;
import app.billing2.PurchasedProductDaoImpl;
import app.billing2.PurchasedSubscriptionDaoImpl;
import app.billing2.PurchasedSubscriptionStore;
import app.billing2.TrialProductDaoImpl;

import app.dao.ActiveProfilesNextTimesDao;
import app.dao.ActiveProfilesNextTimesDaoImpl;
import app.dao.BlockListDaoImpl;
import app.dao.ContactListDao;
import app.dao.ContactListDaoImpl;
import app.dao.CurrentProfileDao;
import app.dao.CurrentProfileDaoImpl;
import app.dao.LogDao;
import app.dao.LogDaoImpl;
import app.dao.MessageDaoImpl;
import app.dao.ProfileDao;
import app.dao.ProfileRunDao;
import app.dao.ProfilerDao;
import app.dao.RecordDao;
import app.dao.SendingMmsDaoImpl;
import app.dao.SentToNumbersDaoImpl;
import app.dao.SettingsDao;
import app.dao.StatusDao;
import app.dao.StatusDao2;
import app.dao.StatusDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database that fills in the abstract DAO getters and schema hooks. Every DAO
 * implementation is built with this instance as its only constructor argument, so each DAO reaches
 * the database through this object.
 */
public final class CallsAutoresponderDataBase_Impl extends CallsAutoresponderDataBase {
    /**
     * Lazily filled DAO caches, one per interface, null until the matching getter first runs. They
     * are volatile so that the unsynchronized null check in a getter sees a fully built object
     * once another thread has stored it.
     */
    private volatile ProfileDao _profileDao;
    private volatile ProductDao _productDao;
    private volatile PurchasedProductDao _purchasedProductDao;
    private volatile PurchasedSubscriptionStore _purchasedSubscriptionStore;
    private volatile ActiveProfilesNextTimesDao _activeProfilesNextTimesDao;
    private volatile StatusDao _statusDao;
    private volatile ContactListDao _contactListDao;
    private volatile CurrentProfileDao _currentProfileDao;
    private volatile RecordDao _recordDao;
    private volatile LogDao _logDao;
    private volatile ProfileRunDao _profileRunDao;
    private volatile SettingsDao _settingsDao;
    private volatile StatusDao2 _statusDao2;

    /**
     * Double-checked lazy initialization. The first read skips the lock once the field is set.
     * Inside synchronized(this) the field is read again, because another thread may have built the
     * DAO between that check and getting the lock; without the second check two instances could be
     * made and callers could hold different objects. Example: two threads call at once and both
     * see null; one builds the ActiveProfilesNextTimesDaoImpl, and the other then finds it set and
     * returns that same object. The value is copied to a local inside the block and returned from
     * there.
     */
    @Override
    public ActiveProfilesNextTimesDao getActiveProfilesNextTimesDao() {
        if (this._activeProfilesNextTimesDao != null) {
            return this._activeProfilesNextTimesDao;
        }
        ActiveProfilesNextTimesDao activeProfilesNextTimesDao;
        synchronized (this) {
            if (this._activeProfilesNextTimesDao == null) {
                this._activeProfilesNextTimesDao = new ActiveProfilesNextTimesDaoImpl(this);
            }
            activeProfilesNextTimesDao = this._activeProfilesNextTimesDao;
        }
        return activeProfilesNextTimesDao;
    }

    /**
     * Same lazy pattern. The StatusDao interface is served by BlockListDaoImpl, and
     * getRequiredTypeConverters registers that class's converter list under StatusDao.class, so
     * swapping the implementation means changing both places.
     */
    @Override
    public StatusDao getStatusDao() {
        if (this._statusDao != null) {
            return this._statusDao;
        }
        StatusDao statusDao;
        synchronized (this) {
            if (this._statusDao == null) {
                this._statusDao = new BlockListDaoImpl(this);
            }
            statusDao = this._statusDao;
        }
        return statusDao;
    }

    /**
     * Returns the cached ContactListDaoImpl. Every getter locks on this same database object, so a
     * thread building one DAO briefly holds up the first-time creation of any other DAO. Calls
     * that find a cached value never take the lock.
     */
    @Override
    public ContactListDao getContactListDao() {
        if (this._contactListDao != null) {
            return this._contactListDao;
        }
        ContactListDao contactListDao;
        synchronized (this) {
            if (this._contactListDao == null) {
                this._contactListDao = new ContactListDaoImpl(this);
            }
            contactListDao = this._contactListDao;
        }
        return contactListDao;
    }

    /**
     * Returns the CurrentProfileDaoImpl. The lock is entered only while the field is still null,
     * so after the first call each call costs one volatile read.
     */
    @Override
    public CurrentProfileDao getCurrentProfileDao() {
        if (this._currentProfileDao != null) {
            return this._currentProfileDao;
        }
        CurrentProfileDao currentProfileDao;
        synchronized (this) {
            if (this._currentProfileDao == null) {
                this._currentProfileDao = new CurrentProfileDaoImpl(this);
            }
            currentProfileDao = this._currentProfileDao;
        }
        return currentProfileDao;
    }

    /**
     * The RecordDao interface is served by SentToNumbersDaoImpl. The matching converter entry in
     * getRequiredTypeConverters comes from SentToNumbersDaoImpl.emptyList().
     */
    @Override
    public RecordDao getRecordDao() {
        if (this._recordDao != null) {
            return this._recordDao;
        }
        RecordDao recordDao;
        synchronized (this) {
            if (this._recordDao == null) {
                this._recordDao = new SentToNumbersDaoImpl(this);
            }
            recordDao = this._recordDao;
        }
        return recordDao;
    }

    /**
     * Returns the single LogDaoImpl, created on first request in the same double-checked way.
     */
    @Override
    public LogDao getLogDao() {
        if (this._logDao != null) {
            return this._logDao;
        }
        LogDao logDao;
        synchronized (this) {
            if (this._logDao == null) {
                this._logDao = new LogDaoImpl(this);
            }
            logDao = this._logDao;
        }
        return logDao;
    }

    /**
     * The ProfileRunDao interface is served by MessageDaoImpl, whose getRequiredConverters list is
     * registered under ProfileRunDao.class.
     */
    @Override
    public ProfileRunDao getProfileRunDao() {
        if (this._profileRunDao != null) {
            return this._profileRunDao;
        }
        ProfileRunDao profileRunDao;
        synchronized (this) {
            if (this._profileRunDao == null) {
                this._profileRunDao = new MessageDaoImpl(this);
            }
            profileRunDao = this._profileRunDao;
        }
        return profileRunDao;
    }

    /**
     * Returns the single PurchasedProductDaoImpl, created under the database lock on first use.
     */
    @Override
    public PurchasedProductDao getPurchasedProductDao() {
        if (this._purchasedProductDao != null) {
            return this._purchasedProductDao;
        }
        PurchasedProductDao purchasedProductDao;
        synchronized (this) {
            if (this._purchasedProductDao == null) {
                this._purchasedProductDao = new PurchasedProductDaoImpl(this);
            }
            purchasedProductDao = this._purchasedProductDao;
        }
        return purchasedProductDao;
    }

    /**
     * The SettingsDao interface is served by the ProfilerDao class, built with this database like
     * the other implementations.
     */
    @Override
    public SettingsDao getSettingsDao() {
        if (this._settingsDao != null) {
            return this._settingsDao;
        }
        SettingsDao settingsDao;
        synchronized (this) {
            if (this._settingsDao == null) {
                this._settingsDao = new ProfilerDao(this);
            }
            settingsDao = this._settingsDao;
        }
        return settingsDao;
    }

    /**
     * The StatusDao2 interface is served by SendingMmsDaoImpl, cached after the first call.
     */
    @Override
    public StatusDao2 getStatusDao2() {
        if (this._statusDao2 != null) {
            return this._statusDao2;
        }
        StatusDao2 statusDao2;
        synchronized (this) {
            if (this._statusDao2 == null) {
                this._statusDao2 = new SendingMmsDaoImpl(this);
            }
            statusDao2 = this._statusDao2;
        }
        return statusDao2;
    }

    /**
     * The ProfileDao interface is served by StatusDaoImpl. Its converter entry comes from
     * StatusDaoImpl.getEmptyList() rather than a method named emptyList.
     */
    @Override
    public ProfileDao getProfileDao() {
        if (this._profileDao != null) {
            return this._profileDao;
        }
        ProfileDao profileDao;
        synchronized (this) {
            if (this._profileDao == null) {
                this._profileDao = new StatusDaoImpl(this);
            }
            profileDao = this._profileDao;
        }
        return profileDao;
    }

    /**
     * The ProductDao interface is served by PurchasedSubscriptionDaoImpl, cached in _productDao.
     */
    @Override
    public ProductDao getProductDao() {
        if (this._productDao != null) {
            return this._productDao;
        }
        ProductDao productDao;
        synchronized (this) {
            if (this._productDao == null) {
                this._productDao = new PurchasedSubscriptionDaoImpl(this);
            }
            productDao = this._productDao;
        }
        return productDao;
    }

    /**
     * The PurchasedSubscriptionStore interface is served by TrialProductDaoImpl, whose
     * getRequiredConverters list is registered under the store's interface.
     */
    @Override
    public PurchasedSubscriptionStore getPurchasedSubscriptionStore() {
        if (this._purchasedSubscriptionStore != null) {
            return this._purchasedSubscriptionStore;
        }
        PurchasedSubscriptionStore purchasedSubscriptionStore;
        synchronized (this) {
            if (this._purchasedSubscriptionStore == null) {
                this._purchasedSubscriptionStore = new TrialProductDaoImpl(this);
            }
            purchasedSubscriptionStore = this._purchasedSubscriptionStore;
        }
        return purchasedSubscriptionStore;
    }

    /**
     * Deletes the rows of all thirteen entity tables while keeping the table definitions. The
     * false first argument tells Room that no foreign keys need handling, which fits
     * onValidateSchema, where every table's expected foreign-key set is empty. A table left out of
     * this list would keep its rows after a clear.
     */
    @Override
    public void clearAllTables() {
        super.performClear(false, "activeProfilesNextTimes", "block_lists", "contact_lists_2", "currentWorkingProfile", "sentToNumbers", "logs", "messages", "profilers", "sending_mms_v2", "statuses", "purchased_subscription_products", "purchased_one_time_products", "trial_buildin_products");
    }

    /**
     * Builds the tracker that records writes to the listed tables so that observers of those
     * tables can be told to query again. The two empty maps mean there are no shadow tables and no
     * views to map back to base tables. A table missing from this list would never raise change
     * notifications.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        return new InvalidationTracker(this, hashMap, hashMap2, "activeProfilesNextTimes", "block_lists", "contact_lists_2", "currentWorkingProfile", "sentToNumbers", "logs", "messages", "profilers", "sending_mms_v2", "statuses", "purchased_subscription_products", "purchased_one_time_products", "trial_buildin_products");
    }

    /**
     * Supplies the hooks Room calls while opening the file. The number 61 is the schema version
     * compared with the version stored in the file; a lower stored version sends Room through
     * migrations, after which onValidateSchema must pass. The first hash is the identity that Room
     * compares with the value in room_master_table, and the second is passed as the legacy
     * identity.
     */
    @Override
    protected RoomOpenDelegate createOpenDelegate() {
        return new RoomOpenDelegate(61, "776566e3b1a496890595b807ffc9a305", "a47078f5a29f509f7846949ea2a8d8c3") {
            // Creates every entity table, the unique index on sentToNumbers, and Room's
            // bookkeeping table. IF NOT EXISTS makes each statement a no-op for a table that is
            // already there. Every primary key is AUTOINCREMENT, so SQLite does not reuse the id
            // of a deleted row.
            @Override
            public void createAllTables(SQLiteConnection connectiondriver) {
                // A row inserted without a value for repeated gets 0 from the DEFAULT clause;
                // onValidateSchema expects the same default of "0".
                SQLite.execSQL(connectiondriver, "CREATE TABLE IF NOT EXISTS `activeProfilesNextTimes` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `time_on` INTEGER NOT NULL, `time_off` INTEGER NOT NULL, `current_profile_id` INTEGER NOT NULL, `repeated` INTEGER NOT NULL DEFAULT 0)");
                SQLite.execSQL(connectiondriver, "CREATE TABLE IF NOT EXISTS `block_lists` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `status_id` INTEGER NOT NULL, `phone` TEXT, `start_range` TEXT, `end_range` TEXT)");
                SQLite.execSQL(connectiondriver, "CREATE TABLE IF NOT EXISTS `contact_lists_2` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `status_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `lookup` TEXT NOT NULL, `contact_id` INTEGER NOT NULL, `display_name` TEXT NOT NULL, `message_id` INTEGER NOT NULL)");
                SQLite.execSQL(connectiondriver, "CREATE TABLE IF NOT EXISTS `currentWorkingProfile` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `current_profile_id` INTEGER NOT NULL)");
                SQLite.execSQL(connectiondriver, "CREATE TABLE IF NOT EXISTS `sentToNumbers` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `profile_id` INTEGER NOT NULL, `saved_key` TEXT NOT NULL, `saved_time` INTEGER NOT NULL)");
                // Forbids two rows with the same profile_id and saved_key. For example, a second
                // row for profile 3 with a saved_key already stored for profile 3 violates the
                // index, while the same key under profile 4 is allowed. What happens on such a
                // conflict depends on the DAO's insert strategy.
                SQLite.execSQL(connectiondriver, "CREATE UNIQUE INDEX IF NOT EXISTS `profileandkey` ON `sentToNumbers` (`profile_id`, `saved_key`)");
                SQLite.execSQL(connectiondriver, "CREATE TABLE IF NOT EXISTS `logs` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `date` INTEGER NOT NULL, `logs` TEXT NOT NULL)");
                SQLite.execSQL(connectiondriver, "CREATE TABLE IF NOT EXISTS `messages` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `_type` INTEGER NOT NULL, `_message` TEXT NOT NULL, `_statusId` INTEGER NOT NULL)");
                // Only the start/end time and date columns and bluetooth_devices may be NULL; all
                // flag and id columns are NOT NULL, so inserts must supply them.
                SQLite.execSQL(connectiondriver, "CREATE TABLE IF NOT EXISTS `profilers` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `status_id` INTEGER NOT NULL, `status_type` INTEGER NOT NULL, `active` INTEGER NOT NULL, `working` INTEGER NOT NULL, `start_time` TEXT, `end_time` TEXT, `start_date` TEXT, `end_date` TEXT, `has_alarm` INTEGER NOT NULL, `is_repeat` INTEGER NOT NULL, `repeat_0` INTEGER NOT NULL, `repeat_1` INTEGER NOT NULL, `repeat_2` INTEGER NOT NULL, `repeat_3` INTEGER NOT NULL, `repeat_4` INTEGER NOT NULL, `repeat_5` INTEGER NOT NULL, `repeat_6` INTEGER NOT NULL, `is_default` INTEGER NOT NULL, `repeat_monthly` INTEGER NOT NULL, `repeat_yearly` INTEGER NOT NULL, `last_run_id` INTEGER NOT NULL, `sender_type` INTEGER NOT NULL, `is_temporary` INTEGER NOT NULL, `bluetooth_devices` TEXT)");
                // contact_bitmap is the only BLOB column in the schema. lookup, keywords,
                // contact_bitmap and multipart_sent are the only nullable columns here.
                SQLite.execSQL(connectiondriver, "CREATE TABLE IF NOT EXISTS `sending_mms_v2` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `profile_id` INTEGER NOT NULL, `lookup` TEXT, `phone_number` TEXT NOT NULL, `send_type` INTEGER NOT NULL, `message` INTEGER NOT NULL, `due_time` INTEGER NOT NULL, `error_type` INTEGER NOT NULL, `status` INTEGER NOT NULL, `run_id` INTEGER NOT NULL, `sending_time` INTEGER NOT NULL, `status_name` TEXT NOT NULL, `status_type` INTEGER NOT NULL, `keywords` TEXT, `display_name` TEXT NOT NULL, `contact_bitmap` BLOB, `multipart_sent` TEXT)");
                // A row inserted without the flag columns gets visible, respond_to_calls and
                // respond_to_sms set to 1 and every other respond_to_ flag set to 0, so it answers
                // calls and SMS only. type is the only column here that may be NULL.
                SQLite.execSQL(connectiondriver, "CREATE TABLE IF NOT EXISTS `statuses` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` INTEGER, `name` TEXT NOT NULL, `message_id` INTEGER NOT NULL, `is_default` INTEGER NOT NULL, `keywords` TEXT, `is_keyword_part_of_sentence` INTEGER NOT NULL, `visible` INTEGER NOT NULL DEFAULT 1, `respond_to_calls` INTEGER NOT NULL DEFAULT 1, `respond_to_sms` INTEGER NOT NULL DEFAULT 1, `respond_to_whatsapp` INTEGER NOT NULL DEFAULT 0, `respond_to_whatsapp_business` INTEGER NOT NULL DEFAULT 0, `respond_to_facebook` INTEGER NOT NULL DEFAULT 0, `respond_to_google_voice` INTEGER NOT NULL DEFAULT 0, `respond_to_hangouts` INTEGER NOT NULL DEFAULT 0, `respond_to_instagram` INTEGER NOT NULL DEFAULT 0, `respond_to_telegram` INTEGER NOT NULL DEFAULT 0, `respond_to_linkedin` INTEGER NOT NULL DEFAULT 0, `respond_to_viber` INTEGER NOT NULL DEFAULT 0, `respond_to_skype` INTEGER NOT NULL DEFAULT 0, `respond_to_line` INTEGER NOT NULL DEFAULT 0, `respond_to_kakao_talk` INTEGER NOT NULL DEFAULT 0, `respond_to_signal` INTEGER NOT NULL DEFAULT 0, `respond_to_discord` INTEGER NOT NULL DEFAULT 0, `respond_to_ms_teams` INTEGER NOT NULL DEFAULT 0)");
                SQLite.execSQL(connectiondriver, "CREATE TABLE IF NOT EXISTS `purchased_subscription_products` (`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT, `subscriptionStatusJson` TEXT, `product` TEXT, `planId` TEXT, `purchaseToken` TEXT, `purchaseState` INTEGER NOT NULL, `purchaseTime` INTEGER, `orderId` TEXT)");
                // Unlike the other two billing tables, this primaryKey carries an explicit NOT
                // NULL, and the validation below expects notNull true for it. Changing one side
                // without the other makes schema validation fail.
                SQLite.execSQL(connectiondriver, "CREATE TABLE IF NOT EXISTS `purchased_one_time_products` (`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subscriptionStatusJson` TEXT, `product` TEXT, `planId` TEXT, `purchaseToken` TEXT, `purchaseState` INTEGER NOT NULL, `orderId` TEXT)");
                SQLite.execSQL(connectiondriver, "CREATE TABLE IF NOT EXISTS `trial_buildin_products` (`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT, `product` TEXT, `keywordCount` INTEGER NOT NULL, `weekCount` INTEGER NOT NULL, `monthCount` INTEGER NOT NULL, `promoCode` TEXT, `purchaseTime` INTEGER NOT NULL)");
                // Room's bookkeeping table, which holds the identity of the schema that created
                // the file.
                SQLite.execSQL(connectiondriver, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps a single row and overwrites it each time.
                // The stored identity string is the same one passed as the first hash to the
                // delegate constructor, so the two must stay identical.
                SQLite.execSQL(connectiondriver, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '776566e3b1a496890595b807ffc9a305')");
            }

            // Drops the thirteen entity tables; Room calls this when it discards the schema
            // instead of migrating it. room_master_table is not dropped here. The profileandkey
            // index goes away with sentToNumbers, because SQLite removes a table's indexes when
            // the table is dropped.
            @Override
            public void dropAllTables(SQLiteConnection connectiondriver) {
                SQLite.execSQL(connectiondriver, "DROP TABLE IF EXISTS `activeProfilesNextTimes`");
                SQLite.execSQL(connectiondriver, "DROP TABLE IF EXISTS `block_lists`");
                SQLite.execSQL(connectiondriver, "DROP TABLE IF EXISTS `contact_lists_2`");
                SQLite.execSQL(connectiondriver, "DROP TABLE IF EXISTS `currentWorkingProfile`");
                SQLite.execSQL(connectiondriver, "DROP TABLE IF EXISTS `sentToNumbers`");
                SQLite.execSQL(connectiondriver, "DROP TABLE IF EXISTS `logs`");
                SQLite.execSQL(connectiondriver, "DROP TABLE IF EXISTS `messages`");
                SQLite.execSQL(connectiondriver, "DROP TABLE IF EXISTS `profilers`");
                SQLite.execSQL(connectiondriver, "DROP TABLE IF EXISTS `sending_mms_v2`");
                SQLite.execSQL(connectiondriver, "DROP TABLE IF EXISTS `statuses`");
                SQLite.execSQL(connectiondriver, "DROP TABLE IF EXISTS `purchased_subscription_products`");
                SQLite.execSQL(connectiondriver, "DROP TABLE IF EXISTS `purchased_one_time_products`");
                SQLite.execSQL(connectiondriver, "DROP TABLE IF EXISTS `trial_buildin_products`");
            }

            // Nothing else runs after the tables are first created; no rows are seeded here.
            @Override
            public void onCreate(SQLiteConnection connectiondriver) {
            }

            // Starts the invalidation tracker on each newly opened connection. Without it, writes
            // to the tracked tables would not notify observers.
            @Override
            public void onOpen(SQLiteConnection connectiondriver) {
                CallsAutoresponderDataBase_Impl.this.internalInitInvalidationTracker(connectiondriver);
            }

            // Removes full-text-search sync triggers before any migration runs, so migration steps
            // do not run against leftover triggers.
            @Override
            public void onPreMigrate(SQLiteConnection connectiondriver) {
                DBUtil.dropFtsSyncTriggers(connectiondriver);
            }

            // No cleanup runs after migrations; the schema check in onValidateSchema follows.
            @Override
            public void onPostMigrate(SQLiteConnection connectiondriver) {
            }

            // Checks that the file's tables match the expected entity layout. For each table it
            // builds the expected TableInfo from column, foreign-key and index sets, reads the
            // actual structure through the connection with TableInfo.read, and compares the two.
            // The first mismatch returns a failed result whose message names the table and entity
            // class and prints both layouts, so later tables are not checked. Example: a statuses
            // table missing respond_to_ms_teams fails with StatusesData in the message.
            @Override
            public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connectiondriver) {
                HashMap hashMap = new HashMap(5);
                // Column arguments are the name, the declared SQL type, the NOT NULL flag, the
                // position in the primary key (1 for the single key column, 0 for the others) and
                // the default-value text or null. _id is expected as nullable even though it is
                // the key, matching the CREATE statement, which does not add NOT NULL.
                hashMap.put("_id", new Column("_id", "INTEGER", false, 1, null, 1));
                hashMap.put("time_on", new Column("time_on", "INTEGER", true, 0, null, 1));
                hashMap.put("time_off", new Column("time_off", "INTEGER", true, 0, null, 1));
                hashMap.put("current_profile_id", new Column("current_profile_id", "INTEGER", true, 0, null, 1));
                // The default text "0" describes the same column as the DEFAULT 0 clause in
                // createAllTables, so the two must change together.
                hashMap.put("repeated", new Column("repeated", "INTEGER", true, 0, "0", 1));
                // Empty expected foreign-key and index sets; any foreign key or index added to
                // this table in the file would make validation fail.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                TableInfo tableInfo = new TableInfo("activeProfilesNextTimes", hashMap, hashSet, hashSet2);
                // Reads the columns, foreign keys and indexes the table really has, so a missing
                // column, a changed type or a changed nullability shows up as inequality.
                TableInfo read = TableInfo.read(connectiondriver, "activeProfilesNextTimes");
                if (!tableInfo.equals(read)) {
                    return new RoomOpenDelegate.ValidationResult(false, "activeProfilesNextTimes(com.zalneren.callsautoresponder.db.data.ActiveProfilesNextTimeData).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
                }
                // phone, start_range and end_range are expected nullable, and status_id must be
                // NOT NULL, mirroring the block_lists CREATE statement.
                HashMap hashMap2 = new HashMap(5);
                hashMap2.put("_id", new Column("_id", "INTEGER", false, 1, null, 1));
                hashMap2.put("status_id", new Column("status_id", "INTEGER", true, 0, null, 1));
                hashMap2.put("phone", new Column("phone", "TEXT", false, 0, null, 1));
                hashMap2.put("start_range", new Column("start_range", "TEXT", false, 0, null, 1));
                hashMap2.put("end_range", new Column("end_range", "TEXT", false, 0, null, 1));
                TableInfo tableInfo2 = new TableInfo("block_lists", hashMap2, new HashSet(0), new HashSet(0));
                TableInfo read2 = TableInfo.read(connectiondriver, "block_lists");
                if (!tableInfo2.equals(read2)) {
                    return new RoomOpenDelegate.ValidationResult(false, "block_lists(com.zalneren.callsautoresponder.db.data.BlockListData).\n Expected:\n" + tableInfo2 + "\n Found:\n" + read2);
                }
                // Every contact_lists_2 column except _id is expected NOT NULL, including the text
                // columns lookup and display_name.
                HashMap hashMap3 = new HashMap(7);
                hashMap3.put("_id", new Column("_id", "INTEGER", false, 1, null, 1));
                hashMap3.put("status_id", new Column("status_id", "INTEGER", true, 0, null, 1));
                hashMap3.put("type", new Column("type", "INTEGER", true, 0, null, 1));
                hashMap3.put("lookup", new Column("lookup", "TEXT", true, 0, null, 1));
                hashMap3.put("contact_id", new Column("contact_id", "INTEGER", true, 0, null, 1));
                hashMap3.put("display_name", new Column("display_name", "TEXT", true, 0, null, 1));
                hashMap3.put("message_id", new Column("message_id", "INTEGER", true, 0, null, 1));
                TableInfo tableInfo3 = new TableInfo("contact_lists_2", hashMap3, new HashSet(0), new HashSet(0));
                TableInfo read3 = TableInfo.read(connectiondriver, "contact_lists_2");
                if (!tableInfo3.equals(read3)) {
                    return new RoomOpenDelegate.ValidationResult(false, "contact_lists_2(com.zalneren.callsautoresponder.db.data.ContactListsData).\n Expected:\n" + tableInfo3 + "\n Found:\n" + read3);
                }
                // Two-column table: the key and a NOT NULL current_profile_id.
                HashMap hashMap4 = new HashMap(2);
                hashMap4.put("_id", new Column("_id", "INTEGER", false, 1, null, 1));
                hashMap4.put("current_profile_id", new Column("current_profile_id", "INTEGER", true, 0, null, 1));
                TableInfo tableInfo4 = new TableInfo("currentWorkingProfile", hashMap4, new HashSet(0), new HashSet(0));
                TableInfo read4 = TableInfo.read(connectiondriver, "currentWorkingProfile");
                if (!tableInfo4.equals(read4)) {
                    return new RoomOpenDelegate.ValidationResult(false, "currentWorkingProfile(com.zalneren.callsautoresponder.db.data.CurrentWorkingProfileData).\n Expected:\n" + tableInfo4 + "\n Found:\n" + read4);
                }
                HashMap hashMap5 = new HashMap(4);
                hashMap5.put("_id", new Column("_id", "INTEGER", false, 1, null, 1));
                hashMap5.put("profile_id", new Column("profile_id", "INTEGER", true, 0, null, 1));
                hashMap5.put("saved_key", new Column("saved_key", "TEXT", true, 0, null, 1));
                hashMap5.put("saved_time", new Column("saved_time", "INTEGER", true, 0, null, 1));
                // Empty foreign-key set; the next set carries the one index this table must have.
                HashSet hashSet3 = new HashSet(0);
                HashSet hashSet4 = new HashSet(1);
                // The expected unique index must match the CREATE UNIQUE INDEX statement by name,
                // uniqueness, column order and ascending order on both columns. Renaming the index
                // or reordering its columns in createAllTables would fail this check.
                hashSet4.add(new TableInfo.Index("profileandkey", true, Arrays.asList("profile_id", "saved_key"), Arrays.asList("ASC", "ASC")));
                TableInfo tableInfo5 = new TableInfo("sentToNumbers", hashMap5, hashSet3, hashSet4);
                TableInfo read5 = TableInfo.read(connectiondriver, "sentToNumbers");
                if (!tableInfo5.equals(read5)) {
                    return new RoomOpenDelegate.ValidationResult(false, "sentToNumbers(com.zalneren.callsautoresponder.db.data.KeyToTimeData).\n Expected:\n" + tableInfo5 + "\n Found:\n" + read5);
                }
                // logs holds a NOT NULL integer date and NOT NULL text in a column also named
                // logs.
                HashMap hashMap6 = new HashMap(3);
                hashMap6.put("_id", new Column("_id", "INTEGER", false, 1, null, 1));
                hashMap6.put("date", new Column("date", "INTEGER", true, 0, null, 1));
                hashMap6.put("logs", new Column("logs", "TEXT", true, 0, null, 1));
                TableInfo tableInfo6 = new TableInfo("logs", hashMap6, new HashSet(0), new HashSet(0));
                TableInfo read6 = TableInfo.read(connectiondriver, "logs");
                if (!tableInfo6.equals(read6)) {
                    return new RoomOpenDelegate.ValidationResult(false, "logs(com.zalneren.callsautoresponder.db.data.LogsData).\n Expected:\n" + tableInfo6 + "\n Found:\n" + read6);
                }
                // messages uses underscore-prefixed names for every column, and all three value
                // columns are NOT NULL.
                HashMap hashMap7 = new HashMap(4);
                hashMap7.put("_id", new Column("_id", "INTEGER", false, 1, null, 1));
                hashMap7.put("_type", new Column("_type", "INTEGER", true, 0, null, 1));
                hashMap7.put("_message", new Column("_message", "TEXT", true, 0, null, 1));
                hashMap7.put("_statusId", new Column("_statusId", "INTEGER", true, 0, null, 1));
                TableInfo tableInfo7 = new TableInfo("messages", hashMap7, new HashSet(0), new HashSet(0));
                TableInfo read7 = TableInfo.read(connectiondriver, "messages");
                if (!tableInfo7.equals(read7)) {
                    return new RoomOpenDelegate.ValidationResult(false, "messages(com.zalneren.callsautoresponder.db.data.MessageData).\n Expected:\n" + tableInfo7 + "\n Found:\n" + read7);
                }
                // The capacity 25 equals the number of profilers columns put below. Only the four
                // date/time text columns and bluetooth_devices are expected nullable.
                HashMap hashMap8 = new HashMap(25);
                hashMap8.put("_id", new Column("_id", "INTEGER", false, 1, null, 1));
                hashMap8.put("status_id", new Column("status_id", "INTEGER", true, 0, null, 1));
                hashMap8.put("status_type", new Column("status_type", "INTEGER", true, 0, null, 1));
                hashMap8.put("active", new Column("active", "INTEGER", true, 0, null, 1));
                hashMap8.put("working", new Column("working", "INTEGER", true, 0, null, 1));
                hashMap8.put("start_time", new Column("start_time", "TEXT", false, 0, null, 1));
                hashMap8.put("end_time", new Column("end_time", "TEXT", false, 0, null, 1));
                hashMap8.put("start_date", new Column("start_date", "TEXT", false, 0, null, 1));
                hashMap8.put("end_date", new Column("end_date", "TEXT", false, 0, null, 1));
                hashMap8.put("has_alarm", new Column("has_alarm", "INTEGER", true, 0, null, 1));
                hashMap8.put("is_repeat", new Column("is_repeat", "INTEGER", true, 0, null, 1));
                hashMap8.put("repeat_0", new Column("repeat_0", "INTEGER", true, 0, null, 1));
                hashMap8.put("repeat_1", new Column("repeat_1", "INTEGER", true, 0, null, 1));
                hashMap8.put("repeat_2", new Column("repeat_2", "INTEGER", true, 0, null, 1));
                hashMap8.put("repeat_3", new Column("repeat_3", "INTEGER", true, 0, null, 1));
                hashMap8.put("repeat_4", new Column("repeat_4", "INTEGER", true, 0, null, 1));
                hashMap8.put("repeat_5", new Column("repeat_5", "INTEGER", true, 0, null, 1));
                hashMap8.put("repeat_6", new Column("repeat_6", "INTEGER", true, 0, null, 1));
                hashMap8.put("is_default", new Column("is_default", "INTEGER", true, 0, null, 1));
                hashMap8.put("repeat_monthly", new Column("repeat_monthly", "INTEGER", true, 0, null, 1));
                hashMap8.put("repeat_yearly", new Column("repeat_yearly", "INTEGER", true, 0, null, 1));
                hashMap8.put("last_run_id", new Column("last_run_id", "INTEGER", true, 0, null, 1));
                hashMap8.put("sender_type", new Column("sender_type", "INTEGER", true, 0, null, 1));
                hashMap8.put("is_temporary", new Column("is_temporary", "INTEGER", true, 0, null, 1));
                hashMap8.put("bluetooth_devices", new Column("bluetooth_devices", "TEXT", false, 0, null, 1));
                TableInfo tableInfo8 = new TableInfo("profilers", hashMap8, new HashSet(0), new HashSet(0));
                TableInfo read8 = TableInfo.read(connectiondriver, "profilers");
                if (!tableInfo8.equals(read8)) {
                    return new RoomOpenDelegate.ValidationResult(false, "profilers(com.zalneren.callsautoresponder.db.data.ProfilesData).\n Expected:\n" + tableInfo8 + "\n Found:\n" + read8);
                }
                // Seventeen expected columns for sending_mms_v2; phone_number, status_name and
                // display_name are NOT NULL text, while lookup, keywords, contact_bitmap and
                // multipart_sent may be NULL.
                HashMap hashMap9 = new HashMap(17);
                hashMap9.put("_id", new Column("_id", "INTEGER", false, 1, null, 1));
                hashMap9.put("profile_id", new Column("profile_id", "INTEGER", true, 0, null, 1));
                hashMap9.put("lookup", new Column("lookup", "TEXT", false, 0, null, 1));
                hashMap9.put("phone_number", new Column("phone_number", "TEXT", true, 0, null, 1));
                hashMap9.put("send_type", new Column("send_type", "INTEGER", true, 0, null, 1));
                hashMap9.put("message", new Column("message", "INTEGER", true, 0, null, 1));
                hashMap9.put("due_time", new Column("due_time", "INTEGER", true, 0, null, 1));
                hashMap9.put("error_type", new Column("error_type", "INTEGER", true, 0, null, 1));
                hashMap9.put("status", new Column("status", "INTEGER", true, 0, null, 1));
                hashMap9.put("run_id", new Column("run_id", "INTEGER", true, 0, null, 1));
                hashMap9.put("sending_time", new Column("sending_time", "INTEGER", true, 0, null, 1));
                hashMap9.put("status_name", new Column("status_name", "TEXT", true, 0, null, 1));
                hashMap9.put("status_type", new Column("status_type", "INTEGER", true, 0, null, 1));
                hashMap9.put("keywords", new Column("keywords", "TEXT", false, 0, null, 1));
                hashMap9.put("display_name", new Column("display_name", "TEXT", true, 0, null, 1));
                hashMap9.put("contact_bitmap", new Column("contact_bitmap", "BLOB", false, 0, null, 1));
                hashMap9.put("multipart_sent", new Column("multipart_sent", "TEXT", false, 0, null, 1));
                TableInfo tableInfo9 = new TableInfo("sending_mms_v2", hashMap9, new HashSet(0), new HashSet(0));
                TableInfo read9 = TableInfo.read(connectiondriver, "sending_mms_v2");
                if (!tableInfo9.equals(read9)) {
                    return new RoomOpenDelegate.ValidationResult(false, "sending_mms_v2(com.zalneren.callsautoresponder.db.data.SendingMessagesData).\n Expected:\n" + tableInfo9 + "\n Found:\n" + read9);
                }
                // The visible, respond_to_calls and respond_to_sms entries expect default "1", and
                // the other respond_to_ entries expect "0", matching the DEFAULT clauses of the
                // statuses CREATE statement.
                HashMap hashMap10 = new HashMap(25);
                hashMap10.put("_id", new Column("_id", "INTEGER", false, 1, null, 1));
                // type is expected nullable, the only nullable integer column in statuses.
                hashMap10.put("type", new Column("type", "INTEGER", false, 0, null, 1));
                hashMap10.put("name", new Column("name", "TEXT", true, 0, null, 1));
                hashMap10.put("message_id", new Column("message_id", "INTEGER", true, 0, null, 1));
                hashMap10.put("is_default", new Column("is_default", "INTEGER", true, 0, null, 1));
                hashMap10.put("keywords", new Column("keywords", "TEXT", false, 0, null, 1));
                hashMap10.put("is_keyword_part_of_sentence", new Column("is_keyword_part_of_sentence", "INTEGER", true, 0, null, 1));
                hashMap10.put("visible", new Column("visible", "INTEGER", true, 0, "1", 1));
                hashMap10.put("respond_to_calls", new Column("respond_to_calls", "INTEGER", true, 0, "1", 1));
                hashMap10.put("respond_to_sms", new Column("respond_to_sms", "INTEGER", true, 0, "1", 1));
                hashMap10.put("respond_to_whatsapp", new Column("respond_to_whatsapp", "INTEGER", true, 0, "0", 1));
                hashMap10.put("respond_to_whatsapp_business", new Column("respond_to_whatsapp_business", "INTEGER", true, 0, "0", 1));
                hashMap10.put("respond_to_facebook", new Column("respond_to_facebook", "INTEGER", true, 0, "0", 1));
                hashMap10.put("respond_to_google_voice", new Column("respond_to_google_voice", "INTEGER", true, 0, "0", 1));
                hashMap10.put("respond_to_hangouts", new Column("respond_to_hangouts", "INTEGER", true, 0, "0", 1));
                hashMap10.put("respond_to_instagram", new Column("respond_to_instagram", "INTEGER", true, 0, "0", 1));
                hashMap10.put("respond_to_telegram", new Column("respond_to_telegram", "INTEGER", true, 0, "0", 1));
                hashMap10.put("respond_to_linkedin", new Column("respond_to_linkedin", "INTEGER", true, 0, "0", 1));
                hashMap10.put("respond_to_viber", new Column("respond_to_viber", "INTEGER", true, 0, "0", 1));
                hashMap10.put("respond_to_skype", new Column("respond_to_skype", "INTEGER", true, 0, "0", 1));
                hashMap10.put("respond_to_line", new Column("respond_to_line", "INTEGER", true, 0, "0", 1));
                hashMap10.put("respond_to_kakao_talk", new Column("respond_to_kakao_talk", "INTEGER", true, 0, "0", 1));
                hashMap10.put("respond_to_signal", new Column("respond_to_signal", "INTEGER", true, 0, "0", 1));
                hashMap10.put("respond_to_discord", new Column("respond_to_discord", "INTEGER", true, 0, "0", 1));
                hashMap10.put("respond_to_ms_teams", new Column("respond_to_ms_teams", "INTEGER", true, 0, "0", 1));
                TableInfo tableInfo10 = new TableInfo("statuses", hashMap10, new HashSet(0), new HashSet(0));
                TableInfo read10 = TableInfo.read(connectiondriver, "statuses");
                if (!tableInfo10.equals(read10)) {
                    return new RoomOpenDelegate.ValidationResult(false, "statuses(com.zalneren.callsautoresponder.db.data.StatusesData).\n Expected:\n" + tableInfo10 + "\n Found:\n" + read10);
                }
                // purchaseTime is expected as a nullable INTEGER here, while
                // trial_buildin_products expects its purchaseTime to be NOT NULL.
                HashMap hashMap11 = new HashMap(8);
                hashMap11.put("primaryKey", new Column("primaryKey", "INTEGER", false, 1, null, 1));
                hashMap11.put("subscriptionStatusJson", new Column("subscriptionStatusJson", "TEXT", false, 0, null, 1));
                hashMap11.put("product", new Column("product", "TEXT", false, 0, null, 1));
                hashMap11.put("planId", new Column("planId", "TEXT", false, 0, null, 1));
                hashMap11.put("purchaseToken", new Column("purchaseToken", "TEXT", false, 0, null, 1));
                hashMap11.put("purchaseState", new Column("purchaseState", "INTEGER", true, 0, null, 1));
                hashMap11.put("purchaseTime", new Column("purchaseTime", "INTEGER", false, 0, null, 1));
                hashMap11.put("orderId", new Column("orderId", "TEXT", false, 0, null, 1));
                TableInfo tableInfo11 = new TableInfo("purchased_subscription_products", hashMap11, new HashSet(0), new HashSet(0));
                TableInfo read11 = TableInfo.read(connectiondriver, "purchased_subscription_products");
                if (!tableInfo11.equals(read11)) {
                    return new RoomOpenDelegate.ValidationResult(false, "purchased_subscription_products(com.zalneren.callsautoresponder.billing.db.data.SubscriptionPurchasedProductsData).\n Expected:\n" + tableInfo11 + "\n Found:\n" + read11);
                }
                HashMap hashMap12 = new HashMap(7);
                // The NOT NULL flag is true for this primaryKey alone among the three billing
                // tables, because its CREATE statement declares NOT NULL.
                hashMap12.put("primaryKey", new Column("primaryKey", "INTEGER", true, 1, null, 1));
                hashMap12.put("subscriptionStatusJson", new Column("subscriptionStatusJson", "TEXT", false, 0, null, 1));
                hashMap12.put("product", new Column("product", "TEXT", false, 0, null, 1));
                hashMap12.put("planId", new Column("planId", "TEXT", false, 0, null, 1));
                hashMap12.put("purchaseToken", new Column("purchaseToken", "TEXT", false, 0, null, 1));
                hashMap12.put("purchaseState", new Column("purchaseState", "INTEGER", true, 0, null, 1));
                hashMap12.put("orderId", new Column("orderId", "TEXT", false, 0, null, 1));
                TableInfo tableInfo12 = new TableInfo("purchased_one_time_products", hashMap12, new HashSet(0), new HashSet(0));
                TableInfo read12 = TableInfo.read(connectiondriver, "purchased_one_time_products");
                if (!tableInfo12.equals(read12)) {
                    return new RoomOpenDelegate.ValidationResult(false, "purchased_one_time_products(com.zalneren.callsautoresponder.billing.db.data.OneTimePurchasedProductsData).\n Expected:\n" + tableInfo12 + "\n Found:\n" + read12);
                }
                // trial_buildin_products expects three NOT NULL counters, a nullable promoCode and
                // a NOT NULL purchaseTime.
                HashMap hashMap13 = new HashMap(7);
                hashMap13.put("primaryKey", new Column("primaryKey", "INTEGER", false, 1, null, 1));
                hashMap13.put("product", new Column("product", "TEXT", false, 0, null, 1));
                hashMap13.put("keywordCount", new Column("keywordCount", "INTEGER", true, 0, null, 1));
                hashMap13.put("weekCount", new Column("weekCount", "INTEGER", true, 0, null, 1));
                hashMap13.put("monthCount", new Column("monthCount", "INTEGER", true, 0, null, 1));
                hashMap13.put("promoCode", new Column("promoCode", "TEXT", false, 0, null, 1));
                hashMap13.put("purchaseTime", new Column("purchaseTime", "INTEGER", true, 0, null, 1));
                TableInfo tableInfo13 = new TableInfo("trial_buildin_products", hashMap13, new HashSet(0), new HashSet(0));
                TableInfo read13 = TableInfo.read(connectiondriver, "trial_buildin_products");
                // The test is inverted for the last table: equality means every earlier table
                // already matched, so a valid result with no message is returned.
                if (tableInfo13.equals(read13)) {
                    return new RoomOpenDelegate.ValidationResult(true, null);
                }
                return new RoomOpenDelegate.ValidationResult(false, "trial_buildin_products(com.zalneren.callsautoresponder.billing.db.data.TrialBuildInProductData).\n Expected:\n" + tableInfo13 + "\n Found:\n" + read13);
            }
        };
    }

    /**
     * Maps each DAO interface to the converter classes its implementation reports, using the same
     * interface-to-implementation pairs as the getters above. Some lists come from emptyList or
     * getEmptyList and others from getRequiredConverters. A DAO interface missing from this map
     * would not have its converter needs declared.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        hashMap.put(ActiveProfilesNextTimesDao.class, ActiveProfilesNextTimesDaoImpl.emptyList());
        hashMap.put(StatusDao.class, BlockListDaoImpl.getRequiredConverters());
        hashMap.put(ContactListDao.class, ContactListDaoImpl.getRequiredConverters());
        hashMap.put(CurrentProfileDao.class, CurrentProfileDaoImpl.getRequiredConverters());
        hashMap.put(RecordDao.class, SentToNumbersDaoImpl.emptyList());
        hashMap.put(LogDao.class, LogDaoImpl.emptyList());
        hashMap.put(ProfileRunDao.class, MessageDaoImpl.getRequiredConverters());
        hashMap.put(SettingsDao.class, ProfilerDao.emptyList());
        hashMap.put(StatusDao2.class, SendingMmsDaoImpl.emptyList());
        hashMap.put(ProfileDao.class, StatusDaoImpl.getEmptyList());
        hashMap.put(ProductDao.class, PurchasedSubscriptionDaoImpl.emptyList());
        hashMap.put(PurchasedProductDao.class, PurchasedProductDaoImpl.getRequiredConverters());
        hashMap.put(PurchasedSubscriptionStore.class, TrialProductDaoImpl.getRequiredConverters());
        return hashMap;
    }

    /**
     * No auto-migration specification classes are required by this database.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    /**
     * Returns an empty list and does not read the supplied map, so this class adds no automatic
     * migrations.
     */
    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        return new ArrayList();
    }
}
