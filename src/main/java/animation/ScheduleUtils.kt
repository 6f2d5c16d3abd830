/*
 * Turns the "H:m" time strings and "day:month:year" date strings stored on ProfilesData into epoch
 * millis and back, works out when a profile next starts and ends, and formats times, dates and
 * countdowns for display. getProfileNextRunTime and getCorrectStartAndEndStatusDay put the
 * profile's start time on today's date with getTimeOfDayMillis. They roll the end time forward
 * with getNextTimeOfDay and hand both to getClosestDayMillis/getNextRunDayMillis to pick the run
 * day. The end then comes from getNextEndOfRunTime or getCorrectEndStatusDay. Stored date strings
 * hold a zero-based month (Time.month or Calendar.MONTH), and toDate feeds it straight back into
 * Calendar.MONTH, so a round trip keeps the same month. Apart from three format patterns, the
 * object keeps no state.
 */
package animation

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.text.format.DateFormat
import android.text.format.Time
import app.data.model.ProfilesData
import app.ui.UiUtils
import com.zalneren.keywordmarketingautoresponder.R
import logging.Logger
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.StringTokenizer

object ScheduleUtils {
    /**
     * SimpleDateFormat pattern for 24-hour, zero-padded hour and minute, used by formatTime and
     * getShowTimeString.
     */
    private var timePattern = "HH:mm"
    /**
     * Used by formatDate; MMM writes the month's abbreviated name, so this output is not the
     * numeric day:month:year form that toMillis parses.
     */
    private var dateColonPattern = "dd:MMM:yy"
    private var longDatePattern = "dd MMM yyyy"

    /**
     * True only when both moments fall in the same local hour:minute and are under 60 s apart. For
     * example, 10:00:59 and 10:01:00 are 1 s apart but in different minutes, so the result is
     * false. The same minute on another day fails the distance test.
     */
    @JvmStatic
    fun isWithinMinute(timeStart: Long, now: Long): Boolean {
        val timeStartTime = Time()
        timeStartTime.set(timeStart)
        val nowTime = Time()
        nowTime.set(now)
        // formatHourMinute does not pad, so 9:05 becomes "9:5"; that is fine here because both
        // sides use the same form.
        val timeStr1 = formatHourMinute(timeStartTime.hour, timeStartTime.minute)
        val timeStr2 = formatHourMinute(nowTime.hour, nowTime.minute)

        val diff = Math.abs(now - timeStart)

        val isNowVal = ((timeStr1 == timeStr2) && (diff < 60*1000))

        Logger.d("Utils", "isNow diff=$diff timeStr1=$timeStr1 timeStr2=$timeStr2 isNowVal=$isNowVal")

        return isNowVal
    }


    /**
     * Stores the end as day:month:year with Time's zero-based month, so 5 March 2024 becomes
     * "5:2:2024". A zero or negative millis value clears the end date to an empty string.
     */
    @JvmStatic
    fun setEndDate(profile: ProfilesData, endMillis: Long) {
        if (endMillis > 0) {
            val endTime = Time()
            endTime.set(endMillis)

            val dateStr = formatDayMonthYear(endTime.monthDay, endTime.month, endTime.year)
            profile.setEndDate(dateStr)
        } else {
            profile.setEndDate("")
        }
    }


    /**
     * Expects at least two entries, start millis first and end millis second. For statusType 2
     * only the start date is written and the stored end date is left as it was.
     */
    @JvmStatic
    fun setStartEndDaysToProfile(profile: ProfilesData, startEndDays: LongArray) {
        val start = Date(startEndDays[0])
        val end = Date(startEndDays[1])
        Logger.d("Utils", "setStartEndDaysToProfile start=$start end=$end")

        if (profile.statusType == 2) {
            setStartDate(profile, startEndDays[0])    //set startDate by startMillis
            return
        }

        setStartDate(profile, startEndDays[0])    //set startDate by startMillis
        setEndDate(profile, startEndDays[1])      //set endDate by endMillis

    }


