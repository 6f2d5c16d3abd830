/*
 * Describes one schedule entry that ties a status to a time window. Start and end times and dates
 * are kept as formatted strings, alongside repeat rules (weekly, monthly, yearly and per-weekday
 * flags) and alarm, active, default and temporary flags. Times are written from
 * android.text.format.Time through ScheduleUtils formatters and read back as millis or int parts
 * through ScheduleUtils parsers. Custom readObject and writeObject hooks wrap default
 * serialization, and setStatus keeps statusId in step with the attached Status.
 */
package com.zalneren.callsautoresponder.data;

import animation.ScheduleUtils;

import android.text.TextUtils;
import android.text.format.Time;

import logging.DebugLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class  Profile implements Serializable {
	private static final long serialVersionUID = 2368286138682178044L;

	private int profileId;
	private boolean isDefault;
	private String startTime;
	private String endTime;
	private String startDate;
	private String endDate;
	
	private boolean hasAlarm;
	private boolean isActive;
	private int statusId;
	private int senderType;
	private Status status;
	private int runId;
	private boolean isTemporary;
	private int statusType;
	
	private boolean repeatMonthly = false;
	private boolean repeatYearly = false;
	private boolean repeatWeekly = false;
	/**
	 * Index 0 is Sunday through 6 Saturday, matching the argument order of setRepeatDays.
	 */
	private boolean repeatDays[] = new boolean[7];

	private String label;
	private boolean needsSilent;

	/**
	 * Ids start at -1 and time and date strings start empty instead of null; statusType,
	 * senderType and runId stay 0.
	 */
	public Profile() {// create empty
		profileId = -1;
		isDefault = false;
		startTime = "";
		endTime = "";
		startDate = ""; 
		endDate = "";
		statusId = -1;
		isActive = false;
		hasAlarm = false;
		repeatWeekly = false;
	}

	/**
	 * Null time and date arguments are stored as empty strings, the same rule the setters apply.
	 */
	public Profile(int profileId, int statusId, int statusType, String startTime, String stopTime, String startDate, String stopDate, boolean active, boolean hasAlarm, boolean repeateWeekly, boolean _default )
	{
		this.profileId = profileId;
		this.statusId = statusId;
		this.statusType = statusType;
		this.startTime = (startTime == null) ? "" : startTime;
		this.endTime = (stopTime == null) ? "" : stopTime;
		this.startDate = (startDate == null) ? "" : startDate;
		this.endDate = (stopDate == null) ? "" : stopDate;
		this.isActive = active;
		this.hasAlarm = hasAlarm;
		setRepeatWeekly(repeateWeekly);
		setDefault(_default);
	}
	
	/**
	 * Copies field by field, but repeatDays becomes the same array object as the source's, so
	 * setRepeatDay on either profile changes both. repeatMonthly, repeatYearly, needsSilent and
	 * workingNow are not copied and keep their defaults.
	 */
	public Profile(Profile profile) 
	{
		profileId = profile.profileId;
		
		statusId = profile.statusId;
		statusType = profile.statusType;
		startTime = profile.startTime;
		endTime = profile.endTime;
		startDate =  profile.startDate;
		endDate = profile.endDate;
		isActive = profile.isActive;
		hasAlarm = profile.hasAlarm;
		repeatWeekly = profile.repeatWeekly;
		repeatDays = profile.repeatDays;
		senderType = profile.senderType;
		status = profile.status;
		isDefault = profile.isDefault;
		runId = profile.runId;
		isTemporary = profile.isTemporary;
		label = profile.label;
	}
	
	private String testString;

	/**
	 * After default deserialization, a null or empty testString is replaced with a fixed default;
	 * a field absent from the stream arrives as null and is covered by this.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		DebugLog.log("Profile","readObject");
		in.defaultReadObject();
		DebugLog.log("Profile","readObject testString=" + testString);
		if (TextUtils.isEmpty(testString)) {
			testString = "Default Value";
			DebugLog.log("Profile","readObject default value testString=" + testString);
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		DebugLog.log("Profile","writeObject");
		out.defaultWriteObject();
	}

	/**
	 * Builds a default, inactive, non-temporary profile without alarm whose start is the current
	 * moment; end time and date stay empty and profileId stays -1.
	 */
	public static Profile createProfile(int statusId, int statusType)
	{
		Profile profile= new Profile();
		profile.setStatusId(statusId);
		profile.setStatusType(statusType);
		Time time = new Time();
		time.setToNow();
		profile.setStartFromTime(time);
		
		profile.setActive(false);
		profile.setHasAlarm(false);
		profile.setDefault(true);
		profile.setTemporary(false);
		
		return profile;
	}
	
	public String getStartTime() {
		return startTime;
	}
	
	public Status getStatus()
	{
		return status;
	}
	
	public int getStatusId() {
		return statusId;
	}

	public int getStatusType() {
		return statusType;
	}
	public boolean isRepeating()
	{
		// Only the three repeat modes count here; per-day flags are checked separately by
		// hasRepeatDays.
		return repeatWeekly || repeatMonthly || repeatYearly;
	}
	
	public boolean hasRepeatDays()
	{
		boolean hasRepeatByDays = repeatDays[0] || repeatDays[1] || repeatDays[2] || repeatDays[3] || repeatDays[4] || repeatDays[5] || repeatDays[6];
		
		DebugLog.log("Profile","hasRepeatByDays="+ hasRepeatByDays);
		return hasRepeatByDays;
	}
	
	public boolean isActive() {
		return isActive;
	}
	
	public boolean isWorkingNow()
	{
		return workingNow;
	}
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	public void setEndDate(String endDate) {
		this.endDate = (endDate == null) ? "" : endDate;
	}
	public void setEndTime(String endTime) {
		this.endTime = (endTime == null) ? "" : endTime;
	}
	public void setEndFromTime(Time time)
	{
		// Time.month is zero-based and goes to the formatter unchanged, as in setStartFromTime.
		setEndTime(ScheduleUtils.formatHourMinute(time.hour, time.minute));
		setEndDate(ScheduleUtils.formatDayMonthYear(time.monthDay, time.month, time.year));
	}
	
	public void setHasAlarm(boolean has) {
		this.hasAlarm = has;
	}

	public void setNeedsSilent(boolean silent) {
		this.needsSilent = silent;
	}

	public void setActive(boolean active) {
		this.isActive = active;
	}

	public void setDefault(boolean _default) {
		this.isDefault = _default;
	}
	
	public void setRepeatWeekly(boolean repeatWeekly) {
		this.repeatWeekly = repeatWeekly;
	}
	
	public void setTemporary(boolean temp)
	{
		this.isTemporary = temp;
	}
	
	public void setRepeatDay(int day, boolean repeat) {
		// No range check: day must be 0 to 6, or the array access throws.
		repeatDays[day] = repeat;
	}
	
	public void setRepeatDays(boolean sUn, boolean sMo, boolean sTu, boolean sWe, boolean sTh, boolean sFr, boolean sSa) {
		repeatDays[0] =  sUn;
		repeatDays[1] =  sMo;
		repeatDays[2] =  sTu;
		repeatDays[3] =  sWe;
		repeatDays[4] =  sTh;
		repeatDays[5] =  sFr;
		repeatDays[6] =  sSa;
	}
	
	public void setRepeatMonthly(boolean repeatMonthly) {
		this.repeatMonthly = repeatMonthly;
	}
	
	public void setRepeatYearly(boolean repeatYearly) {
		this.repeatYearly = repeatYearly;
	}
	public void setRunId(int id)
	{
		runId = id;
	}
	
	public void setSenderType(int type)
	{
		senderType = type;
	}

	public void setStartDate(String startDate) {
		this.startDate = (startDate == null) ? "" : startDate;
	}
	public void setStartTime(String startTime) {
		this.startTime = (startTime == null) ? "" : startTime;
	}
	
	public void setStartFromTime(Time time)
	{
		setStartTime(ScheduleUtils.formatHourMinute(time.hour, time.minute));
		setStartDate(ScheduleUtils.formatDayMonthYear(time.monthDay, time.month, time.year));
	}
	
	public String toDebugString()
	{
		return ("Profile _id :" + profileId + " statusId=" + statusId + " _statusType=" + statusType + " " + ((status == null) ? "NULL" : status.describe()) + " isActive=" + isActive +  
					" isDefault=" + isDefault + " workingNow=" + workingNow +
					" senderType=" + senderType +
					" start time=" + startTime + " start date=" + startDate + " end time=" + endTime + " end date=" + endDate +
					" hasAlarm=" + hasAlarm + " repeatMonthly=" + repeatMonthly + 
					" repeatYearly=" + repeatYearly + " repeateWeekly=" + repeatWeekly +
					" repeatOn 0=" + repeatDays[0] + 
					" repeatOn 1=" + repeatDays[1] + 
					" repeatOn 2=" + repeatDays[2] + 
					" repeatOn 3=" + repeatDays[3] +
					" repeatOn 4=" + repeatDays[4] + 
					" repeatOn 5=" + repeatDays[5] + 
					" repeatOn 6=" + repeatDays[6] + 
					" status:" + ((status == null) ? "" : status.describe()) +
					" runId=" + runId +
					" senderType=" + senderType +
					" isTemporary=" + isTemporary);
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public void setStatus(Status status)
	{
		this.status = status;
		// statusId follows the attached status and becomes 0, not -1, when status is cleared.
		statusId = (status != null) ? status.getId() : 0;
	}
	
	public void setStatusId(int id)
	{
		statusId= id;
	}
	
	public String getEndDate() {
		return endDate;
	}

	public void setStatusType(int type)
	{
		statusType = type;
	}
	public int[] getEndDateParts() {
		return ScheduleUtils.parseIntArray(endDate, ":");
	}

	/**
	 * Serialized like the other fields; written only through setWorkingNow and read by
	 * isWorkingNow and toDebugString.
	 */
	private boolean workingNow;

	public void setWorkingNow(boolean working)
	{
		workingNow = working;
	}

	public int[] getEndTimeParts() {
		return ScheduleUtils.parseIntArray(endTime, ":");
	}
	public long getEndMillis() {
		long endMillis = -1;
		// Returns -1 when ScheduleUtils cannot build a Time from the end time and date;
		// toMillis(true) ignores the parsed Time's isDst flag.
		Time endTime = ScheduleUtils.parseTimeRange(this.endTime, endDate);
		if (endTime == null) {
			return endMillis;
		}
		
		return endTime.toMillis(true);
	}

	public String getEndTime()
	{
		return endTime;
	}
	
	public boolean hasAlarm()
	{
		return hasAlarm;
	}
	
	public boolean needsSilent()
	{
		return needsSilent;
	}
	
	public int getProfileId()
	{
		return profileId;
	}
	
	/**
	 * Compares against the raw sender type code 4; isSenderType3 does the same for 3.
	 */
	public boolean isSenderType4()
	{
		return (senderType == 4);
	}


	/**
	 * Returns the same flag as isActive.
	 */
	public boolean isActiveState()
	{
		return isActive;
	}
	
	public boolean isDefault()
	{
		return isDefault;
	}
	
	public boolean isSenderType3()
	{
		return (senderType == 3);
	}
	
	public boolean isTemporary()
	{
		return isTemporary;
	}
	
	public boolean isRepeatOn(int day) 
	{
		// Negative days give false, but days above 6 throw, so callers must keep to the 0 to 6
		// range.
		if (day  < 0)
			return false;
		return repeatDays[day];
	}
	
	public boolean isRepeatMonthly() {
		return repeatMonthly;
	}
	
	public boolean isRepeatYearly() {
		return repeatYearly;
	}
	
	public boolean isRepeatWeekly() {
		return repeatWeekly;
	}
	

	public int getRunId()
	{
		return runId;
	}

	public int getSenderType()
	{
		return senderType;
	}
	
	public String getStartDate()
	{
		return startDate;
	}

	public int[] getStartDateParts() {
		return ScheduleUtils.parseIntArray(startDate, ":");
	}

	public int[] getStartTimeParts() {
		return ScheduleUtils.parseIntArray(startTime, ":");
	}

	/**
	 * Mirrors getEndMillis for the start time and date, returning -1 when parsing fails.
	 */
	public long getStartMillis() {
		long startMillis = -1;
		Time startingTime = ScheduleUtils.parseTimeRange(startTime, startDate);
		if (startingTime == null) {
			return startMillis;
		}
		return startingTime.toMillis(true);
	}



}
