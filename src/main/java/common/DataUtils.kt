package common

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.provider.Settings
import android.webkit.MimeTypeMap
import java.util.Locale

/** State of the phone's data connection. */
object DataUtils {
    /** True while mobile data is switched on in the system settings (MMS attachments travel over it). */
    @JvmStatic
    fun isDataEnabled(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, "mobile_data", 1) == 1

    /** Lower-case extension of a picked file ("csv"): from its name, else from its MIME type; null when unknown. */
    @JvmStatic
    fun getFileExtension(context: Context, uri: Uri): String? {
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment
        val dot = name?.lastIndexOf('.') ?: -1
        if (name != null && dot >= 0 && dot < name.length - 1) {
            return name.substring(dot + 1).lowercase(Locale.US)
        }
        return context.contentResolver.getType(uri)?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
    }

    /** Time left until [endTime] as "h:mm", or null when it has passed or is unset. */
    @JvmStatic
    fun formatTimeLeft(context: Context, endTime: Long): String? {
        val left = endTime - System.currentTimeMillis()
        if (endTime <= 0 || left <= 0) return null
        val minutes = left / 60000
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60)
    }
}