    /**
     * A content: URI is opened through the ContentResolver; any other URI is opened as a plain
     * file from its path. A missing file or a null path is logged and gives null. The caller owns
     * the returned stream and must close it.
     */
    @JvmStatic
    fun openStream(context: Context, uriStr: String?): InputStream? {
        val uri = Uri.parse(uriStr)
        try {
            return if (ContentResolver.SCHEME_CONTENT == uri.scheme)
                context.contentResolver.openInputStream(uri)
            else
                FileInputStream(uri.path)
        } catch (e: FileNotFoundException) {
            Logger.e("Utils", "FileNotFoundException", e)
        } catch (e: NullPointerException) {
            Logger.e("Utils", "", e)
        }

        return null
    }


    /**
     * Splits a positive millisecond gap into days, hours and minutes, rounding minutes up by one
     * and carrying. For example, 90 min 30 s gives 1 h 30 min, then 31 min, so "1:31". A gap of 23
     * h 59 min 30 s becomes 24:00, which carries to 1 day and 0:00, so only the days part is
     * written. A gap that is zero or negative returns null.
     */
    private fun buildDurationString(context: Context, diff: Long): String? {
        Logger.d("Utils", "createDurationString diff=$diff")

        if (diff > 0) {
            var days = diff / (24L * 60 * 60 * 1000)
            val remainder = diff - (24L * 60 * 60 * 1000) * days

            var hours = (remainder / (60 * 60 * 1000)).toInt()
            var minutes = (remainder / (60 * 1000)).toInt() % 60
            minutes++
            while (minutes >= 60) {
                hours++
                minutes -= 60
            }

            while (hours >= 24) {
                days++
                hours -= 24
            }

            val sb = StringBuffer()
            if (days > 0) {
                val daysStr = context.getString(R.string.in_days)
                sb.append(days)
                sb.append(" ")
                sb.append(daysStr)
                sb.append(" ")
            }
            if (hours > 0 || minutes > 0) {
                sb.append(hours)
                sb.append(":")
                sb.append(UiUtils.formatTwoDigits(minutes))
            }

            return sb.toString()
        } else {
            Logger.w("Utils", "Warning! Start duration in the past.")
        }
        return null
    }


    /**
     * Looks at the six days after start, from the farthest back towards the nearest, and returns
     * start moved forward to the farthest one whose weekday is a repeat day. With no match it
     * returns start itself. For example, with start on a Monday (weekDay 1) and repeats on Monday
     * and Wednesday, i runs 6 (Sunday), 5, 4, 3 and then 2 (Wednesday matches), so the result is
     * start + 2 days. day falls together with i, so it always equals i.
     */
    @JvmStatic
    fun getCorrectEndStatusDay(profile: ProfilesData, now: Long, start: Long): Long {
        val weekDay = getWeekDay(start)
        val willWorkToday = isSameDateAndTime(start, now)
        val count = 6
        Logger.d("Utils", "getCorrectEndStatusDay start=" + Date(start) + " startWeekDay=" + weekDay + " willWorkToday=" + willWorkToday + " count=" + count)

        var day = 6
        for (i in count downTo 1) {
            // Wraps the index onto 0..6, the numbering Time.weekDay uses, so Saturday + 2 becomes
            // Monday (1).
            var ind = weekDay + i
            if (ind >= 7)
                ind -= 7
            if (profile.isRepeatDay(ind)) {
                val res = start + day * 24L * 60L * 60L * 1000L
                Logger.d("Utils", "getCorrectEndStatusDay=" + Date(res))
                return res
            }
            day--
        }

        Logger.d("Utils", "getCorrectEndStatusDay=" + Date(start))
        return start
    }


