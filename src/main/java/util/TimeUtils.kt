package util

import android.text.format.Time
import java.util.Locale

/** Current wall-clock time and its "hour:minute" text, as the alarm screen shows them. */
object TimeUtils {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getCurrentTime(): Time {
        val time = Time()
        time.setToNow()
        return time
    }

    /** 24-hour "HH:mm" when [is24Hour], else "h:mm AM/PM". */
    @JvmStatic
    fun formatTime(hour: Int, minute: Int, is24Hour: Boolean): String {
        if (is24Hour) {
            return String.format(Locale.US, "%02d:%02d", hour, minute)
        }
        val h12 = if (hour % 12 == 0) 12 else hour % 12
        return String.format(Locale.US, "%d:%02d %s", h12, minute, if (hour < 12) "AM" else "PM")
    }
}
