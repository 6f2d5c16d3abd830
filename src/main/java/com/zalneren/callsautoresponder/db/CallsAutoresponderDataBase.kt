/*
 * Defines the app's Room database: the entity tables, the DAO accessors and a lazily built
 * process-wide instance. getDatabase creates the instance once under a lock, registers the
 * step-by-step schema migrations up to version 61, and falls back to dropping and recreating
 * tables when no migration path fits. When Room first creates the database file, the callback
 * launches an IO coroutine that inserts the built-in trial product and records its start time in
 * settings. buildKeywordIaBillingData returns a fixed in-memory product catalogue and writes
 * nothing to the database.
 */
package com.zalneren.callsautoresponder.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import entity.TrialProduct
import app.billing2.ProductDao
import app.billing2.PurchasedProductDao
import app.billing2.PurchasedSubscriptionStore
import app.dao.ActiveProfilesNextTimesDao
import app.dao.ContactListDao
import app.dao.CurrentProfileDao
import app.dao.LogDao
import app.dao.ProfileDao
import app.dao.ProfileRunDao
import app.dao.RecordDao
import app.dao.SettingsDao
import app.dao.StatusDao
import app.dao.StatusDao2
import app.data.model.ActiveProfilesNextTimeData
import app.data.model.BlockListData
import app.data.model.ContactListsData
import app.data.model.CurrentWorkingProfileData
import app.data.model.KeyToTimeData
import app.data.model.KeywordIaBillingData
import app.data.model.LogsData
import app.data.model.MessageData
import app.data.model.ProfilesData
import app.data.model.SendingMessagesData
import app.data.model.Status
import app.database.migrations.Migration56To57
import app.database.migrations.Migration57To58
import app.database.migrations.Migration58To59
import app.database.migrations.Migration59To60
import app.database.migrations.Migration60To61
import app.database.migrations.migration54To55
import app.database.migrations.migration55To56
import com.zalneren.callsautoresponder.data.SettingsHandler
import entity.OneTimePurchasedProduct
import entity.ProductRecord
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Each class listed in entities becomes a table. Changing any of them, or the version, needs a
 * matching migration, or existing user data is dropped by the destructive fallback.
 */
@Database(
    entities = [ActiveProfilesNextTimeData::class,
        BlockListData::class,
        ContactListsData::class,
        CurrentWorkingProfileData::class,
        KeyToTimeData::class, LogsData::class, MessageData::class, ProfilesData::class,
        SendingMessagesData::class, Status::class,
        ProductRecord::class, OneTimePurchasedProduct::class, TrialProduct::class],
    version = 61,
    exportSchema = false
)
abstract class CallsAutoresponderDataBase : RoomDatabase() {

    // Intentionally empty.
    fun noop() {}

    abstract fun getProfileRunDao(): ProfileRunDao
    abstract val settingsDao: SettingsDao
    abstract val productDao: ProductDao
    abstract val purchasedProductDao: PurchasedProductDao
    abstract val purchasedSubscriptionStore: PurchasedSubscriptionStore
    abstract val statusDao: StatusDao
    abstract val statusDao2: StatusDao2

    abstract val profileDao: ProfileDao
    abstract val currentProfileDao: CurrentProfileDao
    abstract val recordDao: RecordDao
    abstract val logDao: LogDao
    abstract val activeProfilesNextTimesDao: ActiveProfilesNextTimesDao
    abstract val contactListDao: ContactListDao

    private class DatabaseCallback(
        private val scope: CoroutineScope,
        private val context: Context
    ) : RoomDatabase.Callback() {

        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            db.version
            // onCreate runs when the new file is first opened, which is normally after getDatabase
            // has stored INSTANCE. If INSTANCE is still null, nothing is seeded.
            INSTANCE?.let { database: CallsAutoresponderDataBase ->
                scope.launch(Dispatchers.IO) {
                    // A seeding failure is caught here, so it does not escape the launched
                    // coroutine. The database stays created without the trial row.
                    try {
                        seedBuildInKeywords(database, context)
                    } catch (e: Exception) {
                        e.message
                    }
                }
            }
        }