    @JvmStatic
    fun getCorrectStartAndEndStatusDay(profile: ProfilesData, now:Long): LongArray {
        Logger.d("Utils", "getCorrectStartAndEndStatusDay " + profile.describe())

        // Puts the start time on today's date; the end passed on is the first occurrence of the
        // end time at or after that start, so an end earlier than the start lands on the next day.
        val timeOfTheDay = getTimeOfDayMillis(profile.splitStartTime(), now)
        val correctStartDay = getClosestDayMillis(profile, now, timeOfTheDay, getNextTimeOfDay(timeOfTheDay, profile.splitEndTime()))
        val isStartTimeNow = isStartTimeNow(profile.startTime, timeOfTheDay, now)

        Logger.d("Utils", "getCorrectStartAndEndStatusDay correctStartDay=" + Date(correctStartDay))
        // With repeat days the end is the farthest repeat day within the next week; without them
        // it is the next occurrence of the end time after the chosen start.
        var correctEndDay: Long = if (profile.hasRepeatDays())
            getCorrectEndStatusDay(profile, now, correctStartDay)
        else
            getNextTimeOfDay(correctStartDay, profile.splitEndTime())

        Logger.d("Utils", "getCorrectStartAndEndStatusDay correctEndDay=" + Date(correctEndDay))

        // An end before the start moves forward by exactly one day; a non-positive end is left
        // untouched.
        if (correctEndDay > 0 && correctEndDay < correctStartDay) {
            //day was past already
            correctEndDay += 1000 * 60 * 60 * 24
        }

        return longArrayOf(correctStartDay, correctEndDay)

    }


    /**
     * Any negative part gives an empty string; parts are not padded, so (5, 2, 2024) gives
     * "5:2:2024".
     */
    @JvmStatic
    fun formatDayMonthYear(day: Int, month: Int, year: Int): String {
        val dateStr = if (day >= 0 && month >= 0 && year >= 0)
            day.toString() + ":" + month + ":" + year
        else
            ""
        return dateStr
    }

    /**
     * Called only when the profile repeats monthly or yearly. It returns the first monthly or
     * yearly step from startMillis that is not before now, or startMillis itself if that is not in
     * the past.
     */
    private fun getNextRunDayMillisWithMonthlyYearlyRepeating(now: Long, startMillis: Long, endMillis: Long, profile: ProfilesData): Long
    {
        val nowDate = Date(now)
        val startMillisDate = Date(startMillis)
        Logger.d("Utils", "getNextRunDayMillisWithMonthlyYearlyRepeating now=$nowDate startMillis=$startMillisDate")

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = startMillis
        val dayOfFirstTime = calendar.get(Calendar.DAY_OF_MONTH)
        Logger.d("Utils", "dayOfFirstDay=$dayOfFirstTime")
        var nextStartMillis = startMillis
        // Each step adds whole months or years to startMillis itself, so a day clamped by a
        // shorter month is not carried on. The loop stops at the first occurrence not before now.
        var step = 0
        // For example, with a start on 31 January, monthly repeats and now on 5 March: step 1
        // gives the end of February, which is still before now, and step 2 gives 31 March, which
        // is returned.
        while (nextStartMillis < now) {
            step++
            calendar.timeInMillis = startMillis
            if (profile.isRepeatMonthly())
                calendar.add(Calendar.MONTH, step)
            else if (profile.isRepeatYearly())
                calendar.add(Calendar.YEAR, step)
            nextStartMillis = calendar.timeInMillis
            Logger.d("Utils", "Next Date is " + Date(calendar.timeInMillis))
        }
        nextStartMillis = calendar.timeInMillis
        return nextStartMillis
    }

