package utils

import android.content.Context
import android.text.format.DateFormat
import com.zalneren.keywordmarketingautoresponder.R
import java.util.Date

/** Dates of the keyword dashboard in the user's date format; a time of 0 or less is unknown (""). */
object DisplayHelper {

    fun formatDate(context: Context, time: Long): String =
        if (time <= 0) "" else DateFormat.getDateFormat(context).format(Date(time))

    /** "start - end"; an end of 0 or less means the period has no end (lifetime). */
    fun formatPeriod(context: Context, start: Long, end: Long): String =
        formatDate(context, start) + " - " +
            if (end <= 0) context.getString(R.string.unlimited) else formatDate(context, end)
}