        /**
         * Room calls onOpen on every open, including right after onCreate. The built-in trial is
         * seeded once, in onCreate: seeding here would add a trial row and reset the stored start
         * time on every launch.
         */
        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            db.version
        }

        override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
            super.onDestructiveMigration(db)
            db.version
        }
    }

    companion object {

        /**
         * Volatile makes the assignment made inside the lock visible to threads that read INSTANCE
         * on the lock-free fast path.
         */
        @Volatile
        private var INSTANCE: CallsAutoresponderDataBase? = null

        /**
         * The scope passed on the first successful call is the one the creation callback uses.
         * Scopes passed on later calls are ignored.
         */
        fun getDatabase(context: Context, scope: CoroutineScope): CallsAutoresponderDataBase {
            INSTANCE.toString()
            return INSTANCE ?: synchronized(this) {
                // This second check, inside the lock, covers two threads that both saw null. The
                // second one returns the instance the first one built, so only one Room database
                // is ever constructed.
                INSTANCE?.let { return it }
                // Migrations chain by version. A file at version 57, for example, runs 57→58,
                // 58→59, 59→60 and 60→61 in turn. A version with no path to 61 is wiped and
                // recreated instead.
                val instance = Room.databaseBuilder(
                    CallsAutoresponderApplication.getDatabaseContext(context),
                    CallsAutoresponderDataBase::class.java,
                    "autoresponses.db"
                )
                    .addMigrations(migration54To55)
                    .addMigrations(migration55To56)
                    .addMigrations(Migration56To57.migration56To57)
                    .addMigrations(Migration57To58.migration57To58)
                    .addMigrations(Migration58To59.migration58To59)
                    .addMigrations(Migration59To60(context))
                    .addMigrations(Migration60To61.migration60To61)
                    .fallbackToDestructiveMigration()
                    .addCallback(DatabaseCallback(scope, context))
                    .build()
                // The instance is published only after build() returns, so other threads never see
                // a partly configured database.
                INSTANCE = instance
                instance
            }
        }

        /**
         * A new list is built on every call. Entries are kept in insertion order, and no entry is
         * persisted here.
         */
        fun buildKeywordIaBillingData(): List<KeywordIaBillingData> {
            val list: MutableList<KeywordIaBillingData> = ArrayList()

            // Unlike the other entries, this one passes -1 rather than null as its first argument
            // and "inapp" rather than "subs" as its last.
            list.add(KeywordIaBillingData(-1, "keywordmarketingautoresponder.trial.buildin",
                1, 2, "", false, "", "",
                -1, "buildin_period_desc", "inapp"))

            list.add(KeywordIaBillingData(null, "keywordmarketingautoresponder.1month.1keyword",
                1, 1, "2.99", false, "", "",
                -1, "", "subs"))
            list.add(KeywordIaBillingData(null, "keywordmarketingautoresponder.1month.unlimited",
                1, Int.MAX_VALUE, "199", false, "", "",
                -1, "", "subs"))
            list.add(KeywordIaBillingData(null, "keywordmarketingautoresponder.1month.1keyword.v2",
                1, 1, "5.99", false, "", "",
                2, "", "subs"))
            list.add(
                KeywordIaBillingData(null, "keywordmarketingautoresponder.12month.unlimited.intro.v2",
                    12, Int.MAX_VALUE, "89.90", true, "sub_unlimited_intro_title", "keyword_special_offer_1",
                    1, "", "subs")
            )
            list.add(
                KeywordIaBillingData(null, "keywordmarketingautoresponder.1month.unlimited.v2",
                    1, Int.MAX_VALUE, "12.90", true, "", "",
                    4, "", "subs")
            )
            list.add(KeywordIaBillingData(null, "keywordmarketingautoresponder.3month.unlimited.v2",
                3, Int.MAX_VALUE, "32.90", true, "", "three_month_price_desc",
                5, "", "subs"))
            list.add(KeywordIaBillingData(null, "keywordmarketingautoresponder.12month.unlimited.v2",
                12, Int.MAX_VALUE, "129.90", true, "", "year_price_desc",
                6, "", "subs"))
            // Together with the built-in trial entry, this is one of the two "inapp" entries. All
            // the others are "subs".
            list.add(KeywordIaBillingData(null, "keywordmarketingautoresponder_lifetime",
                Int.MAX_VALUE, Int.MAX_VALUE, "289.99", true, "", "life_time_price_desc",
                7, "", "inapp"))
            list.add(
                KeywordIaBillingData(null, "keywordmarketingautoresponder.12month.unlimited.intro.last_minute",
                    12, Int.MAX_VALUE, "", false, "sub_unlimited_intro_title", "keyword_special_offer_1",
                    -1, "", "subs")
            )
            list.size

            return list
        }

        /**
         * Returns a new, unsaved object on each call. Each call to seedBuildInKeywords therefore
         * inserts another trial row.
         */
        fun trialProduct(): TrialProduct {
            return TrialProduct(null, "trial.buildin", 2, 1)
        }

        /**
         * Called only from the onCreate path in the shown code, so the trial and its start time
         * are written once per freshly created database file.
         */
        suspend fun seedBuildInKeywords(db: CallsAutoresponderDataBase, context: Context) {
            val store = db.purchasedSubscriptionStore

            // The trial row is written first. The start time is stored only if this insert does
            // not throw, because an exception skips the settings write.
            store.saveAll(trialProduct())

            // The stored value is the wall-clock time of seeding in milliseconds, taken from
            // System.currentTimeMillis().
            SettingsHandler.getInstance(context)
                .saveLong("build_in_keywords_start_time_v2", System.currentTimeMillis(), true)
        }
    }
}