    /**
     * Get next sender time for profile and all the further end time.
     * Return long array with nextStartTime, nextEndOfRunTime
     */
    @JvmStatic
    fun getProfileNextRunTime(profile: ProfilesData, now: Long): LongArray
    {
        Logger.d("Utils", "getProfileNextRunTime")
        // The start of the run on today's date; afterTime is the next end time at or after it, so
        // an overnight range ends on the following day.
        val timeStart = getTimeOfDayMillis(profile.splitStartTime(), now)
        val afterTime = getNextTimeOfDay(timeStart, profile.splitEndTime())
        val closestDayMillis = getClosestDayMillis(profile, now, timeStart, afterTime)
        // For statusType 2 the end equals the start. Otherwise the end comes from
        // getNextEndOfRunTime, which also passes on a -1 "no run" start as -1.
        val nextEndOfRunTime = (if (profile.statusType == 2) {
            closestDayMillis
        } else {
            getNextEndOfRunTime(profile, closestDayMillis)
        })
        val nextStartTime = closestDayMillis
        val nextStartTimeDate = Date(nextStartTime)
        val nextEndOfRunTimeDate = Date(nextEndOfRunTime)
        Logger.d("Utils", "getProfileNextRunTime nextStartTime=$nextStartTimeDate nextEndOfRunTime=$nextEndOfRunTimeDate")
        return longArrayOf(nextStartTime, nextEndOfRunTime)
    }


    /**
     * Returns null if either string is empty. The indexed assignment calls Time.set(second,
     * minute, hour, monthDay, month, year). The second string is therefore read as day:month:year
     * and must have three numbers; the first gives only hour and minute, and seconds are zero.
     */
    @JvmStatic
    fun parseTimeRange(timeStartStr: String?, timeEndStr: String?): Time? {
        if (TextUtils.isEmpty(timeStartStr) || TextUtils.isEmpty(timeEndStr))
            return null

        val timeStart = ScheduleUtils.parseIntArray(timeStartStr, ":")
        val timeEnd = ScheduleUtils.parseIntArray(timeEndStr, ":")

        val timeObj = Time(Time.getCurrentTimezone())
        timeObj[0, timeStart[1], timeStart[0], timeEnd[0], timeEnd[1]] = timeEnd[2]
        return timeObj
    }

    /**
     * With isEn the result is zero-padded 24-hour time such as "09:05". Otherwise it is a 12-hour
     * time with an AM/PM marker. Only hour and minute of the Date are used; either value negative
     * gives "".
     */
    @JvmStatic
    fun formatTimeOfDay(hour: Int, minute: Int, isEn: Boolean): String {
        return if (hour >= 0 && minute >= 0) {
            if (isEn) {
                UiUtils.formatTwoDigits(hour) + ":" + UiUtils.formatTwoDigits(minute)
            } else {
                DateFormat.format("hh:mm aaa", Date(0, 0, 0, hour, minute)) as String
            }
        } else
            ""
    }


    /**
     * Split a delimited string into its numbers.
     * @param timeStr - string like "13:15" or "6:5:2"
     * @param delim - delimiter between the numbers
     * @return Return array of values from string, for example for "13:15" return 13, 15;
     * for an empty string return 0, 0, 0
     */
    @JvmStatic
    fun parseIntArray(timeStr: String?, delim: String?): IntArray
    {
        if (TextUtils.isEmpty(timeStr))
            return intArrayOf(0, 0, 0)

        val st = StringTokenizer(timeStr, delim)
        val ints = IntArray(st.countTokens())
        var i = 0
        while (st.hasMoreTokens()) {
            val tokenStr = st.nextToken()
            ints[i] = Integer.parseInt(tokenStr)
            i++
        }
        return ints
    }


    /**
     * Returns -1 when either string is empty. Otherwise it joins hour and minute with day,
     * zero-based month and year in the default time zone. For example, "13:15" with "5:2:2024"
     * gives 5 March 2024 13:15 local time.
     */
    @JvmStatic
    fun toMillis(timeStr: String?, dateStr: String?): Long
    {
        if (TextUtils.isEmpty(timeStr) || TextUtils.isEmpty(dateStr))
            return -1

        val time = ScheduleUtils.parseIntArray(timeStr, ":")
        val date = ScheduleUtils.parseIntArray(dateStr, ":")

        return ScheduleUtils.toDate(time[0], time[1], date[0], date[1], date[2]).time
    }


