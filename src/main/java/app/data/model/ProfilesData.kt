/*
 * Holds one profile's scheduling state as plain mutable fields, with flags kept as Int values that
 * the is* methods treat as set only when they equal exactly 1. Start and end moments are stored as
 * separate time and date strings. ScheduleUtils turns them into int arrays with a ':' separator or
 * into epoch milliseconds, and setEndFromTime goes the other way, from an
 * android.text.format.Time. Seven day flags are read and written by index 0 to 6. Several JVM
 * accessor names are renamed so that hand-written methods with the same Java names can sit beside
 * the properties, and equals and hashCode cover all twenty-five fields.
 */
package app.data.model

import android.text.format.Time
import animation.ScheduleUtils

class ProfilesData(
    var rowId: Int?,
    var statusId: Int,
    var statusType: Int,
    var active: Int,
    var working: Int,
    @set:JvmName("setStartTimeValue") var startTime: String?,
    @set:JvmName("setEndTimeValue") var endTime: String?,
    @set:JvmName("setStartDateValue") var startDate: String?,
    @set:JvmName("setEndDateValue") var endDate: String?,
    var hasAlarm: Int,
    @get:JvmName("getIsRepeat") var isRepeat: Int,
    var repeat0: Int,
    var repeat1: Int,
    var repeat2: Int,
    var repeat3: Int,
    var repeat4: Int,
    var repeat5: Int,
    var repeat6: Int,
    @get:JvmName("getIsDefault") var isDefault: Int,
    var repeatMonthly: Int,
    var repeatYearly: Int,
    var lastRunId: Int,
    var senderType: Int,
    @get:JvmName("getIsTemporary") var isTemporary: Int,
    var bluetoothDevices: String?
) {
    /**
     * Empty form: rowId is null and statusId is -1, every other Int is 0 and every String is null,
     * so every is* check starts out false.
     */
    constructor() : this(
        null,
        -1,
        0,
        0,
        0,
        null,
        null,
        null,
        null,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        null
    )

    /**
     * Constructor used for copying data
     */
    constructor(profilesData: ProfilesData) : this(
        profilesData.rowId,
        profilesData.statusId,
        profilesData.statusType,
        profilesData.active,
        profilesData.working,
        profilesData.startTime,
        profilesData.endTime,
        profilesData.startDate,
        profilesData.endDate,
        profilesData.hasAlarm,
        profilesData.isRepeat,
        profilesData.repeat0,
        profilesData.repeat1,
        profilesData.repeat2,
        profilesData.repeat3,
        profilesData.repeat4,
        profilesData.repeat5,
        profilesData.repeat6,
        profilesData.isDefault,
        profilesData.repeatMonthly,
        profilesData.repeatYearly,
        profilesData.lastRunId,
        profilesData.senderType,
        profilesData.isTemporary,
        profilesData.bluetoothDevices
    )

    /**
     * Splits startDate with the same ':' separator used for the time strings. How many elements
     * come back, and how null or empty text is handled, is decided by ScheduleUtils.parseIntArray.
     */
    fun splitStartDate(): IntArray {
        return ScheduleUtils.parseIntArray(startDate, ":")
    }

    /**
     * Combines endTime and endDate through ScheduleUtils.parseTimeRange and returns -1 when that
     * gives null, so callers must test for -1 before comparing with real times. The argument true
     * tells Time.toMillis to ignore its isDst field.
     */
    fun getEndMillis(): Long {
        val time = ScheduleUtils.parseTimeRange(endTime, endDate)
        return if (time == null) -1 else time.toMillis(true)
    }

    /**
     * Same steps as getEndMillis for the start pair: -1 whenever parseTimeRange returns null.
     */
    fun getStartMillis(): Long {
        val time = ScheduleUtils.parseTimeRange(startTime, startDate)
        return if (time == null) -1 else time.toMillis(true)
    }

    /**
     * Never stores null: a null argument becomes an empty string, unlike assigning the endTime
     * property directly, which keeps null.
     */
    fun setEndTime(endTime: String?) {
        this.endTime = endTime ?: ""
    }

    /**
     * Maps null to an empty string, so startTime set this way is never null.
     */
    fun setStartTime(startTime: String?) {
        this.startTime = startTime ?: ""
    }

    /**
     * Null becomes an empty string here, whereas setEndDateRaw keeps null as given.
     */
    fun setEndDate(endDate: String?) {
        this.endDate = endDate ?: ""
    }

    /**
     * Null becomes an empty string here, whereas setStartDateRaw keeps null as given.
     */
    fun setStartDate(startDate: String?) {
        this.startDate = startDate ?: ""
    }

    /**
     * Returns the stored value as is: null if it was never set or was assigned null, and an empty
     * string after setStartDate(null).
     */
    fun getStartDateValue(): String? {
        return startDate
    }

    fun getStartTimeValue(): String? {
        return startTime
    }

    fun getEndDateValue(): String? {
        return endDate
    }

    /**
     * The right-hand isDefault is the Int property, not this method. Any value other than 1, such
     * as 2 or -1, reads as false.
     */
    fun isDefault(): Boolean {
        return isDefault == 1
    }

    fun getEndTimeValue(): String? {
        return endTime
    }

    fun getStatusTypeValue(): Int {
        return statusType
    }

    /**
     * Only the exact value 1 counts as active; 0 and every other Int read as false.
     */
    fun isActive(): Boolean {
        return active == 1
    }

    fun isWorking(): Boolean {
        return working == 1
    }

    /**
     * Checks only the weekly flag. isRepeating also counts monthly and yearly repetition.
     */
    fun isRepeat(): Boolean {
        return isRepeat == 1
    }

    /**
     * True if any of the three repeat flags is exactly 1. For example, isRepeat 0, repeatMonthly 1
     * and repeatYearly 0 gives true.
     */
    fun isRepeating(): Boolean {
        return isRepeat == 1 || repeatMonthly == 1 || repeatYearly == 1
    }

    /**
     * True when at least one of the seven day flags is exactly 1. It does not look at isRepeat, so
     * days may be set while weekly repetition is off.
     */
    fun hasRepeatDays(): Boolean {
        return repeat0 == 1 || repeat1 == 1 || repeat2 == 1 || repeat3 == 1 || repeat4 == 1 || repeat5 == 1 || repeat6 == 1
    }

    /**
     * Index 0 maps to repeat0 and so on up to 6 for repeat6. Any other index, such as 7 or -1,
     * returns false instead of throwing.
     */
    fun isRepeatDay(day: Int): Boolean {
        when (day) {
            0 -> return repeat0 == 1
            1 -> return repeat1 == 1
            2 -> return repeat2 == 1
            3 -> return repeat3 == 1
            4 -> return repeat4 == 1
            5 -> return repeat5 == 1
            6 -> return repeat6 == 1
        }
        return false
    }

    fun isRepeatMonthly(): Boolean {
        return repeatMonthly == 1
    }

    /**
     * Overwrites all seven day flags in one call, storing true as 1 and false as 0.
     */
    fun setRepeatDays(
        repeat0: Boolean,
        repeat1: Boolean,
        repeat2: Boolean,
        repeat3: Boolean,
        repeat4: Boolean,
        repeat5: Boolean,
        repeat6: Boolean
    ) {
        this.repeat0 = if (repeat0) 1 else 0
        this.repeat1 = if (repeat1) 1 else 0
        this.repeat2 = if (repeat2) 1 else 0
        this.repeat3 = if (repeat3) 1 else 0
        this.repeat4 = if (repeat4) 1 else 0
        this.repeat5 = if (repeat5) 1 else 0
        this.repeat6 = if (repeat6) 1 else 0
    }

    /**
     * An index outside 0..6 matches no branch and leaves every flag unchanged without any error.
     */
    fun setRepeatDay(day: Int, set: Boolean) {
        when (day) {
            0 -> repeat0 = if (set) 1 else 0
            1 -> repeat1 = if (set) 1 else 0
            2 -> repeat2 = if (set) 1 else 0
            3 -> repeat3 = if (set) 1 else 0
            4 -> repeat4 = if (set) 1 else 0
            5 -> repeat5 = if (set) 1 else 0
            6 -> repeat6 = if (set) 1 else 0
        }
    }

    /**
     * Exact comparison with 4; other senderType values, including 3, give false.
     */
    fun isSenderTypeFour(): Boolean {
        return senderType == 4
    }

    /**
     * Exact comparison with 3.
     */
    fun isSenderTypeThree(): Boolean {
        return senderType == 3
    }

    /**
     * Splits endDate with the ':' separator, the same as splitStartDate.
     */
    fun splitEndDate(): IntArray {
        return ScheduleUtils.parseIntArray(endDate, ":")
    }

    /**
     * Stores any Int unchanged. Only 1 later reads as active in isActive.
     */
    fun setActiveValue(active: Int) {
        this.active = active
    }

    /**
     * Keeps null as given, unlike setStartDate, which stores an empty string in that case.
     */
    fun setStartDateRaw(startDate: String?) {
        this.startDate = startDate
    }

    fun isRepeatYearly(): Boolean {
        return repeatYearly == 1
    }

    /**
     * Stores the raw Int. isRepeat() and isRepeating() treat only 1 as set.
     */
    fun setIsRepeat(isRepeat: Int) {
        this.isRepeat = isRepeat
    }

    /**
     * Writes hour and minute into endTime and monthDay, month and year into endDate, both through
     * the null-to-empty setters. Time.month is zero-based, with January as 0, and is passed
     * unchanged to ScheduleUtils.formatDayMonthYear.
     */
    fun setEndFromTime(time: Time) {
        setEndTime(ScheduleUtils.formatHourMinute(time.hour, time.minute))
        setEndDate(ScheduleUtils.formatDayMonthYear(time.monthDay, time.month, time.year))
    }

    fun getSenderTypeValue(): Int {
        return senderType
    }

    /**
     * Stores statusType without any check on its range.
     */
    fun setStatusTypeRaw(statusType: Int) {
        this.statusType = statusType
    }

    /**
     * Keeps null as given, unlike setEndDate.
     */
    fun setEndDateRaw(endDate: String?) {
        this.endDate = endDate
    }

    /**
     * Splits startTime on ':'. The result's form depends on ScheduleUtils.parseIntArray.
     */
    fun splitStartTime(): IntArray {
        return ScheduleUtils.parseIntArray(startTime, ":")
    }

    /**
     * Splits endTime on ':' in the same way as splitStartTime.
     */
    fun splitEndTime(): IntArray {
        return ScheduleUtils.parseIntArray(endTime, ":")
    }

    /**
     * Prints every field under column-style names, with nullable ones shown as the text null.
     */
    override fun toString(): String {
        return "ProfilesData(_id=$rowId, status_id=$statusId, status_type=$statusType, active=$active, working=$working, start_time=$startTime, end_time=$endTime, start_date=$startDate, end_date=$endDate, has_alarm=$hasAlarm, is_repeat=$isRepeat, repeat_0=$repeat0, repeat_1=$repeat1, repeat_2=$repeat2, repeat_3=$repeat3, repeat_4=$repeat4, repeat_5=$repeat5, repeat_6=$repeat6, is_default=$isDefault, repeat_monthly=$repeatMonthly, repeat_yearly=$repeatYearly, last_run_id=$lastRunId, sender_type=$senderType, is_temporary=$isTemporary, bluetooth_devices=$bluetoothDevices)"
    }

    /**
     * A shorter log line with only a subset of the fields. The repeat flags, hasAlarm, lastRunId
     * and isTemporary are left out.
     */
    fun describe(): String {
        return "Profile: " + rowId + " statusId:" + statusId +
                " active:" + active + " working:" + working + " default:" +
                isDefault + " startTime:" + startTime + " startDate:" +
                startDate + " endTime:" + endTime + " endDate:" + endDate +
                " bluetooth_devices: " + bluetoothDevices + " sender_type: " +
                senderType
    }

    /**
     * Compares all twenty-five fields, with strings compared by content. A null and an empty
     * string differ, so a copy whose startDate went through setStartDate(null) is not equal to one
     * that kept null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfilesData) return false

        val profilesData = other

        if (rowId != profilesData.rowId) return false
        if (statusId != profilesData.statusId) return false
        if (statusType != profilesData.statusType) return false
        if (active != profilesData.active) return false
        if (working != profilesData.working) return false
        if (startTime != profilesData.startTime) return false
        if (endTime != profilesData.endTime) return false
        if (startDate != profilesData.startDate) return false
        if (endDate != profilesData.endDate) return false
        if (hasAlarm != profilesData.hasAlarm) return false
        if (isRepeat != profilesData.isRepeat) return false
        if (repeat0 != profilesData.repeat0) return false
        if (repeat1 != profilesData.repeat1) return false
        if (repeat2 != profilesData.repeat2) return false
        if (repeat3 != profilesData.repeat3) return false
        if (repeat4 != profilesData.repeat4) return false
        if (repeat5 != profilesData.repeat5) return false
        if (repeat6 != profilesData.repeat6) return false
        if (isDefault != profilesData.isDefault) return false
        if (repeatMonthly != profilesData.repeatMonthly) return false
        if (repeatYearly != profilesData.repeatYearly) return false
        if (lastRunId != profilesData.lastRunId) return false
        if (senderType != profilesData.senderType) return false
        if (isTemporary != profilesData.isTemporary) return false
        return if (bluetoothDevices != profilesData.bluetoothDevices) false else true
    }

    /**
     * Folds the same fields in the same order as equals, using a multiplier of 31, with null
     * counting as 0; Int overflow simply wraps. Example: rowId null gives 0, then statusId -1
     * gives 31*0 + -1 = -1, then statusType 0 gives 31*-1 + 0 = -31.
     */
    override fun hashCode(): Int {
        var result = rowId?.hashCode() ?: 0
        result = (31 * result + statusId)
        result = (31 * result + statusType)
        result = (31 * result + active)
        result = (31 * result + working)
        result = (31 * result + (startTime?.hashCode() ?: 0))
        result = (31 * result + (endTime?.hashCode() ?: 0))
        result = (31 * result + (startDate?.hashCode() ?: 0))
        result = (31 * result + (endDate?.hashCode() ?: 0))
        result = (31 * result + hasAlarm)
        result = (31 * result + isRepeat)
        result = (31 * result + repeat0)
        result = (31 * result + repeat1)
        result = (31 * result + repeat2)
        result = (31 * result + repeat3)
        result = (31 * result + repeat4)
        result = (31 * result + repeat5)
        result = (31 * result + repeat6)
        result = (31 * result + isDefault)
        result = (31 * result + repeatMonthly)
        result = (31 * result + repeatYearly)
        result = (31 * result + lastRunId)
        result = (31 * result + senderType)
        result = (31 * result + isTemporary)
        result = (31 * result + (bluetoothDevices?.hashCode() ?: 0))
        return result
    }
}
