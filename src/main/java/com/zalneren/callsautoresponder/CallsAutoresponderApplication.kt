package com.zalneren.callsautoresponder

import android.app.Application
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.app.NotificationManagerCompat
import app.ui.Constants
import java.util.Locale

/** The app's Application (named in the manifest): the process-wide instance and context that the app's classes ask for. */
class CallsAutoresponderApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    // ---- data: the database and the repositories

    // ---- billing

    // ---- background

    // ---- ui and screens

    companion object {
        @JvmStatic
        lateinit var instance: CallsAutoresponderApplication
            private set

        @JvmStatic
        val appContext: Context
            get() = instance.applicationContext

        // ---- statics: data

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

        /** One line describing device and app, sent with reports to the app's server. */
        @JvmStatic
        fun getDeviceInfo(context: Context): String {
            val version = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: Exception) {
                null
            }
            return "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT}), " +
                "${context.packageName} $version"
        }

        // ---- statics: ui and screens
    }
}