    /**
     * Keeps now's calendar date and replaces the time with the given hour and minute, zeroing
     * seconds and millis. The result may lie before now. timeParams must hold at least hour and
     * minute, and a null array throws.
     */
    @JvmStatic
    fun getTimeOfDayMillis(timeParams: IntArray?, now: Long): Long {
        val cal = GregorianCalendar()
        cal.timeInMillis = now
        cal.set(Calendar.MILLISECOND, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MINUTE, timeParams!![1])
        cal.set(Calendar.HOUR_OF_DAY, timeParams[0])
        val date = cal.time


        return date.time
    }

    /**
     * Unpadded, so (9, 5) gives "9:5"; comparisons with a stored start time string succeed only
     * when that string uses the same form.
     */
    @JvmStatic
    fun formatHourMinute(hour: Int, minute: Int): String {
        return if (hour >= 0 && minute >= 0)
            hour.toString() + ":" + minute
        else
            ""
    }

    /**
     * Compares date, hour and minute in the current time zone; seconds and millis are ignored.
     */
    fun isSameDateAndTime(timeStart: Long, afterTime: Long): Boolean {
        val startObj = Time(Time.getCurrentTimezone())
        startObj.set(timeStart)

        val nowObj = Time(Time.getCurrentTimezone())
        nowObj.set(afterTime)

        val valRet = startObj.year == nowObj.year &&
                startObj.month == nowObj.month &&
                startObj.monthDay == nowObj.monthDay &&
                startObj.hour == nowObj.hour &&
                startObj.minute == nowObj.minute

        Logger.d("Utils", "isEqualsByTimeAndDate return $valRet")

        return valRet
    }

    /**
     * Check whether the hour and minute of the given millis match the "H:m" time string
     */
    fun isSameHourMinute(timeStr: String?, millis: Long): Boolean {
        val time = Time(Time.getCurrentTimezone())
        time.set(millis)
        return timeStr == formatHourMinute(time.hour, time.minute)
    }

    /**
     * True if now matches the start time string and lies within a minute of the time of day
     */
    fun isStartTimeNow(startTime: String?, timeOfDay: Long, now: Long): Boolean {
        val nowTime = Time()
        nowTime.set(now)
        val nowStr = formatHourMinute(nowTime.hour, nowTime.minute)
        // Both tests must hold, so a matching hour:minute on another day, or one more than a
        // minute away from timeOfDay, is false.
        val diff = Math.abs(now - timeOfDay)
        return startTime == nowStr && diff < 60 * 1000
    }

    /**
     * The string arguments are only logged. True when now lies strictly between start and end but
     * not in the end's minute, or when now is within the start's minute. For example, with a 10:00
     * to 11:00 range, now at 10:59:30 gives false, and 10:00:20 gives true.
     */
    fun isNowInRange(timeStartStr: String?, timeEndStr: String?, timeStart: Long, timeEnd: Long, now: Long): Boolean {
        Logger.d("Utils", "isNow timeStartStr=$timeStartStr timeEndStr=$timeEndStr timeStart=$timeStart timeEnd=$timeEnd now=$now")
        val timeStartDate = Date(timeStart)
        val timeEndDate = Date(timeEnd)
        val nowDate = Date(now)
        Logger.d("Utils", "isNow dates timeStart=$timeStartDate timeEnd=$timeEndDate now=$nowDate")

        if (timeStart < now && now < timeEnd && !isWithinMinute(timeEnd, now)) {
            Logger.d("Utils", "isNow : timeStart < now && now < timeEnd and now not end time -> return true")
            return true
        }

        val isNow = isWithinMinute(timeStart, now)
        Logger.d("Utils", "isNow=$isNow")
        return isNow
    }

