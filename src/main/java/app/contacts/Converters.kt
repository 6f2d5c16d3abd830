package app.contacts

import java.util.Date

/** Room type converter: Date columns are stored as epoch milliseconds. */
object DateConverter {
    fun toTimestamp(date: Date?): Long? = date?.time

    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }
}

/** Boolean stored as an INTEGER column: 1 or 0. */
fun Boolean.convert(): Int = if (this) 1 else 0
