package common

import android.content.Context
import android.provider.Settings

/** State of the phone's data connection. */
object DataUtils {
    /** True while mobile data is switched on in the system settings (MMS attachments travel over it). */
    @JvmStatic
    fun isDataEnabled(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, "mobile_data", 1) == 1
}