    /**
     * Mirror of setEndDate for the start date: Time's zero-based month, and an empty string for
     * non-positive millis.
     */
    fun setStartDate(profile: ProfilesData, startMillis: Long) {
        if (startMillis > 0) {
            val startTime = Time()
            startTime.set(startMillis)

            val dateStr = formatDayMonthYear(startTime.monthDay, startTime.month, startTime.year)
            profile.setStartDate(dateStr)
        } else {
            profile.setStartDate("")
        }
    }

    /**
     * Move the end date one day forward when it lies before the start.
     * @return true if the end date was changed
     */
    fun correctEndDay(profile: ProfilesData): Boolean {
        // Profiles with senderType 1 are left alone.
        if (profile.senderType == 1) {
            Logger.d("Utils", "correctEndDay : don't correct for SENDER_TYPE_BY_DATE")
            return false
        }

        val startMillis = profile.getStartMillis()
        val endMillis = profile.getEndMillis()
        // Adds exactly 24 h once. A 22:00 start with a 02:00 end on the same date moves the end to
        // 02:00 the next day; an end more than a day before the start stays before it.
        if (endMillis < startMillis) {
            val endTime = Time()
            endTime.set(endMillis + 24L * 60L * 60L * 1000L)
            profile.setEndFromTime(endTime)
            return true
        }

        Logger.d("Utils", "correctEndDay endDate=" + profile.endDate)
        return false
    }

