package com.zalneren.callsautoresponder

import android.app.Application
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.app.NotificationManagerCompat
import app.ui.Constants
import java.util.Locale
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import app.repository.ActiveProfilesNextTimeRepository
import app.contacts.ContactsHandler
import app.repository.BlockListRepository
import app.repository.ContactListsRepository
import app.repository.CurrentWorkingProfileRepository
import app.repository.KeyToTimeRepository
import app.repository.LogsRepository
import app.repository.MessageRepository
import app.repository.ProfilesRepository
import app.repository.SendingMessagesRepository
import app.repository.StatusesRepository
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/** The app's Application (named in the manifest): the process-wide instance and context that the app's classes ask for. */
class CallsAutoresponderApplication : Application(), androidx.work.Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    // ---- data: the database and the repositories

    /** Lives as long as the process: the database's start-up work runs in it. */
    val applicationScope = CoroutineScope(SupervisorJob())

    val database: CallsAutoresponderDataBase by lazy { CallsAutoresponderDataBase.getDatabase(this, applicationScope) }

    /** Profiles and statuses of this app are keyword ones (status type 3). */
    val profilesRepository: ProfilesRepository by lazy { ProfilesRepository(KEYWORD_STATUS_TYPE, database.settingsDao) }

    val statusesRepository: StatusesRepository by lazy { StatusesRepository(this, KEYWORD_STATUS_TYPE, database.profileDao) }

    @get:JvmName("messageRepository")
    val messageRepository: MessageRepository by lazy { MessageRepository(database.getProfileRunDao()) }

    fun getMessageRepository(): MessageRepository = messageRepository

    val logsRepository: LogsRepository by lazy { LogsRepository(this, database.logDao) }

    val activeProfilesNextTimeRepository: ActiveProfilesNextTimeRepository by lazy { ActiveProfilesNextTimeRepository(database.activeProfilesNextTimesDao) }

    val currentWorkingProfileRepository: CurrentWorkingProfileRepository by lazy { CurrentWorkingProfileRepository(database.currentProfileDao) }

    val keyToTimeRepository: KeyToTimeRepository by lazy { KeyToTimeRepository(database.recordDao) }

    private val blockListRepo: BlockListRepository by lazy { BlockListRepository(database.statusDao) }

    fun getBlockListRepository(): BlockListRepository = blockListRepo

    private val contactListsRepo: ContactListsRepository by lazy { ContactListsRepository(database.contactListDao, ContactsHandler.getInstance(this)) }

    fun getContactListsRepository(): ContactListsRepository = contactListsRepo

    private val sendingMessagesRepo: SendingMessagesRepository by lazy { SendingMessagesRepository(database.statusDao2) }

    fun getSendingMessagesRepository(): SendingMessagesRepository = sendingMessagesRepo

    // ---- billing
    /** Play Billing; screens add it as a lifecycle observer to connect it. */
    val billingManager: billing.BillingManager by lazy { billing.BillingManager.getInstance(this) }
    val billingClientLifecycle: billing.BillingManager
        get() = billingManager
    val billingRepository: app.billing.BillingRepository by lazy {
        app.billing.BillingRepository.create2(
            database.productDao, database.purchasedProductDao, database.purchasedSubscriptionStore, billingManager
        )
    }

    // ---- background

    // ---- ui and screens

    /** The kept purchases that tell whether a sale offer is still available (KeywordDashboard). */
    fun getStatesStore(): app.billing.BillingRepository = billingRepository

    /** WorkManager starts on first use with this configuration (no start-up provider runs it). */
    override val workManagerConfiguration: androidx.work.Configuration
        get() = androidx.work.Configuration.Builder().build()

    companion object {
        @JvmStatic
        lateinit var instance: CallsAutoresponderApplication
            private set

        @JvmStatic
        val appContext: Context
            get() = instance.applicationContext

        // ---- statics: data

        const val KEYWORD_STATUS_TYPE = 3

        /** The context the database file lives in. */
        @JvmStatic
        fun getDatabaseContext(context: Context): Context = context.applicationContext

        @JvmStatic
        fun getContext(context: Context): Context = context.applicationContext

        /** The app's settings screens' preferences, with the per-profile options. */
        @JvmStatic
        fun getPreferences(context: Context): SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(getContext(context))

        // ---- statics: billing

        // ---- statics: background

        /** For callers that run before anything else (receivers): the Application is up. */
        @JvmStatic
        fun ensureInitialized(): CallsAutoresponderApplication = instance

        @JvmStatic
        fun getAppPackageName(context: Context?): String = (context ?: instance).packageName

        /** ISO region (e.g. "US") for parsing numbers without a country prefix: SIM, network, locale. */
        @JvmStatic
        fun getCountryCode(context: Context): String {
            val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            val iso = telephony?.simCountryIso?.takeIf { it.isNotEmpty() }
                ?: telephony?.networkCountryIso?.takeIf { it.isNotEmpty() }
                ?: Locale.getDefault().country
            return iso.uppercase(Locale.US)
        }

        /** True when [packageName] holds notification access (the reply engine's listener). */
        @JvmStatic
        fun hasNotificationPermission(context: Context, packageName: String): Boolean =
            NotificationManagerCompat.getEnabledListenerPackages(context).contains(packageName)

        /** Name of the app's folder on shared storage. */
        @JvmStatic
        fun getStorageDirName(context: Context): String = Constants.getAppName()

        /** The app's versionName (e.g. "1.0"), or null. */
        @JvmStatic
        fun getVersionName(context: Context): String? = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }

        /** One line describing device and app, sent with reports to the app's server. */
        @JvmStatic
        fun getDeviceInfo(context: Context): String {
            val version = getVersionName(context)
            return "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT}), " +
                "${context.packageName} $version"
        }

        // ---- statics: ui and screens

        // screens A
        /** The screen that sets the time of a reply (SetStatus; extras "profile_id", "status_id"). */
        @JvmStatic
        fun getSetTimeActivityClass(context: Context): Class<*> =
            Class.forName("com.zalneren.callsautoresponder.screen.SetStatus")

        /** The screen that edits the schedule of a profile (SetStatus). */
        @JvmStatic
        fun getSetStatusClass(context: Context): Class<*> =
            Class.forName("com.zalneren.callsautoresponder.screen.SetStatus")

        /** Status type of this app's replies: keyword replies for the keyword flavour, else 1. */
        @JvmStatic
        fun getDefaultStatusType(context: Context): Int = if (Constants.isSecondaryFlavor(context)) KEYWORD_STATUS_TYPE else 1

        /**
         * How a profile silences the phone: 11 through Do Not Disturb access (notification policy), 12 through
         * write-settings access.
         */
        @JvmStatic
        fun getVariant(): Int = 11

        // screens B
        /** Language the screens show instead of the device's (BaseActivity); null keeps the device's. */
        @JvmStatic
        var applicationLanguage: String? = null

        private val appRunId: String = java.lang.Long.toString(System.currentTimeMillis(), 36)

        /** Id of this run of the app (names the flushed debug log). */
        @JvmStatic
        fun getAppRunId(): String = appRunId

        @JvmStatic
        fun getAppVersion(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

        /** Market page of the app, put into share texts. */
        @JvmStatic
        fun getShareUrl(context: Context): String =
            "https://play.google.com/store/apps/details?id=" + context.packageName

        /** Night mode from the "dark_mode_key" setting: "1" light, "2" dark, else the system's. */
        @JvmStatic
        fun applyTheme(context: Context) {
            val mode = when (getPreferences(context).getString("dark_mode_key", null)) {
                "1" -> androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
                "2" -> androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
                else -> androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(mode)
        }

        /** The screen that adds a profile (SetProfile's button). */
        @JvmStatic
        fun getAddProfileClass(context: Context): Class<*> =
            Class.forName("com.zalneren.callsautoresponder.screen.SetStatus")

        @JvmStatic
        fun openMainScreen(context: Context, newTask: Boolean) {
            val intent = android.content.Intent().setClassName(context, "com.zalneren.callsautoresponder.screen.MainActivity")
            if (newTask) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** A status screen opened with no active status: the main screen instead. */
        @JvmStatic
        fun handleNoActiveStatus(context: Context) {
            openMainScreen(context, true)
            (context as? android.app.Activity)?.finish()
        }

        // ui
        /** The screen the home widget opens while no profile is active: the main screen. */
        @JvmStatic
        fun getHomeActivityClass(context: Context): Class<*> =
            Class.forName("com.zalneren.callsautoresponder.screen.MainActivity")
    }
}