    /**
     * month is zero-based as in Calendar. The default lenient calendar rolls over values that are
     * out of range, so day 31 of month 1 (February) lands in early March.
     */
    fun toDate(hour: Int, minute: Int, dayOfMonth: Int, month: Int, year: Int): Date
    {
        val cal = GregorianCalendar()
        cal.set(Calendar.MILLISECOND, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MINUTE, minute)
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.YEAR, year)
        return cal.time
    }

    /**
     * Writes the same unpadded day:month:year form with zero-based month that toMillis reads back.
     */
    fun formatDateColon(date: Date?): String {
        if (date == null)
            return ""

        val cal = GregorianCalendar()
        cal.time = date
        val dateStr = cal.get(Calendar.DAY_OF_MONTH)
                .toString() + ":" + cal.get(Calendar.MONTH) + ":" + cal.get(Calendar.YEAR)
        return dateStr
    }

    /**
     *
     * @return Return time when the role is started or NULL
     */
    fun getDurationString(context: Context, timeStartStr: String?, mDateStartStr: String?): String? {
        // Measured against the system clock rather than a passed-in now. An empty start gives -1
        // millis, so the gap is negative and the result is null.
        val timeStart = toMillis(timeStartStr, mDateStartStr)
        val diff = timeStart - System.currentTimeMillis()

        return ScheduleUtils.buildDurationString(context, diff)
    }

    /**
     * Get time in millis of the next occurrence of the given time of day
     * @param afterTime - moment not to be preceded
     * @param time - hour and minute
     */
    fun getNextTimeOfDay(afterTime: Long, time: IntArray?): Long {
        // For example, with afterTime at 23:00 and time [1, 30], today's 01:30 is earlier, so
        // tomorrow's 01:30 is returned. An equal time is returned unchanged.
        val day = getTimeOfDayMillis(time, afterTime)

        val valRet = if (day < afterTime) {
            day + 24L * 60L * 60L * 1000L
        } else
            day

        return valRet
    }


    fun formatTime(date: Date?): String {
        if (date == null)
            return ""

        val format = SimpleDateFormat(ScheduleUtils.timePattern)
        return format.format(date)
    }

    fun getWeekDay(now: Long): Int {
        val nowTime = Time()
        nowTime.set(now)
        // Time.weekDay counts 0 for Sunday through 6 for Saturday.
        return nowTime.weekDay
    }

    fun getClosestDayMillis(profile: ProfilesData, now: Long, startMillis: Long, endMillis: Long): Long {
        // -1 from getNextRunDayMillis means there is no upcoming run.
        val res = getNextRunDayMillis(now, startMillis, endMillis, profile)
        val resDateStr = if (res == -1L) "-1" else Date(res).toString()
        Logger.d("Utils", "getClosestDayMillis is " + resDateStr)
        return res
    }

    fun getNextRunDayMillis(now: Long, startMillis: Long, endMillis: Long, profile: ProfilesData): Long {
        val startMillisDate = Date(startMillis)
        val endMillisDate = Date(endMillis)
        Logger.d("Utils", "getNextRunDayMillis startMillis=$startMillisDate endMillis=$endMillisDate")

        // Monthly and yearly profiles skip the weekday walk entirely.
        if (profile.isRepeatMonthly() || profile.isRepeatYearly())
            return getNextRunDayMillisWithMonthlyYearlyRepeating(now, startMillis, endMillis, profile)

        val nowWeekDay = getWeekDay(now)
        Logger.d("Utils", "getNextRunDayMillis nowWeekDay=$nowWeekDay")

        // The start time on the stored end date marks the last allowed run. It is ignored (-1)
        // when it is still in the future or when toMillis cannot parse it.
        var lastRunTime = if (profile.endDate == null)
            -1L
        else
            toMillis(profile.startTime, profile.endDate)
        if (lastRunTime > now)
            lastRunTime = -1L
        Logger.d("Utils", "getNextRunDayMillis lastRunTime=" + Date(lastRunTime))

        // start one day earlier so that today is checked as well
        var start = startMillis - 24L * 60L * 60L * 1000L
        var end = endMillis - 24L * 60L * 60L * 1000L
        Logger.d("Utils", "getNextRunDayMillis before startMillis=" + Date(start))

        // Walks nine days, yesterday through eight days ahead, moving start and end by one day per
        // step. For example, with no repeat days, now at 10:00, start at 09:00 and end at 17:00
        // today: yesterday's end has passed, so the walk moves on; today's start has passed but
        // today's end has not, so today's 09:00 is returned as a run in progress.
        for (i in -1 until 8) {
            var ind = nowWeekDay + i
            if (ind >= 7)
                ind -= 7
            if (ind < 0)
                ind += 7
            Logger.d("Utils", "ind=" + ind + " hasRepeatByDays=" + profile.hasRepeatDays() + " RepeatByDay=" + profile.isRepeatDay(ind))

            // Without repeat days every day qualifies; with them only the listed weekdays do.
            if (!profile.hasRepeatDays() || profile.isRepeatDay(ind)) {
                // Returns this day's start when today's weekday is reached and the current
                // hour:minute equals the stored start time string.
                if (nowWeekDay == ind && isSameHourMinute(profile.startTime, now)) {
                    Logger.d("Utils", "1 getNextRunDayMillis return $start")
                    return start
                }
                // The next two checks together accept a start that is not in the past, whether or
                // not a last run time is set.
                if (start >= now && (start < lastRunTime || lastRunTime < 0 || now < lastRunTime)) {
                    Logger.d("Utils", "startMillis >= now 1")
                    return start
                }
                if (start >= now && start > lastRunTime) {
                    Logger.d("Utils", "start in this date.")
                    return start
                }
                // A start already passed still counts while this day's end has not passed, so a
                // running window is reported by its start.
                if (end >= now) {
                    Logger.d("Utils", "startMillis >= now 2")
                    return start
                }
            }

            // For a profile that does not repeat, reaching the last run time ends the search with
            // -1.
            if (lastRunTime > 0 && start >= lastRunTime && !profile.isRepeating()) {
                Logger.d("Utils", "startMillis more than last run time")
                return -1
            }

            if (ind < 7) {
                start += 24L * 60L * 60L * 1000L
                end += 24L * 60L * 60L * 1000L
                Logger.d("Utils", "getNextRunDayMillis set startMillis=" + Date(start))
            }
        }

        Logger.d("Utils", "2 getNextRunDayMillis return startMillis long=$start")
        // No day qualified; start is now eight days after startMillis.
        return start
    }

    /**
     * Get end of the current send role in format of the millis value
     * ret -1 if error
     */
    fun getNextEndOfRunTime(profile: ProfilesData, nextStartTime: Long): Long {
        if (nextStartTime < 0)
            return -1

        // Begins from the end time on the profile's start date and steps whole days until it is
        // not before nextStartTime. For example, a start date of 5 March with a 17:00 end and a
        // next start on 8 March at 09:00 gives 8 March 17:00. A gap of many days takes one loop
        // pass per day.
        var ret = toMillis(profile.endTime, profile.startDate)
        if (ret < 0)
            return -1
        while (ret < nextStartTime)
            ret += 1000*60*60*24
        return ret
    }


    fun getShowTimeString(time: Date?, onlyTime: Boolean): String {
        if (time == null)
            return ""

        val valRet: String

        // onlyTime gives 24-hour HH:mm; otherwise the result is 12-hour with an AM/PM marker.
        if (onlyTime) {
            Logger.i("Utils", "getShowTimeString: " + SimpleDateFormat(ScheduleUtils.timePattern).format(time))
            valRet = SimpleDateFormat(ScheduleUtils.timePattern).format(time)
        } else {
            valRet = DateFormat.format("hh:mm aaa", time) as String
        }

        return valRet
    }


    /**
     * Add info about start time to durationBuf
     * @return 0 if profile is online now, 1 if the time until start was appended, -1 otherwise

     * Sample : You have keyword 'one' what should send response if 10 minutes after you receive sms message
     * "onlineIn" contain these '10 minutes'
     */
    fun appendStartInString(context: Context, durationBuf: StringBuilder, profile: ProfilesData,
                            checkDuration: Boolean, now: Long): Int {
        val profileId = profile.rowId
        val timeStart = profile.startTime
        Logger.d("Utils", "getStartInString for profileId=" + profileId + " startTime=" + timeStart)

        var valRet = 0

        // Checked in order: being within the start minute (only when checkDuration is set) gives
        // 0, and then statusType value 1 inside the start/end range also gives 0. Otherwise the
        // countdown is appended, or -1 is returned when the start is not in the future.
        if (checkDuration && ScheduleUtils.isWithinMinute(profile.getStartMillis(), now)) {
            valRet = 0
        } else if (profile.getStatusTypeValue() == 1 && ScheduleUtils.isNowInRange(profile.startTime, profile.endTime,
                profile.getStartMillis(), profile.getEndMillis(), now)) {
            valRet = 0
        } else {
            val str = ScheduleUtils.getDurationString(context, profile.startTime, profile.startDate)
            if (TextUtils.isEmpty(str)) {
                valRet = -1
            } else {
                durationBuf.append(str)
                valRet = 1
            }
        }

        return valRet
    }


    /**
     * @return Return string in format dd:MMM:yy
     */
    fun formatDate(date: Date?): String {
        if (date == null)
            return ""

        val format = SimpleDateFormat(ScheduleUtils.dateColonPattern)
        return format.format(date)
    }


    /**
     * Create string in format 18:00 25 Oct
     */
    fun formatTimeAndDate(timeArr: IntArray, dateArray: IntArray, en: Boolean): String {
        val format = SimpleDateFormat("dd MMM")
        // dateArray must hold day, zero-based month and year. The time of day comes from
        // formatTimeOfDay and is placed before the day and abbreviated month.
        val dateObj = ScheduleUtils.toDate(0, 0, dateArray[0], dateArray[1], dateArray[2])
        return formatTimeOfDay(timeArr[0], timeArr[1], en) + " " + format.format(dateObj)
    }

}
