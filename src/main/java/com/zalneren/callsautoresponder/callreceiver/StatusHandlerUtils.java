package com.zalneren.callsautoresponder.callreceiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.db.AppDatabase;
import com.zalneren.callsautoresponder.screen.ReportsList;
import com.zalneren.callsautoresponder.service.NotificationReceiver;
import com.zalneren.callsautoresponder.widget.CallsAutoresponderWidget;
import com.zalneren.callsautoresponder.widget.OneStatusWidget;
import com.zalneren.keywordmarketingautoresponder.R;

import common.ExportStatus;
import common.ExportUiState;

import app.ui.Constants;
import app.ui.MessageFormatter;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.data.model.ActiveProfilesNextTimeData;
import app.data.model.AutoResponderConfig;
import app.data.model.BlockListData;
import app.data.model.MessageData;
import app.data.model.ProfileAndStatus;
import app.data.model.ProfileDetails;
import app.data.model.ProfilesData;
import app.data.model.Status;

import app.repository.ActiveProfilesNextTimeRepository;
import app.repository.CurrentWorkingProfileRepository;
import app.repository.KeyToTimeRepository;
import app.repository.MessageRepository;
import app.repository.ProfilesRepository;
import app.repository.SendingMessagesRepository;

import animation.PhoneNumberUtils;
import animation.PreferenceData;
import animation.ScheduleUtils;

import app.contacts.ContactsHandler;

import logging.Logger;

/**
 * The static methods take their repositories as parameters and can be called from anywhere; an
 * instance holds the same repositories, fetched once by initialize, for handleIntent and its
 * private action handlers.
 */
public class StatusHandlerUtils {

	private static final String TAG = "StatusHandlerUtils";

	/**
	 * Repositories taken from CallsAutoresponderApplication in initialize; handleIntent's branches
	 * pass them on to the static helpers, which work on the same tables as callers that fetch them
	 * from the application directly.
	 */
	private ActiveProfilesNextTimeRepository activeProfileTimes;
	private CurrentWorkingProfileRepository currentProfile;
	private ProfilesRepository profiles;
	private KeyToTimeRepository timeTable;

	private ContactsHandler contacts;

	/**
	 * Set by initialize as well; the context is the application context, so it outlives any
	 * activity or service that built the instance.
	 */
	private NotificationHandler notifier;
	private Context context;

	/**
	 * Finds a name followed by a bracketed number of one to three digits; group 1 is everything
	 * before the last such bracket, for example "Team chat (12)" gives "Team chat " and
	 * extractContactName trims it, while "(1234)" has four digits and does not match.
	 */
	private static final Pattern nameWithNumberPattern = Pattern.compile("(.+)\\(\\d?\\d?\\d\\)");

	/**
	 * Receiver of status texts from notifyStatusText, which skips the call while this is null;
	 * clearListener sets it back to null. Being static, it is shared by every instance.
	 */
	private static StatusListener statusListener = null;

	/**
	 * Callback that gets a status string resource with the profile's status name put in place of
	 * its %s.
	 */
	public interface StatusListener {
		public void showMessage(String text);
	}

	/**
	 * Every public sender below funnels here. With inBackground set, the intent is retargeted at
	 * StatusHandler and started as a service: on API 31 and later as a foreground service, falling
	 * back to StatusHandlerJob work when the system throws
	 * ForegroundServiceStartNotAllowedException; on API 26 to 30 as a foreground service with no
	 * fallback; below 26 with plain startService. With inBackground clear the intent always goes
	 * to StatusHandlerJob work instead.
	 */
	static void startStatusService(boolean inBackground, Context context,
	                                       Intent intent) {
		int apiVersion = Build.VERSION.SDK_INT;
		Logger.debug(TAG, "runJob appInBackground=" + inBackground + " sdk=" + apiVersion);
		if (inBackground) {
			// setClass replaces whatever component the caller put in the intent, so the service
			// started is always StatusHandler.
			intent.setClass(context, StatusHandler.class);
			if (apiVersion >= Build.VERSION_CODES.S) {
				try {
					ContextCompat.startForegroundService(context, intent);
				} catch (ForegroundServiceStartNotAllowedException e) {
					Logger.debug(TAG, "ForegroundServiceStartNotAllowedException =" + ExportStatus.describeException(e) + " Try Work");
					StatusHandlerJob.startStatusWork(context, intent);
				}
			} else if (apiVersion >= Build.VERSION_CODES.O) {
				ContextCompat.startForegroundService(context, intent);
			} else {
				context.startService(intent);
			}
		} else {
			StatusHandlerJob.startStatusWork(context, intent);
		}
	}

	/**
	 * Asks for a rebuild of all profile timings; handleIntent answers ACTION_REFRESH_ALL with
	 * refreshAllProfiles for exceptProfileId -1 and isRestore set.
	 */
	public static void sendRefreshAll(boolean inBackground, Context context) {
		Logger.debug(TAG, "refreshAllProfiles appInBackground=" + inBackground);
		Intent intent = new Intent(context, StatusHandler.class);
		intent.setAction("com.zalneren.callsautoresponder.ACTION_REFRESH_ALL");
		startStatusService(inBackground, context, intent);
	}

	/* ----------------------------------------------------------------- */

	private static synchronized int refreshAllProfiles(Context context,
	                                                   ActiveProfilesNextTimeRepository activeProfilesRepo,
	                                                   CurrentWorkingProfileRepository currProfilesRepo,
	                                                   ProfilesRepository profilesRepo,
	                                                   KeyToTimeRepository timeTableRepo,
	                                                   long nowTime, long exceptProfileId,
	                                                   boolean isRestore) {
		// Rebuilds the timed rows of every profile and returns the id of the last refreshed
		// profile of status type 1 that refreshProfile reports as running, or -1. It holds the
		// class monitor, so it cannot interleave with the other static synchronized helpers such
		// as refreshProfile, activateStatusNow or getKeywordProfileResponse.
		Logger.debug(TAG, "refreshAllProfiles excludeProfileId=" + exceptProfileId);
		SettingsHandler appSettings = SettingsHandler.getInstance(context);
		// The reply counter and the current profile are read before the loop because
		// refreshProfile can reach removeCurrentProfile and cleanCurrentStatus, which reset the
		// current id to -1 and the counter to 0; comparing afterwards tells whether the same
		// profile stayed current.
		int counterBefore = appSettings.getInt("respond_counter", 0);

		int currentProfIdBeforeRefresh = currProfilesRepo.getCurrentProfileId();

		// delete all stored profile times
		activeProfilesRepo.clear();

		// All timed rows were just cleared, so each profile that the loop refreshes writes a fresh
		// row through refreshProfile or activateStatusProcess, and a skipped or inactive profile
		// is left with no row.
		boolean isProfileStarted = false;
		int startedProfileId = -1;
		// refresh all responder profiles
		for (ProfilesData nextResponderProfile : profilesRepo.getProfilesByRunId(exceptProfileId)) {
			// Iterates the profiles getProfilesByRunId returns for exceptProfileId;
			// handleProfileOff passes the id of the profile it just switched off, all other
			// callers pass -1.
			Logger.debug(TAG, "next active profile=" + nextResponderProfile.describe());
			// Profiles for which isSenderTypeFour is true are left out of the refresh, so their
			// rows stay deleted.
			if (nextResponderProfile.isSenderTypeFour()) {
				continue;
			}
			// refreshProfile runs with setRingerAndVibration false, so activateStatusNow does not
			// swap notifications for each profile; the responder and keyword notifications are set
			// once after the loop instead.
			if (refreshProfile(context, activeProfilesRepo, currProfilesRepo,
					profilesRepo, timeTableRepo, nextResponderProfile.getRowId(), nowTime, false)) {
				// Only a profile of status type 1 counts as started; if several qualify, the last
				// one in the loop's order is returned.
				if (nextResponderProfile.getStatusType() == 1) {
					startedProfileId = nextResponderProfile.getRowId();
					isProfileStarted = true;
				}
			}
		}
		int currentProfIdAfterRefresh = currProfilesRepo.getCurrentProfileId();
		Logger.debug(TAG, "refreshAllProfiles currentProfileIdBeforeRefresh=" + currentProfIdBeforeRefresh
				+ " currentProfileIdAfterRefresh=" + currentProfIdAfterRefresh);
		// if current profile not changed restore counter
		if (currentProfIdBeforeRefresh == currentProfIdAfterRefresh) {
			// Same profile current before and after: the counter read at the start is written
			// back, undoing any reset to 0 that cleanCurrentStatus made during the loop. For
			// example a counter of 12 stays 12 when profile 4 is current throughout.
			appSettings.saveInt("respond_counter", counterBefore, true);
		} else {
			// Otherwise the ringer state of the profile that was current is restored only when no
			// profile is current any more and the caller asked for it; STOP_WORKING and
			// handleProfileOff pass isRestore false.
			if ((currentProfIdAfterRefresh == -1) && isRestore) {
				restoreRingerAndVibration(context, new PreferenceData(context, currentProfIdBeforeRefresh));
			}
		}

		// When a type-1 profile started, the responder notification is removed and shown again
		// with the status name of whatever profile is now current; if that settings lookup returns
		// null only the removal happens.
		if (isProfileStarted) {
			ProfileAndStatus profileAndStatus = profilesRepo.getProfileSettings(currentProfIdAfterRefresh);
			NotificationHandler.Companion.obtain(context).removeResponderNotification();
			if (profileAndStatus != null) {
				NotificationHandler.Companion.obtain(context).showResponderNotification(profileAndStatus.getStatusData().getName());
			}
		}

		Logger.debug(TAG, "refreshAllProfiles end started=" + isProfileStarted);
		// The keyword and application-active notifications are recomputed last, after every
		// profile has its new working state.
		refreshKeywordNotifications(context, profilesRepo);
		return startedProfileId;
	}

	/**
	 * Brings one profile in line with the clock and returns true when it is running afterwards.
	 * Missing, inactive or status-less profiles return false untouched. Profiles that are neither
	 * default nor of sender type three go through activateStatusProcess; the rest run from now on
	 * with an open-ended timed row.
	 */
	private static synchronized boolean refreshProfile(Context context,
	                                                   ActiveProfilesNextTimeRepository activeProfilesRepo,
	                                                   CurrentWorkingProfileRepository currProfilesRepo,
	                                                   ProfilesRepository profilesRepo,
	                                                   KeyToTimeRepository timeTableRepo,
	                                                   int profileId, long nowTime,
	                                                   boolean setRingerAndVibration) {
		Logger.debug(TAG, "refreshProfile profileId=" + profileId);
		ProfileAndStatus profileAndStatus = profilesRepo.getProfileSettings(profileId);
		if (profileAndStatus == null || !profileAndStatus.getProfilesData().isActive()
				|| profileAndStatus.getStatusData() == null) {
			Logger.debug(TAG, "Profile " + profileId + " not active or null. Don't refresh.");
			return false;
		}
		int currentRespProfileId = currProfilesRepo.getCurrentProfileId();
		// Scheduled profiles: activateStatusProcess recomputes the next start and end and returns
		// -1 (nothing to run), 0 (started now), 1 (scheduled for later) or 2 (the whole range is
		// in the past).
		if ((!profileAndStatus.getProfilesData().isDefault()
				&& !profileAndStatus.getProfilesData().isSenderTypeThree())
				|| !profileAndStatus.getProfilesData().isActive()) {
			int result = activateStatusProcess(context, activeProfilesRepo, currProfilesRepo, profilesRepo,
					timeTableRepo, profileAndStatus, currentRespProfileId, true, setRingerAndVibration);
			// A passed range is not final for a repeating profile: runProfileRepeat looks for the
			// next occurrence, and only when it finds none is the profile deactivated and its
			// alarms cancelled.
			if (result == 2) {
				// time range already passed: try the next repeat, otherwise deactivate
				if (!runProfileRepeat(context, activeProfilesRepo, currProfilesRepo, profilesRepo,
						timeTableRepo, profileId)) {
					deactivateProfile(context, activeProfilesRepo, currProfilesRepo, profilesRepo,
							timeTableRepo, profileId, true);
				}
			} else if (result == -1) {
				deactivateProfile(context, activeProfilesRepo, currProfilesRepo, profilesRepo,
						timeTableRepo, profileId, true);
			}
			// Only a profile started now counts; one scheduled for later returns false, so
			// refreshAllProfiles does not report it as started.
			return result == 0;
		}
		// Default and sender-type-three profiles get a row from now to Long.MAX_VALUE, which
		// countActiveProfileTimes from then on counts as present and never as past.
		activeProfilesRepo.insert(new ActiveProfilesNextTimeData(null,
				nowTime, Long.MAX_VALUE, profileAndStatus.getProfilesData().getRowId(), 0));
		activateStatusNow(context, activeProfilesRepo, currProfilesRepo, profilesRepo, timeTableRepo,
				profileAndStatus, currentRespProfileId, setRingerAndVibration);
		return true;
	}

	/**
	 * Chooses between the keyword notification and the application-active notification: while
	 * profilesRepo.hasProfile(3) reports a profile, the keyword one is shown and the active one
	 * deleted; otherwise the keyword one is removed and refreshApplicationActiveNotification
	 * decides about the other.
	 */
	private static void refreshKeywordNotifications(Context context,
	                                                ProfilesRepository profilesRepo) {
		Logger.debug(TAG, "refreshKeywordNotifications");
		boolean hasWorkingNowKeywordResponder = profilesRepo.hasProfile(3);
		NotificationHandler notifier = NotificationHandler.Companion.obtain(context);
		if (hasWorkingNowKeywordResponder) {
			notifier.showKeywordNotification();
			NotificationHandler.Companion.obtain(context).deleteActiveNotification();
		} else {
			notifier.removeKeywordNotification();
			refreshApplicationActiveNotification(context, profilesRepo);
		}
	}

	/**
	 * Shows the application-active notification only when some profile exists (hasProfiles) and
	 * hasProfile(1) reports none; in every other case, including no profiles at all, it is
	 * deleted. For example two stored profiles, neither reported by hasProfile(1), show it.
	 */
	private static void refreshApplicationActiveNotification(Context context,
	                                                         ProfilesRepository profilesRepo) {
		boolean hasWorkingNow = profilesRepo.hasProfile(1);
		boolean hasProfiles = profilesRepo.hasProfiles();
		Logger.debug(TAG, "refreshApplicationActiveNotification hasWorkingNowProfile=" +
				hasWorkingNow + " hasActiveNotWorkingProfile=" + hasProfiles);
		if (!hasWorkingNow && hasProfiles) {
			NotificationHandler.Companion.obtain(context).showApplicationActiveNotification();
		} else {
			NotificationHandler.Companion.obtain(context).deleteActiveNotification();
		}
	}

	/* ----------------------------------------------------------------- */

	public static void removeAllProfiles(boolean inBackground, Context context,
	                                     int profileType) {
		// Requests ACTION_ALL_OFF for one status type; handleIntent passes the extra to
		// actionAllOff, which deactivates every profile getProfiles returns for that type.
		Logger.debug(TAG, "removeAllProfiles");
		Intent intent = new Intent(context, StatusHandler.class);
		intent.setAction("com.zalneren.callsautoresponder.ACTION_ALL_OFF");
		intent.putExtra("status_type", profileType);
		startStatusService(inBackground, context, intent);
	}

	/**
	 * Requests ACTION_OFF for one profile; handleIntent hands it to handleProfileOff, which treats
	 * the current profile differently from the others.
	 */
	public static void removeProfile(boolean inBackground, Context context,
	                                 int profileId) {
		Logger.debug(TAG, "remove Profile " + profileId);
		Intent intent = new Intent(context, StatusHandler.class);
		intent.setAction("com.zalneren.callsautoresponder.ACTION_OFF");
		intent.putExtra("profile_id", profileId);
		startStatusService(inBackground, context, intent);
	}

	public static void setStatusListener(StatusListener statusListener) {
	}

	public static void clearListener() {
		statusListener = null;
	}

	/**
	 * Formats a status string for the listener: every "%s" in the resource is replaced by the
	 * profile's status name with String.replace, not String.format, so other format specifiers
	 * stay literal; a profile that is not found gives an empty name.
	 */
	private void notifyStatusText(int profileId, int sr) {
		ProfileAndStatus profileSettings = profiles.getProfileSettings(profileId);
		String name = "";
		if (profileSettings != null) {
			name = profileSettings.getStatusData().getName();
		}
		String statusMessage = context.getString(sr).replace("%s", name);
		if (statusListener != null) {
			statusListener.showMessage(statusMessage);
		}
	}

	/**
	 * Answers whether a status replies on the given message type by reading that channel's flag,
	 * where only the value 1 means yes. Types 5 and 15 read the SMS flag instead when the default
	 * SMS app's package is listed in NotificationReceiver.facebookPackages or
	 * NotificationReceiver.signalPackages respectively. A null status and any type not listed
	 * return false.
	 */
	private static boolean isProfileHasMessageType(Context context, Status status,
	                                               int messageType) {
		String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
		boolean isFacebookLite = NotificationReceiver.facebookPackages.contains(defaultSmsPackage);
		boolean isSignalLite = NotificationReceiver.signalPackages.contains(defaultSmsPackage);
		if (status == null) {
			Logger.info(TAG, "Status NULL. Don't respond.");
			return false;
		}
		Logger.info(TAG, "isProfileHasMessageType " + messageType + " status=" + status.describe());
		switch (messageType) {
			case 3: // WhatsApp
				return status.getRespondToWhatsapp() == 1;
			case 4: // WhatsApp Business
				return status.getRespondToWhatsappBusiness() == 1;
			case 11: // Viber
				return status.getRespondToViber() == 1;
			case 17: // MS Teams
				return status.getRespondToMsTeams() == 1;
			case 5: // Facebook
				if (isFacebookLite) {
					return status.getRespondToSms() == 1;
				} else {
					return status.getRespondToFacebook() == 1;
				}
			case 13: // Line
				return status.getRespondToLine() == 1;
			case 7: // Hangouts
				return status.getRespondToHangouts() == 1;
			case 9: // Telegram
				return status.getRespondToTelegram() == 1;
			case 12: // Skype
				return status.getRespondToSkype() == 1;
			case 8: // Instagram
				return status.getRespondToInstagram() == 1;
			case 1: // SMS
				return status.getRespondToSms() == 1;
			case 15: // Signal
				if (isSignalLite) {
					return status.getRespondToSms() == 1;
				} else {
					return status.getRespondToSignal() == 1;
				}
			case 10: // LinkedIn
				return status.getRespondToLinkedin() == 1;
			case 6: // Google Voice
				return status.getRespondToGoogleVoice() == 1;
			case 16: // Discord
				return status.getRespondToDiscord() == 1;

			case 14: // KakaoTalk
				return status.getRespondToKakaoTalk() == 1;
			default:
				Logger.info(TAG, "Unknown message type " + messageType + " don't respond.");
				break;
		}
		return false;
	}

	/**
	 * Encodes the notification icon as PNG bytes for the reply record; a null bitmap or any
	 * exception during compression gives null instead.
	 */
	private static byte[] bitmapToBytes(Bitmap iconBtm) {
		try {
			if (iconBtm != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				iconBtm.compress(Bitmap.CompressFormat.PNG, 100, bos);
				return bos.toByteArray();
			}
		} catch (Exception e) {
			Logger.error(TAG, "bitmap2Bytes exception=" + e.getMessage());
		}
		return null;
	}

	/**
	 * Stores a sent reply as a row of the sending-messages table, built from the profile, its last
	 * run id and its status (type, name, keywords) plus the reply's phone, text, icon and both
	 * message-type values; the new row's id then goes to incrementAndUpdateWidget, which bumps the
	 * widget counter only if that row belongs to the profile the widgets show.
	 */
	public static void insertResponseDataToSentReport(Context context, ExportUiState respData,
	                                                  Integer messageType) {
		Logger.info(TAG, "insertResponseDataToSentReport");
		SendingMessagesRepository sendingMsgsTbl = CallsAutoresponderApplication.getInstance().getSendingMessagesRepository();
		ProfileDetails profileAndStatus = respData.getProfileDetails();
		AutoResponderConfig statusData = profileAndStatus.getStatusesDetails();
		ProfilesData profileData = profileAndStatus.getProfilesData();
		int lastId = sendingMsgsTbl.addSendReport(profileData.getRowId(), profileData.getLastRunId(),
				statusData.getStatus().getType(), statusData.getStatus().getName(), respData.getStatusId(),
				respData.getPhone(), respData.getMessageType(), statusData.getStatus().getKeywords(),
				respData.getText(), messageType, respData.getIcon());
		incrementAndUpdateWidget(context, lastId);
	}

	/**
	 * Records a sent keyword reply in the key table, so that the duplicate, once-only and
	 * minimum-interval checks see it: the keys of insertResponseDataToTimeTbl for the profile
	 * that answered (the one with status statusId among the profiles matching text), with the
	 * "phone;keywords" key mustKeywordProfileRespond reads, and the reply itself, so that the
	 * reply coming back as a notification within 20 s is not answered.
	 */
	public static void recordResponseData(Context context, int messageType, String phoneNumber,
	                                      String contactName, String text, int statusId,
	                                      boolean isGroup, String groupName, long nowTime,
	                                      String reply) {
		Logger.info(TAG, "recordResponseData statusId=" + statusId + " phoneNumber=" + phoneNumber);
		CallsAutoresponderApplication app = CallsAutoresponderApplication.getInstance();
		// The same keyword search getKeywordProfileResponse runs, on the trimmed text, so the
		// profile that answered is found again; statusId picks it among all matches, and only the
		// first with that status is recorded.
		for (ProfileDetails profileAndStatus : app.getProfilesRepository().searchProfiles(text.trim())) {
			Status status = profileAndStatus.getStatusesDetails().getStatus();
			if (status.getId() == statusId) {
				// Built exactly like phoneAndKeywords in getKeywordProfileResponse (phone, a
				// semicolon, the keywords in lower case), so mustKeywordProfileRespond finds it
				// when the caller passes the same unformatted phone.
				String phoneAndKeywords = phoneNumber + ";" + status.getKeywords().toLowerCase();
				insertResponseDataToTimeTbl(context, messageType, phoneNumber, contactName, text,
						profileAndStatus.getProfilesData(), isGroup, groupName, nowTime, phoneAndKeywords);
				// An empty or null reply writes no key; the reply is trimmed so it compares with
				// the trimmed text that getMessageStringRespond hands to the duplicate check.
				if (!TextUtils.isEmpty(reply)) {
					app.getKeyToTimeRepository().insert(profileAndStatus.getProfilesData().getRowId(),
							reply.trim(), nowTime);
				}
				return;
			}
		}
		// With no profile of that status among the matches the table is left unchanged, so none of
		// these keys hold back the next message from this sender.
		Logger.info(TAG, "recordResponseData no profile with statusId=" + statusId);
	}

	/* -------------------------------------------------------------- */

	public static void insertResponseDataToTimeTbl(Context context, int messageType,
	                                               String phoneNumber, String contactNameOrPhoneNumber, String text,
	                                               ProfilesData profile, boolean isGroup, String groupName,
	                                               long nowTime, String phoneAndKeyword) {
		// Writes the keys for one answered message. The sender is resolved with
		// getPhoneNumberAndContactName, a non-group phone is formatted in international form, and
		// the key identity is that phone or, if it is empty, the contact name, the same
		// phone-then-name order canRespondToGroup uses when it looks keys up.
		Logger.info(TAG, "insertResponseDataToTimeTbl for messageType=" + messageType
				+ " phoneNumber=" + phoneNumber
				+ " contactNameOrPhoneNumber=" + contactNameOrPhoneNumber);
		String formattedPhoneOrContactName;
		KeyToTimeRepository timeTableRepo = CallsAutoresponderApplication.getInstance().getKeyToTimeRepository();
		String[] phoneAndContactName = getPhoneNumberAndContactName(context,
				phoneNumber, contactNameOrPhoneNumber);
		String phone = phoneAndContactName[0];
		String contactName = phoneAndContactName[1];
		// Group senders keep the phone exactly as it was resolved, without formatting.
		if (!isGroup) {
			phone = PhoneNumberUtils.formatInternationalNumber(phone,
					PhoneNumberFormat.INTERNATIONAL);
		}
		contactName = TextUtils.isEmpty(contactName) ? "" : contactName;
		// The contact name was forced to a non-null string just above, so the identity is at worst
		// an empty string.
		formattedPhoneOrContactName = TextUtils.isEmpty(phone) ? contactName : phone;
		insertResponseRow(timeTableRepo, messageType, profile, formattedPhoneOrContactName, groupName, text, nowTime, phoneAndKeyword);
	}

	/* ----------------------------------------------------------------- */

	private static synchronized void insertResponseRow(KeyToTimeRepository timeTableRepo,
	                                                   int messageType, ProfilesData profile, String formattedPhoneOrContactName,
	                                                   String groupName, String text, long nowTime, String phoneAndKeyword) {
		// Holds the class monitor, like isTimeDiffrenceValid's block, so these key writes cannot
		// interleave with another message's duplicate check.
		Logger.debug(TAG, "insertResponseDataToTimeTbl nowTime=" + nowTime
				+ " now=" + new SimpleDateFormat("HH:mm:ss.SSS").format(nowTime));
		// The per-type action string prefixes the phone keys; an unknown type gives an empty
		// prefix.
		String actionOnKeyword = actionForMessageType(messageType);
		// The message text is passed both as the text and as the matched keyword, so the text
		// itself becomes a key, the one isTimeDiffrenceValid checks first with its 20-second
		// window.
		insertKeysToTimeTable(text, nowTime, timeTableRepo, profile, text, formattedPhoneOrContactName,
				groupName, actionOnKeyword, phoneAndKeyword);
	}

	/* ----------------------------------------------------------------- */

	public static ExportUiState getMessageStringRespond(Context context, int messageType,
	                                                    int sendingId,
	                                                    String phoneNumber,
	                                                    String contactNameOrPhoneNumber,
	                                                    String title,
	                                                    String message, boolean isGroup,
	                                                    String groupName,
	                                                    Bitmap iconBtm, long nowTime) {
		// Entry point for an incoming message: the text is trimmed once here, so the keyword
		// search, the duplicate keys and the once-only keys all see it without surrounding
		// whitespace, and the work goes to getKeywordProfileResponse. Returns the reply to send,
		// or null.
		Logger.info(TAG, "getMessageStringRespond messageType=" + messageType
				+ " settType=" + sendingId
				+ " phoneNumber=" + phoneNumber
				+ " contactNameOrPhoneNumber=" + contactNameOrPhoneNumber
				+ " title=" + title
				+ " message=" + message
				+ " isGroup=" + isGroup
				+ " groupName=" + groupName
				+ " iconBtm=" + iconBtm
				+ " nowTime=" + nowTime);
		CallsAutoresponderApplication app = CallsAutoresponderApplication.getInstance();
		app.getActiveProfilesNextTimeRepository();
		CurrentWorkingProfileRepository currentProfile = app.getCurrentWorkingProfileRepository();
		app.getProfilesRepository();

		currentProfile.getCurrentProfileId();

		message = message.trim();
		return getKeywordProfileResponse(context, phoneNumber, contactNameOrPhoneNumber, title, message,
				messageType, isGroup, iconBtm, nowTime);
	}

	private static synchronized ExportUiState getKeywordProfileResponse(Context context,
	                                                                  String phoneNumber,
	                                                                  String contactNameOrPhoneNumber,
	                                                                  String title,
	                                                                  String text,
	                                                                  int messageType,
	                                                                  boolean isGroup,
	                                                                  Bitmap iconBtm,
	                                                                  long nowTime) {
		// Finds the reply for a message while holding the class monitor. It may first rebuild all
		// profile timings, then resolves the sender, walks the profiles whose keywords match the
		// text in the order searchProfiles gives, and returns the reply of the first profile that
		// passes every check, or null.
		ExportUiState result = null;
		Logger.debug(TAG, "getKeywordProfileResponse phone=" + phoneNumber
				+ " contactNameOrPhoneNumber=" + contactNameOrPhoneNumber + " isGroup=" + isGroup
				+ " messageType=" + messageType
				+ " text=" + text);

		CallsAutoresponderApplication app = CallsAutoresponderApplication.getInstance();
		ActiveProfilesNextTimeRepository activeProfilesRepo = app.getActiveProfilesNextTimeRepository();
		CurrentWorkingProfileRepository currentWorkingProfileRepository = app.getCurrentWorkingProfileRepository();
		ProfilesRepository profilesRepository = app.getProfilesRepository();
		KeyToTimeRepository timeTableRepo = app.getKeyToTimeRepository();
		MessageRepository messageRepository = app.getMessageRepository();

		// The stored timed rows are compared with the profiles getProfileStatuses(3) returns; a
		// row whose range has passed, or present rows that differ from those profiles, make
		// refreshAllProfiles run with isRestore set before any profile is searched.
		if (isRefreshKeywordsNeeded(activeProfilesRepo, profilesRepository.getProfileStatuses(3))) {
			refreshAllProfiles(context, activeProfilesRepo, currentWorkingProfileRepository,
					profilesRepository, timeTableRepo, nowTime, -1, true);
		}

		String phone = phoneNumber;
		String contactName;
		// The phone given by the caller wins when it is not empty; otherwise the phone resolved
		// from the sender string is used. A missing contact name becomes an empty string.
		String[] phoneAndName = resolvePhoneAndName(context, contactNameOrPhoneNumber);
		if (TextUtils.isEmpty(phoneNumber)) {
			phone = TextUtils.isEmpty(phoneAndName[0]) ? "" : phoneAndName[0];
		}
		contactName = TextUtils.isEmpty(phoneAndName[1]) ? "" : phoneAndName[1];
		// The formatted number feeds the contact, duplicate and block-list checks, while the
		// unformatted phone goes into the once-only key, the message formatter and the reply.
		String formattedPhoneNumber = PhoneNumberUtils.formatInternationalNumber(phone,
				PhoneNumberFormat.INTERNATIONAL);
		Logger.debug(TAG, "nowTime=" + nowTime
				+ " phone=" + nowTime
				+ " contactName=" + contactName
				+ " text=" + text);
		List<ProfileDetails> profilesWithKeyWord = profilesRepository.searchProfiles(text);
		Logger.debug(TAG, "profilersWithKeyWord count " + (profilesWithKeyWord == null ? "NULL" : profilesWithKeyWord.size()));
		for (ProfileDetails profileAndStatus : profilesWithKeyWord) {
			PreferenceData sharedPrefsData = new PreferenceData(context,
					profileAndStatus.getProfilesData().getRowId());
			Logger.debug(TAG, "SharedPreferenceData:" + sharedPrefsData.toString() + "");
			// A failure here returns null for the whole lookup, not only for this profile: for
			// example a group message rejected by the first matching profile's group setting gets
			// no reply from any later matching profile.
			if (!canRespondToGroup(context, sharedPrefsData, timeTableRepo,
					formattedPhoneNumber, contactName, title, text, messageType, isGroup, nowTime)) {
				Logger.debug(TAG, "Don't respond. Return.");
				return null;
			}
			Status statusData = profileAndStatus.getStatusesDetails().getStatus();
			String keywordsGroup = statusData.getKeywords();
			Logger.debug(TAG, "next keywords=" + keywordsGroup);
			// Key of the once-only and interval checks; recordResponseData writes the same form
			// after the reply is sent.
			String phoneAndKeywords = phone + ";" + keywordsGroup.toLowerCase();
			// A profile that does not answer on this message type is passed over and the next
			// matching profile is tried.
			if (!isProfileHasMessageType(context, statusData, messageType)) {
				Logger.debug(TAG, "next profile don't respond to messageType " +
						messageTypeName(messageType));

			} else {
				// Identity for the block list and logs: the formatted phone when there is one,
				// else the raw sender string, else an empty string.
				String phoneOrContactName = TextUtils.isEmpty(contactNameOrPhoneNumber) ? "" : contactNameOrPhoneNumber;
				phoneOrContactName = TextUtils.isEmpty(formattedPhoneNumber) ? phoneOrContactName : formattedPhoneNumber;
				if (mustKeywordProfileRespond(timeTableRepo, nowTime,
						sharedPrefsData.respondOnce, sharedPrefsData.onceInMinutes,
						messageType, profileAndStatus.getStatusesDetails(), phoneOrContactName, phoneAndKeywords, keywordsGroup)) {
					// The reply text is the status's stored message run through
					// MessageFormatter.format with the unformatted phone; the icon is encoded to
					// PNG only for the profile that answers.
					MessageData messageData = messageRepository.getMessage(statusData.getMessageId());
					byte[] bytesIconBtm = bitmapToBytes(iconBtm);
					String messageToSend = MessageFormatter.format(context, messageData.getMessage(), phone);
					result = buildResponse(sharedPrefsData, profileAndStatus,
							statusData.getId(), messageType, messageToSend,
							phone,
							contactName,
							profileAndStatus.getProfilesData().getRowId(),
							bytesIconBtm);
					// The first profile that passes wins; later matching profiles are not
					// considered.
					break;
				}
			}
		}
		return result;
	}

	private static ExportUiState buildResponse(PreferenceData sharedPrefsData,
	                                           ProfileDetails profileAndStatus,
	                                           int statusId,
	                                           int messageType,
	                                           String text,
	                                           String phoneNumber,
	                                           String contactNameOrPhoneNumber,
	                                           int profileID,
	                                           byte[] iconBtm) {
		// The resolved contact name goes into the slot named contactNameOrPhoneNumber, and
		// profileID is the answering profile's row id.
		return new ExportUiState(statusId,
				messageType,
				text,
				profileAndStatus,
				phoneNumber,
				contactNameOrPhoneNumber,
				profileID,
				iconBtm);
	}

	/**
	 * Log label for each message type number that isProfileHasMessageType handles; any other
	 * number gives "UNKNOWN".
	 */
	private static String messageTypeName(int messageType) {
		switch (messageType) {
			case 3:
				return "WHATSAPP";
			case 11:
				return "VIBER";
			case 17:
				return "MS TEAMS";
			case 5:
				return "FACEBOOK";
			case 13:
				return "LINE";
			case 7:
				return "HANGOUTS";
			case 9:
				return "TELEGRAM";
			case 12:
				return "SKYPE";
			case 8:
				return "INSTAGRAM";
			case 1:
				return "SMS";
			case 15:
				return "SIGNAL";
			case 10:
				return "LINKEDIN";
			case 6:
				return "GOOGLE VOICE";
			case 16:
				return "DISCORD";
			case 4:
				return "WHATSAPP BUSINESS";
			case 14:
				return "KAKAO_TALK";
		}
		return "UNKNOWN";
	}

	/**
	 * Key "action;identity;text", trimmed only at its ends; an unknown type's empty action leaves
	 * a leading semicolon, for example ("", "Team", "hi") gives ";Team;hi".
	 */
	private static String buildPhoneTextKey(String onActionStr, String phone, String text) {
		return (onActionStr + ";" + phone + ";" + text).trim();
	}

	/**
	 * Key "action;identity" used by the 2-second repeat check; action "A" with identity "Team"
	 * gives "A;Team".
	 */
	private static String buildPhoneKey(String actionOnKeyword, String phone) {
		return (actionOnKeyword + ";" + phone).trim();
	}

	/**
	 * Splits one sender string into phone and contact name: a valid phone number stays as the
	 * phone and its contact name is looked up; anything else stays as the name and a phone is
	 * looked up for that display name. Callers treat a null or empty entry as missing.
	 */
	private static String[] resolvePhoneAndName(Context context, String contactNameOrPhoneNumber) {
		boolean isPhoneNumber = PhoneNumberUtils.isValidPhoneNumber(contactNameOrPhoneNumber);
		String phone = isPhoneNumber ? contactNameOrPhoneNumber :
				ContactsHandler.getContactPhoneByDisplayName(context, contactNameOrPhoneNumber);
		String contactName = isPhoneNumber ?
				ContactsHandler.getContactDisplayNameByPhoneNumber(context, contactNameOrPhoneNumber) :
				contactNameOrPhoneNumber;
		return new String[]{phone, contactName};
	}

	/**
	 * Resolves phone and contact name from two inputs, either of which may hold the number. A name
	 * that is not a phone loses a trailing bracketed count through extractContactName; an invalid
	 * phone is replaced by the name input when that is a number, or else by a contact lookup on
	 * the name; a name input that is a number is replaced by its contact's display name. Nulls
	 * become empty strings and both results go through stripBidiMarks. For example ("", "Team chat
	 * (2)") looks up the phone of "Team chat".
	 */
	private static synchronized String[] getPhoneNumberAndContactName(Context context,
	                                                                  String phoneNumber,
	                                                                  String contactNameOrPhoneNumber) {
		boolean isPNumberInNumberParam = PhoneNumberUtils.isValidPhoneNumber(phoneNumber);
		boolean isPNumberInNameParam = PhoneNumberUtils.isValidPhoneNumber(contactNameOrPhoneNumber);

		if (!isPNumberInNameParam) {
			contactNameOrPhoneNumber = extractContactName(contactNameOrPhoneNumber.trim());
		}

		if (!isPNumberInNumberParam) {
			if (isPNumberInNameParam) {
				phoneNumber = contactNameOrPhoneNumber;
			} else {
				phoneNumber = ContactsHandler.getContactPhoneByDisplayName(context,
						contactNameOrPhoneNumber);
			}
		}

		if (isPNumberInNameParam) {
			contactNameOrPhoneNumber = ContactsHandler.getContactDisplayNameByPhoneNumber(context,
					contactNameOrPhoneNumber);
		}

		phoneNumber = phoneNumber == null ? "" : phoneNumber;
		contactNameOrPhoneNumber = contactNameOrPhoneNumber == null ?
				"" : contactNameOrPhoneNumber;
		Logger.info(TAG, "getPhoneNumberAndContactName return" +
				" phone=" + phoneNumber +
				" contactName=" + contactNameOrPhoneNumber);
		return new String[]{stripBidiMarks(phoneNumber), stripBidiMarks(contactNameOrPhoneNumber)};
	}

	/**
	 * Turns the Unicode isolate marks U+2068 and U+2069 into spaces and trims, so marks at either
	 * end vanish while marks inside become plain spaces.
	 */
	private static String stripBidiMarks(String value) {
		String cleaned = value.replace('\u2068', ' ').replace('\u2069', ' ');
		return cleaned.trim();
	}

	/**
	 * Decides whether stored timings are stale. With no rows at all, the answer is the emptiness
	 * of responseProfiles; otherwise any row whose range has passed means yes, and so do present
	 * rows whose profile ids fail isIdListEqual against responseProfiles. Future rows alone never
	 * ask for a refresh, and the clock read here is the wall clock, not the caller's nowTime.
	 */
	private static boolean isRefreshKeywordsNeeded(ActiveProfilesNextTimeRepository activeProfilesRepo,
			List responseProfiles) {
		long nowTime = System.currentTimeMillis();
		List<ActiveProfilesNextTimeData> workingProfileTimesDataArrayList = activeProfilesRepo.getAll();
		if (workingProfileTimesDataArrayList.isEmpty()) {
			boolean ret = responseProfiles.isEmpty();
			Logger.debug(TAG, "workingProfileTimesDataArrayList is Empty. isRefreshKeywordsNeeded return " + ret);
			return ret;
		}
		// For example at 11:00 a row from 08:00 to 09:00 counts as past and returns true even if
		// every other row is current.
		ProfileTimeCounts counter = countActiveProfileTimes(workingProfileTimesDataArrayList, nowTime);
		Logger.debug(TAG, "isRefreshKeywordsNeeded workingProfilesData " + counter.toString());
		if (counter.pastCount > 0) {
			Logger.debug(TAG, "in_the_past not empty. isRefreshKeywordsNeeded return true");
			return true;
		} else if (counter.presentCount > 0) {
			if (!isIdListEqual(counter.profileIds, responseProfiles)) {
				Logger.debug(TAG, "in present not equals. isRefreshKeywordsNeeded return true");
				return true;
			}
		}
		Logger.debug(TAG, "isRefreshKeywordsNeeded return false");
		return false;
	}

	/**
	 * Per-profile gate for a message, checked in order: the duplicate-timing test, then the group
	 * switches for group messages of types 3, 4, 5, 11, 15 and 9, then the contacts-only rule for
	 * single senders. The first failing test returns false.
	 */
	private static boolean canRespondToGroup(Context context, PreferenceData sharedPrefsData,
	                                         KeyToTimeRepository timeTable,
	                                         String formattedPhoneNumber, String contactName,
	                                         String groupName, String messageText,
	                                         int messageType, boolean isGroup, long nowTime) {
		String onActionStr = actionForMessageType(messageType);
		// The identity is the formatted phone or, when there is none, the contact name; the group
		// key handed to isTimeDiffrenceValid is always an empty string.
		contactName = TextUtils.isEmpty(contactName) ? "" : contactName;
		String formattedPhoneOrContactName = TextUtils.isEmpty(formattedPhoneNumber) ? contactName : formattedPhoneNumber;
		if (!isTimeDiffrenceValid(context, sharedPrefsData, timeTable, nowTime, onActionStr,
				formattedPhoneOrContactName, "", messageText)) {
			Logger.debug(TAG, "Duplicate Notification action. Return NULL.");
			return false;
		}
		Logger.debug(TAG, "respondToWhatsappGroup=" + sharedPrefsData.respondToWhatsappGroup);
		// don't respond to group messages
		if ((isGroup && !sharedPrefsData.respondToWhatsappGroup &&
				messageType == 3)
				|| (isGroup && !sharedPrefsData.respondToWhatsappBusinessGroup &&
				messageType == 4)) {
			Logger.debug(TAG, "getKeywordProfileResponse not replyed to whatsapp and whatsapp business group. Return.");
			return false;
		}
		// don't respond to group messages
		if (isGroup && !sharedPrefsData.respondToFacebookGroup &&
				messageType == 5) {
			Logger.debug(TAG, "This profile don't respond to facebook group. Do nothing.");
			return false;
		}
		if (isGroup && !sharedPrefsData.respondToViberGroup &&
				messageType == 11) {
			Logger.debug(TAG, "This profile don't respond to viber group. Do nothing.");
			return false;
		}
		if (isGroup && !sharedPrefsData.respondToSignalGroup &&
				messageType == 15) {
			Logger.debug(TAG, "This profile don't respond to signal group. Do nothing.");
			return false;
		}
		if (isGroup && !sharedPrefsData.respondToTelegramGroup &&
				messageType == 9) {
			Logger.debug(TAG, "This profile don't respond to telegram group. Do nothing.");
			return false;
		}
		ContactsHandler contacts = ContactsHandler.getInstance(context);
		// don't respond to not contacts messages
		if (!isGroup && sharedPrefsData.onlyContacts &&
				!sharedPrefsData.onlyNonContacts && !contacts.hasContact(formattedPhoneNumber)) {
			Logger.debug(TAG, "This number isn't in the contacts. REplay on Contacts only. Do nothink.");
			return false;
		}
		return true;
	}

	/**
	 * Per-profile answer rules after the gate, in order: the message-type switches for types 3 and
	 * 4, the once-only rule, the minimum interval and the block list; the first hit returns false.
	 */
	private static boolean mustKeywordProfileRespond(KeyToTimeRepository timeTable, long nowTime,
	                                                 boolean restorePeriodicityCounter, int restorePeriodicityTimerMin,
	                                                 int messageType, AutoResponderConfig statusesDetails,
	                                                 String phoneOrContactName, String phoneAndKeywords,
	                                                 String keywordsGroup) {
		Logger.debug(TAG, "mustKeywordProfileRespond needAnswerOnlyOnce="
				+ restorePeriodicityCounter
				+ " settingsKey=" + phoneAndKeywords);
		if ((messageType == 3 && statusesDetails.getStatus().getRespondToWhatsapp() == 0)) {
			Logger.debug(TAG, "Status not respondon Whatsapp. Return.");
			return false;
		}
		if ((messageType == 4 && statusesDetails.getStatus().getRespondToWhatsappBusiness() == 0)) {
			Logger.debug(TAG, "Status not respondon WhatsappBusiness. Return.");
			return false;
		}
		// don't send messages twice if message already has been receieved
		if (restorePeriodicityCounter &&
				timeTable.containsKey(phoneAndKeywords)) {
			// With respondOnce set, any stored key for this phone and keyword group blocks the
			// reply whatever its age; cleanCurrentStatus empties the table, after which the same
			// sender can be answered again.
			Logger.debug(TAG, "Phone=" + phoneOrContactName +
					" received answer on keyword=" + keywordsGroup
					+ " before. Only once ON. Not need send.");
			return false;
		}
		// check for minTimeDiff
		if (timeTable.isRespondedWithinMinTime(phoneAndKeywords, nowTime,
				restorePeriodicityTimerMin * 60 * 1000)) {
			// The interval is onceInMinutes turned into milliseconds in int arithmetic, for
			// example 5 minutes gives 300000 ms; the product stays exact up to 35791 minutes, and
			// 0 minutes gives a 0 ms window.
			Logger.debug(TAG, "Phone=" + phoneOrContactName +
					" received answer on keyword=" + keywordsGroup
					+ " before. MinTimeDiff. Not need send.");
			return false;
		}
		// The identity checked is the formatted phone or the raw sender string, so a sender known
		// only by name is compared as that name.
		if (numberIsBlocked(phoneOrContactName, statusesDetails)) {
			Logger.debug(TAG, "This number is blocked. Do nothink.");
			return false;
		}
		Logger.debug(TAG, "mustKeywordProfileRespond return true");
		return true;
	}

	/**
	 * Checks the identity against the status's block list: entries of range type 1 match one
	 * number exactly as strings, entries of type 2 match an inclusive numeric range, other types
	 * are logged and skipped. A null config, an empty list or an empty identity is not blocked.
	 */
	private static boolean numberIsBlocked(String phoneNumber, AutoResponderConfig data) {
		Logger.debug(TAG, "numberIsBlocked for phoneNumber " + phoneNumber);
		if (data == null) {
			return false;
		}
		data.getStatus();
		List<BlockListData> blockListDataList = data.getBlockList();
		if (blockListDataList.isEmpty()) {
			Logger.debug(TAG, "Block list is empty. Not Blocked.");
			return false;
		}
		if (TextUtils.isEmpty(phoneNumber)) {
			Logger.debug(TAG, "Phone number is empty. Not blocked.");
			return false;
		}
		// A leading plus is dropped on both sides so "+4412" and "4412" compare equal; any other
		// formatting must match character for character.
		if (phoneNumber.startsWith("+")) {
			phoneNumber = phoneNumber.substring(1);
		}
		for (BlockListData nextBl : blockListDataList) {
			int type = nextBl.getRangeType();
			Logger.debug(TAG, "Next Block list data: " + nextBl + " type " + type);
			if (type == 1) { // single number
				String blockListPhoneNumber = nextBl.getPhone();
				if (!TextUtils.isEmpty(blockListPhoneNumber)) {
					if (blockListPhoneNumber.startsWith("+")) {
						blockListPhoneNumber = blockListPhoneNumber.substring(1);
					}
					if (phoneNumber.equals(blockListPhoneNumber)) {
						Logger.debug(TAG, "This phone number blocked.");
						return true;
					}
				}
			} else if (type == 2) { // number range
				String startRange = nextBl.getStartRange();
				String endRange = nextBl.getEndRange();
				if (!TextUtils.isEmpty(startRange) &&
						!TextUtils.isEmpty(endRange)) {
					try {
						Logger.debug(TAG, "startRange " + startRange + " endRange " + endRange);
						// Bounds and identity are parsed as long; spaces, dashes or letters throw,
						// and the catch logs the error and moves on to the next entry. For example
						// identity "15551234" against the range 15551000 to 15551999 is blocked.
						long range1 = Long.parseLong(startRange);
						long range2 = Long.parseLong(endRange);
						long pNumber = Long.parseLong(phoneNumber);
						if (range1 <= pNumber && pNumber <= range2) {
							Logger.debug(TAG, "This phone in block range : " + startRange + " - " + endRange);
							return true;
						}
					} catch (Exception e) {
						Logger.error(TAG, "Error range integers : " + e.getMessage());
					}
				} else {
					Logger.debug(TAG, "Block range is corrapted. start:" + startRange + " end:" + endRange);
				}
			} else {
				Logger.debug(TAG, "Block data corrapted." + nextBl);
			}
		}
		return false;
	}

	private static boolean isTimeDiffrenceValid(Context context, PreferenceData sharedPrefsData,
	                                            KeyToTimeRepository timeTable,
	                                            long nowTime, String actionForMessageType,
	                                            String formattedPhoneOrContactName, String groupName,
	                                            String text) {
		// check if duplicate notification received
		synchronized (StatusHandlerUtils.class) {
			// Duplicate filter inside the class monitor, the same lock insertKeysToTimeTable
			// holds, so a check and a concurrent reply's key writes do not interleave. First a
			// text key recorded within 20 seconds rejects the message, which catches the app's own
			// reply coming back; then action;identity within 2 seconds rejects a burst from one
			// sender; then action;identity;text, and last the group key within 20 seconds.
			Logger.debug(TAG, "isTimeDiffrenceValid action=" + actionForMessageType
					+ " formattedPhoneOrContactName=" + formattedPhoneOrContactName
					+ " text=" + text);
			// check the text itself first, then the phone
			if (!timeTable.isRespondedWithinMinTime(text, nowTime, 20 * 1000)) {
				String phoneByActionKey = buildPhoneKey(actionForMessageType,
						formattedPhoneOrContactName);
				// Worked example: if the key "A;Team" was stored 1.5 seconds before nowTime, its
				// age is inside the 2000 ms window and the second notification from that sender is
				// rejected.
				if (timeTable.isRespondedWithinMinTime(phoneByActionKey, nowTime, 2 * 1000)) {
					Logger.debug(TAG, "isTimeDiffrenceValid phoneByActionKey=" + phoneByActionKey
							+ " was answerd before. Time difference less than 2000 ms");
					return false;
				} else {
					String phoneAndTextByActionKey = buildPhoneTextKey(actionForMessageType,
							formattedPhoneOrContactName, text);

					if (timeTable.isRespondedWithinMinTime(phoneAndTextByActionKey, nowTime,
							0 * 1000)) {
						Logger.debug(TAG, "isTimeDiffrenceValid phoneAndTextByActionKey=" + phoneAndTextByActionKey
								+ " was answerd before. Time difference less than 20000 ms");
						return false;
					} else if (timeTable.isRespondedWithinMinTime(groupName, nowTime,
							20 * 1000)) {
						Logger.debug(TAG, "isTimeDiffrenceValid groupName key=" + groupName
								+ " was answerd before. Time difference less than 20000 ms");
						return false;
					} else {
						Logger.debug(TAG, "isTimeDiffrenceValid return true");
						return true;
					}
				}
			} else {
				Logger.debug(TAG, "isTimeDiffrenceValid this message was sent by app before. " +
						" Time difference less than 20000 ms");
				return false;
			}
		}
	}

	/**
	 * Counts one sent reply on the widget: the profile the widgets show is looked up, and
	 * incrementRespondCount runs only when getSendingCount for this sending returns that same
	 * profile id; with no shown profile (-1) nothing happens.
	 */
	public static void incrementAndUpdateWidget(Context context, int smsId) {
		Logger.debug(TAG, "incrementAndUpdateWidget sendingId=" + smsId);
		long responseProfileId = getActiveProfileId(context);
		if (responseProfileId > -1) {
			int profileId = CallsAutoresponderApplication.getInstance()
					.getSendingMessagesRepository().getSendingCount(smsId);
			if (profileId == responseProfileId) {
				incrementRespondCount(context,
						CallsAutoresponderApplication.getInstance().getProfilesRepository(),
						profileId);
			}
		}
	}

	/**
	 * Adds one to respond_counter and broadcasts a widget update, but only for a profile whose
	 * status type equals the application's default status type; a missing profile or another type
	 * changes nothing. cleanCurrentStatus sets the counter back to 0, and refreshAllProfiles
	 * writes back the value it had read when the current profile did not change.
	 */
	public static synchronized void incrementRespondCount(Context context,
	                                                      ProfilesRepository profilesRepo,
	                                                      int profileId) {
		Logger.debug(TAG, "incrementRespondCount for profileId=" + profileId);
		ProfilesData profileData = profilesRepo.getProfile(profileId);
		Logger.debug(TAG, "profile=" + profileData);
		if (profileData != null && profileData.getStatusType() == CallsAutoresponderApplication.getDefaultStatusType(context)) {
			SettingsHandler appSettings = SettingsHandler.getInstance(context);
			int counter = appSettings.getInt("respond_counter", 0);
			counter++;
			appSettings.saveInt("respond_counter", counter, true);
			CallsAutoresponderWidget.sendUpdateBroadcast(context);
		}
	}

	/**
	 * Requests ACTION_ON; handleIntent passes the id to actionOn and then refreshes the keyword
	 * notifications.
	 */
	public static void activateProfile(boolean inBackground, Context context,
	                                   int profileId) {
		Logger.debug(TAG, "activateProfile profileId=" + profileId +
				" appInBackground=" + inBackground);
		Intent intent = new Intent(context, StatusHandler.class);
		intent.setAction("com.zalneren.callsautoresponder.ACTION_ON");
		intent.putExtra("profile_id", profileId);
		startStatusService(inBackground, context, intent);
	}

	public static void noOp(Context context, int profileId, int responderType,
	                        String deviceName, String deviceType, String responderTitle) {
	}

	/**
	 * Dispatches one action sent by the static senders. The current profile id is read once up
	 * front and every branch works from that snapshot. The default-on and default-off branches,
	 * and the stop-working-not-ring branch with no current profile, return early; every other
	 * action, unknown ones included, ends with a widget update, after which the increment-widget
	 * and debug-off actions are handled.
	 */
	public void handleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			Logger.debug(TAG, "StatusHandlerService onStartCommand action=" + action);
			long nowTime = System.currentTimeMillis();

			int currentRespProfileId = currentProfile.getCurrentProfileId();

			if ("com.zalneren.callsautoresponder.ACTION_DEFAULT_ON".equals(action)) {
				// The default profile's id is the value getProfileCount returns, and the profile
				// is marked active first because actionOn refuses an inactive profile.
				int profileId = profiles.getProfileCount();
				profiles.setActiveSync(profileId, true);
				actionOn(profileId, currentRespProfileId, nowTime, true);
				notifyStatusText(profileId, R.string.status_activated_and_run);
				// These two default branches update the widgets and notify the listener
				// themselves, then return before the common tail.
				updateWidgets();
				return;
			} else if ("com.zalneren.callsautoresponder.ACTION_ON".equals(action)) {
				int profileId = intent.getIntExtra("profile_id", -1);
				actionOn(profileId, currentRespProfileId, nowTime, true);
				refreshKeywordNotifications(context, profiles);
			} else if ("com.zalneren.callsautoresponder.ACTION_REFRESH_ALL".equals(action)) {
				refreshAllProfiles(context, activeProfileTimes, currentProfile,
						profiles, timeTable, nowTime, -1, true);
			} else if ("com.zalneren.callsautoresponder.ACTION_STOP_WORKING_NOT_RING_ACT".equals(action)) {
				// Without a current profile there is nothing to stop, and the method returns
				// before the widget update.
				if (currentRespProfileId < 0) {
					Logger.debug(TAG, "NO Working profile. Return.");
					return;
				}
				// The current profile loses its timed rows and stops working, but its active flag
				// is untouched, so a later refresh can schedule it again.
				activeProfileTimes.delete(currentRespProfileId);
				removeCurrentProfile(context, currentProfile, profiles, timeTable, currentRespProfileId);
			} else if ("com.zalneren.callsautoresponder.ACTION_DEFAULT_OFF".equals(action)) {
				// Same default profile id as the default-on branch.
				int profileId = profiles.getProfileCount();
				handleProfileOff(profileId, currentRespProfileId, nowTime);
				notifyStatusText(profileId, R.string.status_deactivated);
				updateWidgets();
				return;
			} else if ("com.zalneren.callsautoresponder.ACTION_OFF".equals(action)) {
				int profileId = intent.getIntExtra("profile_id", -1);
				handleProfileOff(profileId, currentRespProfileId, nowTime);
			} else if ("com.zalneren.callsautoresponder.ACTION_START_WORKING".equals(action)) {
				int profileId = intent.getIntExtra("profile_id", -1);
				ProfileAndStatus profileAndStatus = profiles.getProfileSettings(profileId);
				// startWorkActiveProfile ignores a null settings result, the profile that is
				// already current and an inactive profile.
				startWorkActiveProfile(context, activeProfileTimes, currentProfile, profiles,
						timeTable, currentRespProfileId, profileAndStatus);
			} else if ("com.zalneren.callsautoresponder.ACTION_STOP_WORKING".equals(action)) {
				intent.getStringExtra("device_name");
				// The snapshot id is passed as both the current and the target profile, so
				// whatever profile is current is stopped; then all profiles are refreshed with
				// isRestore false.
				stopWorkActiveProfile(context, activeProfileTimes, currentProfile, profiles,
						timeTable, currentRespProfileId, currentRespProfileId);
				refreshAllProfiles(context, activeProfileTimes, currentProfile, profiles, timeTable,
						nowTime, -1, false);
			} else if ("com.zalneren.callsautoresponder.ACTION_ALL_OFF".equals(action)) {
				// actionAllOff receives the status type extra, -1 when it is absent.
				int profileType = intent.getIntExtra("status_type", -1);
				actionAllOff(profileType);
			} else if ("com.zalneren.callsautoresponder.ACTION_FINISHED".equals(action)) {
				// A profile whose run ended: a repeating one is rescheduled by runProfileRepeat,
				// and one with no next run is deactivated with its alarms cancelled.
				int profileId = intent.getIntExtra("profile_id", -1);
				int profileType = intent.getIntExtra("status_type", -1);
				Logger.debug(TAG, "ACTION_FINISHED profileId=" + profileId
						+ " profileType=" + profileType);
				// run repeating profile
				if (!runProfileRepeat(context, activeProfileTimes, currentProfile,
						profiles, timeTable, profileId)) {
					deactivateProfile(context, activeProfileTimes, currentProfile, profiles,
							timeTable, profileId, true);
				} else {
					// After a successful repeat, a finished profile that was current has its timed
					// rows deleted and stops being current; otherwise a profile of status type 2
					// is only marked as not working.
					if (currentRespProfileId == profileId) {
						activeProfileTimes.delete(currentRespProfileId);
						removeCurrentProfile(context, currentProfile, profiles,
								timeTable, currentRespProfileId);
					} else {
						if (profileType == 2) {
							profiles.setProfileWorking(profileId, false);
						}
					}
				}
				refreshKeywordNotifications(context, profiles);
				ReportsList.resetCompanion();
			}
			updateWidgets();
			// The increment-widget and debug-off actions are not in the chain above, so they fall
			// through to the widget update first and are handled here afterwards.
			if ("com.zalneren.callsautoresponder.ACTION_INCREMENT_WIDGET".equals(action)) {
				int smsId = intent.getIntExtra("sending_msg_id", -1);
				// The extra is the sending row id that onSmsSent put in; -1 when absent.
				incrementAndUpdateWidget(context, smsId);
			} else if ("turn_off_debug".equals(action)) {
				notifier.stopDebugNotification();
				Logger.stopLogging(context);
			}
		}
	}

	/**
	 * Makes an active profile the current working one. A null profile, the profile that is already
	 * current and an inactive profile are ignored. The run id is incremented, any previous current
	 * profile loses its timed rows, its current status and its ringer state, and only then are the
	 * new current id and working flag written.
	 */
	public static void startWorkActiveProfile(Context context,
	                                          ActiveProfilesNextTimeRepository activeProfileRepo,
	                                          CurrentWorkingProfileRepository currentProfileRepo,
	                                          ProfilesRepository profilesRepo,
	                                          KeyToTimeRepository timeRepo,
	                                          int currentRespProfileId,
	                                          ProfileAndStatus profileAndStatus) {
		if (profileAndStatus == null) {
			Logger.debug(TAG, "Profile is null. Don't start.");
			return;
		}
		if (currentRespProfileId == profileAndStatus.getProfilesData().getRowId()) {
			Logger.debug(TAG, "Profile already run. Don't start.");
			return;
		}
		if (!profileAndStatus.getProfilesData().isActive()) {
			Logger.debug(TAG, "Profile is not active. Don't start to work. Return.");
			return;
		}
		int profileId = profileAndStatus.getProfilesData().getRowId();
		Logger.debug(TAG, "startWorkActiveProfile id=" + profileId);
		profilesRepo.incrementRunId(profileId);

		if (currentRespProfileId != -1) {
			activeProfileRepo.delete(currentRespProfileId);
			// removeCurrentProfile goes through cleanCurrentStatus, which sets the current id to
			// -1 and empties the key table, so the new id has to be written after this step, not
			// before.
			removeCurrentProfile(context, currentProfileRepo, profilesRepo, timeRepo, currentRespProfileId);
			restoreRingerAndVibration(context, new PreferenceData(context, currentRespProfileId));
		}
		if (Constants.isWhatsappEnabled(context)) {
			setRingerAndVibrationByProfile(context, new PreferenceData(context, profileId));
		}
		currentProfileRepo.setCurrentProfileId(profileId);
		profilesRepo.setProfileWorking(profileId, true);
		// The application-active notification gives way to the responder notification with the
		// status name; the status data is read here without a null check, so it must be present.
		NotificationHandler.Companion.obtain(context).deleteActiveNotification();
		NotificationHandler.Companion.obtain(context).showResponderNotification(profileAndStatus.getStatusData().getName());
		if (Constants.isWhatsappEnabled(context)) {
			refreshApplicationActiveNotification(context, profilesRepo);
		}
	}

	/**
	 * Stops the given profile only when it is the current one: it loses its working flag, its
	 * timed rows and its current status, and its stored ringer state is restored; any other id is
	 * ignored.
	 */
	private static void stopWorkActiveProfile(Context context,
	                                          ActiveProfilesNextTimeRepository activeProfileRepo,
	                                          CurrentWorkingProfileRepository currentProfileRepo,
	                                          ProfilesRepository profilesRepo,
	                                          KeyToTimeRepository timeRepo,
	                                          int currentRespProfileId,
	                                          int profileId) {
		Logger.info(TAG, "stopWorkActiveProfile id=" + profileId + " currentRespProfileId=" + currentRespProfileId);
		if (currentRespProfileId == profileId) {
			profilesRepo.setProfileWorking(profileId, false);
			activeProfileRepo.delete(profileId);
			removeCurrentProfile(context, currentProfileRepo, profilesRepo, timeRepo, currentRespProfileId);
			restoreRingerAndVibration(context, new PreferenceData(context, currentRespProfileId));
		}
	}

	private static void setRingerAndVibrationByProfile(Context context, PreferenceData sharedPrefsData) {
		if (Constants.isWhatsappOnly(context)) {
			Logger.debug(TAG, "setRingerAndVibrationByProfile return. This is whatsapp replay only");
		}
	}

	/**
	 * Switches off every profile getProfiles returns for the type: each is deactivated with its
	 * alarms cancelled, and one whose working flag was set in the list read before the loop has
	 * its ringer state restored. Both the application-active and keyword notifications are removed
	 * afterwards.
	 */
	private void actionAllOff(int profileType) {
		Logger.debug(TAG, "actionAllOff type=" + profileType);
		List<ProfilesData> profilesData = profiles.getProfiles(profileType);
		for (ProfilesData data : profilesData) {
			deactivateProfile(context, activeProfileTimes, currentProfile, profiles, timeTable, data.getRowId(), true);
			if (data.isWorking()) {
				PreferenceData preferenceData = new PreferenceData(context, data.getRowId());
				restoreRingerAndVibration(context, preferenceData);
			}
		}
		notifier.deleteActiveNotification();
		NotificationHandler.Companion.obtain(context).removeKeywordNotification();
	}

	/**
	 * Switches one profile off. The current profile goes through deactivateProfile and then a
	 * refresh of all profiles with this id passed as exceptProfileId; any other profile is only
	 * marked inactive and not working, followed by a recompute of the keyword notifications.
	 */
	private void handleProfileOff(int profileId, int currentRespProfileId, long nowTime) {
		Logger.debug(TAG, "ACTION_OFF profileId=" + profileId);
		boolean refreshAll = false;
		if (profileId == currentRespProfileId) {
			refreshAll = true;
		}
		if (currentRespProfileId == profileId) {
			deactivateProfile(context, activeProfileTimes, currentProfile, profiles,
					timeTable, profileId, true);
		} else {
			profiles.setActiveSync(profileId, false);
			profiles.setProfileWorking(profileId, false);
		}
		if (!refreshAll) {
			refreshKeywordNotifications(context, profiles);
		} else {
			refreshAllProfiles(context, activeProfileTimes, currentProfile, profiles,
					timeTable, nowTime, profileId, false);
		}
	}

	/**
	 * Starts one profile on request. Nothing happens when the profile is missing, is already
	 * current, is inactive, or when the current profile has isSenderTypeFour set and is working.
	 * Default, sender-type-three and sender-type-four profiles run at once with an open-ended
	 * timed row; any other profile gets a new run id and goes through activateStatusProcess, and
	 * only a result of -1 deactivates it.
	 */
	private void actionOn(int profileId, int currentRespProfileId, long currentTime,
	                      boolean restoreRingerAndVibration) {
		Logger.debug(TAG, "actionOn profileId=" + profileId + " currentRespProfileId=" + currentRespProfileId
				+ " currentTime=" + currentTime
				+ " setRingerAndVibration=" + restoreRingerAndVibration);
		ProfileAndStatus profileAndStatus = profiles.getProfileSettings(profileId);
		Logger.debug(TAG, "actionOn profileAndStatus=" + (profileAndStatus == null ? "NULL" : profileAndStatus.getSummary()));
		if (profileAndStatus != null && currentRespProfileId != profileId) {
			if (currentRespProfileId != -1) {
				ProfileAndStatus currentProfile = profiles.getProfileSettings(currentRespProfileId);
				if (currentProfile != null && currentProfile.getProfilesData().isSenderTypeFour()
						&& currentProfile.getProfilesData().isWorking()) {
					Logger.info(TAG, "Current working bluetooth profile. Don't start.");
					return;
				}
			}
			if (!profileAndStatus.getProfilesData().isActive()) {
				Logger.debug(TAG, "Profile " + profileId + " not active. Don't start.");
				return;
			}
			if (profileAndStatus.getProfilesData().isDefault()
					|| profileAndStatus.getProfilesData().isSenderTypeThree()
					|| profileAndStatus.getProfilesData().isSenderTypeFour()) {
				Logger.debug(TAG, "addActiveProfileTime");
				activeProfileTimes.insert(new ActiveProfilesNextTimeData(null,
						currentTime, Long.MAX_VALUE, profileId, 0));
				activateStatusNow(context, activeProfileTimes, currentProfile, profiles, timeTable, profileAndStatus,
						currentRespProfileId, restoreRingerAndVibration);
				return;
			}
			profiles.incrementRunId(profileId);
			int result = activateStatusProcess(context, activeProfileTimes, currentProfile, profiles, timeTable,
					profileAndStatus, currentRespProfileId, true, restoreRingerAndVibration);
			if (result == -1) {
				deactivateProfile(context, activeProfileTimes, currentProfile, profiles, timeTable, profileId, true);
			}
		} else {
			Logger.debug(TAG, "Profile " + profileId + " is null. Or this profile already run. Don't start.");
		}
	}

	/**
	 * Schedules the next occurrence of a profile that isRepeating or hasRepeatDays. The search
	 * starts one minute after now; if ScheduleUtils returns no positive start or end, nothing
	 * changes and false is returned. Otherwise the found times go to setStartEndDaysToProfile and
	 * activateStatusProcess runs without recomputing times, so results 0, 1 and 2 all count as
	 * success and only -1 fails.
	 */
	public static boolean runProfileRepeat(Context context,
	                                       ActiveProfilesNextTimeRepository activeProfileRepo,
	                                       CurrentWorkingProfileRepository currentProfileRepo,
	                                       ProfilesRepository profilesRepo, KeyToTimeRepository timeRepo,
	                                       int profileId) {
		Logger.debug(TAG, "runProfileRepeat profileId=" + profileId);
		ProfileAndStatus profile = profilesRepo.getProfileSettings(profileId);
		int currentProfIdBeforeRefresh = currentProfileRepo.getCurrentProfileId();
		if (profile != null
				&& (profile.getProfilesData().isRepeating() || profile.getProfilesData().hasRepeatDays())) {
			long currentTime = System.currentTimeMillis();
			Logger.debug(TAG, "runProfileRepeat " + profile.getSummary());
			Logger.debug(TAG, "NOW=" + new Date(currentTime).toString());
			long[] startEndTimes = ScheduleUtils.getProfileNextRunTime(profile.getProfilesData(),
					currentTime + 60000);
			if (startEndTimes[0] <= 0 && startEndTimes[1] <= 0) {
				Logger.debug(TAG, "runProfileRepeat not found. startEndTimes <= 0");
				return false;
			}
			ScheduleUtils.setStartEndDaysToProfile(profile.getProfilesData(), startEndTimes);
			return activateStatusProcess(context, activeProfileRepo, currentProfileRepo,
					profilesRepo, timeRepo, profile, currentProfIdBeforeRefresh, false, true) != -1;
		}
		Logger.debug(TAG, "No repeat profile profileId=" + profileId);
		return false;
	}

	/**
	 * Places a profile on its timeline and reports what it did: -1 for a null profile, a null
	 * status, no next run time (neither time positive) or equal start and end; 2 when start and
	 * end have both passed; 0 when the start has passed or is within a minute of now and the
	 * profile is activated now; 1 when the start lies ahead, in which case the profile stops
	 * working if it was and a start alarm is set. Results 0 and 1 also store a timed row and set
	 * the end alarm.
	 */
	public static int activateStatusProcess(Context context,
	                                        ActiveProfilesNextTimeRepository activeProfileRepo,
	                                        CurrentWorkingProfileRepository currentProfilesRepo,
	                                        ProfilesRepository profilesRepo,
	                                        KeyToTimeRepository timeRepo,
	                                        ProfileAndStatus profileAndStatus,
	                                        int currentRespProfileId,
	                                        boolean refreshStartEndTimes,
	                                        boolean setRingerAndVibration) {
		int result = -1;
		if (profileAndStatus == null) {
			Logger.debug(TAG, "activateResponseStatusProcess for NULL profile.");
			return result;
		} else {
			Logger.debug(TAG, "activateStatusProcess " + profileAndStatus.getSummary()
					+ " refreshTime=" + refreshStartEndTimes
					+ " currentRespProfileId=" + currentRespProfileId);
		}
		long nowTime = System.currentTimeMillis();
		// Preferences of the profile current at entry, used to restore its ringer state if that
		// profile is stopped below.
		PreferenceData sharedPrefsData = new PreferenceData(context, currentRespProfileId);
		long[] startEndTime = new long[]{profileAndStatus.getProfilesData().getStartMillis(),
				profileAndStatus.getProfilesData().getEndMillis()};
		// With refreshStartEndTimes set, sender type 2 asks ScheduleUtils for the next run from
		// now, sender type 1 keeps the stored start and end, and any other sender type keeps them
		// as well.
		if (refreshStartEndTimes) {
			if (profileAndStatus.getProfilesData().getSenderType() == 2) {
				startEndTime = ScheduleUtils.getProfileNextRunTime(profileAndStatus.getProfilesData(), nowTime);
			} else if (profileAndStatus.getProfilesData().getSenderType() == 1) {
				startEndTime = new long[]{profileAndStatus.getProfilesData().getStartMillis(),
						profileAndStatus.getProfilesData().getEndMillis()};
			}
		}
		Logger.debug(TAG, "activateStatusProcess after fixed time "
				+ profileAndStatus.getProfilesData().describe());
		Logger.debug(TAG, "activateStatusProcess startEndTimes: start=" + startEndTime[0] + " end=" + startEndTime[1]);
		Status statusData = profileAndStatus.getStatusData();
		if (statusData == null) {
			Logger.error(TAG, "Cannot activateprofile with NULL status");
			return result;
		}
		int type = statusData.getType();
		int profileId = profileAndStatus.getProfilesData().getRowId();
		// Worked example with now at 10:00: 08:00-09:00 gives 2; 09:30-11:00 gives 0 with only the
		// end alarm at 11:00; 12:00-13:00 gives 1 with a start alarm at 12:00 and an end alarm at
		// 13:00; start and end both 0 give -1.
		if (startEndTime[0] <= 0 && startEndTime[1] <= 0) {
			Logger.debug(TAG, "No found next run time.");
		} else if (startEndTime[0] == startEndTime[1]) {
			Logger.debug(TAG, "No found next run time.");
		} else if (startEndTime[0] < nowTime && startEndTime[1] < nowTime) {
			result = 2;
		} else if (startEndTime[0] < nowTime
				|| ScheduleUtils.isWithinMinute(startEndTime[0], nowTime)) {
			activateStatusNow(context, activeProfileRepo, currentProfilesRepo,
					profilesRepo, timeRepo, profileAndStatus, currentRespProfileId, setRingerAndVibration);
			// The row is flagged 1 when the profile isRepeating or hasRepeatDays, else 0;
			// countActiveProfileTimes tallies the flag for passed rows.
			activeProfileRepo.insert(new ActiveProfilesNextTimeData(null,
					startEndTime[0], startEndTime[1], profileId,
					profileAndStatus.getProfilesData().isRepeating() ||
							profileAndStatus.getProfilesData().hasRepeatDays() ? 1 : 0));
			result = 0;
		} else {
			// A profile waiting for a later start cannot stay working: if it is current it gives
			// up the current slot and its ringer state is restored, and in either case its working
			// flag is cleared.
			if (profileAndStatus.getProfilesData().isWorking()) {
				if (currentRespProfileId == profileId) {
					activeProfileRepo.delete(currentRespProfileId);
					removeCurrentProfile(context, currentProfilesRepo, profilesRepo,
							timeRepo, currentRespProfileId);
					restoreRingerAndVibration(context, sharedPrefsData);
				}
				profilesRepo.setProfileWorking(profileId, false);
			}
			// The start alarm carries turn_on true; the end alarm set below carries false.
			setAlarmManager(context, profileId, type, true, startEndTime[0]);
			activeProfileRepo.insert(new ActiveProfilesNextTimeData(null,
					startEndTime[0], startEndTime[1], profileId,
					profileAndStatus.getProfilesData().isRepeating() ||
							profileAndStatus.getProfilesData().hasRepeatDays() ? 1 : 0));
			result = 1;
		}
		// schedule the turn-off alarm for a started or scheduled profile
		if (result == 0 || result == 1) {
			setAlarmManager(context, profileId, type, false, startEndTime[1]);
		}
		Logger.debug(TAG, "activateStatusProcess result=" + result);
		return result;
	}

	/**
	 * Switches a profile off: marks it inactive and deletes its timed rows; if it is current,
	 * removeCurrentProfile also empties the whole key table, otherwise the profile is marked not
	 * working and deleteOlderThan is called with its id. cancelAlarms runs only when asked, and
	 * every call in this class passes true.
	 */
	private static void deactivateProfile(Context context,
	                                      ActiveProfilesNextTimeRepository activeProfilesRepository,
	                                      CurrentWorkingProfileRepository currentProfileRepository,
	                                      ProfilesRepository profilesRepository,
	                                      KeyToTimeRepository timeTableRepository,
	                                      int profileId, boolean cancelAlarmManager) {
		Logger.debug(TAG, "deactivateProfile profileId=" + profileId
				+ " interraptAlarm=" + cancelAlarmManager);
		int currentProfileId = currentProfileRepository.getCurrentProfileId();
		profilesRepository.setActiveSync(profileId, false);
		activeProfilesRepository.delete(profileId);
		if (currentProfileId == profileId) {
			removeCurrentProfile(context, currentProfileRepository, profilesRepository,
					timeTableRepository, currentProfileId);
			Logger.debug(TAG, "currentRespProfileId == profileId");
		} else {
			profilesRepository.setProfileWorking(profileId, false);
			timeTableRepository.deleteOlderThan(profileId);
		}
		if (cancelAlarmManager) {
			cancelAlarms(context, profileId);
		}
	}

	/**
	 * Schedules one broadcast to AlarmReceiver carrying profile_id, turn_on and time. Request
	 * codes keep a profile's alarms apart: 1000 plus the id for a start, 2000 plus the id for an
	 * end, and 5000 plus the id for either when the status type is 2, the same codes cancelAlarms
	 * rebuilds. For profile 7 that gives 1007, 2007 or 5007; the three ranges stay apart while ids
	 * are below 1000. A negative time schedules nothing.
	 */
	private static void setAlarmManager(Context context, int profileId, int type,
	                                    boolean setRingerAndVibration, long timeToSet) {
		Logger.debug(TAG, "setAlarmManager profile_id=" + profileId
				+ " type=" + type
				+ " turn_on=" + setRingerAndVibration
				+ " time=" + new Date(timeToSet).toString());
		if (timeToSet < 0) {
			Logger.debug(TAG, "setAlarmManager for time < 0. return.");
			return;
		}
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("ACTION_START_SEND_SMS");
		intent.putExtra("profile_id", profileId);
		intent.putExtra("turn_on", setRingerAndVibration);
		intent.putExtra("time", timeToSet);
		int rqcode;
		if (type == 2) {
			rqcode = 5000;
		} else {
			if (setRingerAndVibration) {
				rqcode = 1000;
			} else {
				rqcode = 2000;
			}
		}

		rqcode += profileId;
		Logger.debug(TAG, "setAlarmManager rqcode " + rqcode);
		PendingIntent pendingIntent =
				PendingIntent.getBroadcast(context, rqcode, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmReceiver.AlarmScheduler.scheduleAlarm(context, pendingIntent, timeToSet);

		Logger.debug(TAG, "setAlarmManager profileId=" + profileId
				+ " turn on is " + setRingerAndVibration
				+ " time is " + new Date(timeToSet).toString());
	}

	/**
	 * Marks a profile as running now: increments its run id and sets its working flag, without
	 * changing the current profile id. With setRingerAndVibration set, the application-active
	 * notification is replaced by the keyword notification; refreshAllProfiles passes false and
	 * sets notifications itself at the end.
	 */
	public static synchronized void activateStatusNow(Context context,
                                          ActiveProfilesNextTimeRepository activeProfileRepo,
                                          CurrentWorkingProfileRepository currentProfilesRepo,
                                          ProfilesRepository profilesRepo,
                                          KeyToTimeRepository keyToTimeRepo,
                                          ProfileAndStatus profileAndStatus, int currentRespProfileId,
                                          boolean setRingerAndVibration) {
		if (profileAndStatus == null) {
			Logger.debug(TAG, "activateStatusNow profile NULL. return.");
			return;
		} else {
			Logger.debug(TAG, "activateStatusNow profile " + profileAndStatus.getSummary()
					+ " currentRespProfileId=" + currentRespProfileId
					+ " setRingerAndVibration=" + setRingerAndVibration);
		}
		NotificationHandler notifier = NotificationHandler.Companion.obtain(context);

		int profileId = profileAndStatus.getProfilesData().getRowId();

		// Lacking notification permission only adds a notification saying so; activation carries
		// on.
		boolean hasNotificationPermission = CallsAutoresponderApplication.hasNotificationPermission(context, context.getPackageName());
		Logger.debug(TAG, "hasNotificationPermission=" + hasNotificationPermission);
		if (!hasNotificationPermission) {
			NotificationHandler.Companion.obtain(context).showMissingPermissionNotification();
		}

		Logger.debug(TAG, "Activate PROFILE with keywords.");
		boolean hasWorkingNowKeywordResponder = profilesRepo.hasProfile(3);
		profilesRepo.incrementRunId(profileId);
		profilesRepo.setProfileWorking(profileId, true);
		Logger.debug(TAG, "hasWorkingNowKeywordResponder=" + hasWorkingNowKeywordResponder);
		if (setRingerAndVibration) {
			notifier.deleteActiveNotification();
			NotificationHandler.Companion.obtain(context).showKeywordNotification();
		}
	}

	/**
	 * Ends the current status: clears the working flag of the given id when it is not -1, runs
	 * cleanCurrentStatus and removes the responder notification. The active flag and timed rows
	 * are not touched; callers delete those themselves where needed.
	 */
	public static void removeCurrentProfile(Context context, CurrentWorkingProfileRepository currentProfileRepo,
	                                        ProfilesRepository profilesRepo,
	                                        KeyToTimeRepository keyToTimeRepo, int currentRespProfileId) {
		Logger.debug(TAG, "removeCurrentProfile currentRespProfileId=" + currentRespProfileId);
		if (currentRespProfileId > -1) {
			Logger.debug(TAG, "removeCurrentProfile " + currentRespProfileId);
			profilesRepo.setProfileWorking(currentRespProfileId, false);
		}
		SettingsHandler prefs = SettingsHandler.getInstance(context);
		cleanCurrentStatus(context, currentProfileRepo, keyToTimeRepo, prefs);
		NotificationHandler.Companion.obtain(context).removeResponderNotification();
		Logger.debug(TAG, "removeCurrentStatus end.");
	}

	/**
	 * Resets everything tied to the current profile: current id -1, responder_end_time -1,
	 * respond_counter 0, the last-call values written back as they were read, and the whole
	 * key-to-time table emptied. Emptying the table drops the once-only and interval history of
	 * every profile, so earlier senders can be answered again.
	 */
	public static void cleanCurrentStatus(Context context, CurrentWorkingProfileRepository currentProfileRepo,
	                                      KeyToTimeRepository timeTableRepo,
	                                      SettingsHandler prefs) {
		Logger.debug(TAG, "cleanCurrentStatus");
		currentProfileRepo.setCurrentProfileId(-1);
		prefs.saveLong("responder_end_time", -1, false);
		prefs.saveInt("respond_counter", 0, true);
		new LastCallState(context).save();
		timeTableRepo.clear();
	}

	private static void restoreRingerAndVibration(Context context, PreferenceData sharedPrefsData) {
		if (Constants.isWhatsappOnly(context)) {
			Logger.debug(TAG, "restoreRingerAndVibration return. This is whatsapp replay only");
			return;
		} else {
			Logger.debug(TAG, "restoreRingerAndVibration");
		}
	}

	/**
	 * Requests ACTION_FINISHED; handleIntent either runs the profile's next repeat or deactivates
	 * it, and the type extra decides whether a non-current profile of status type 2 is marked as
	 * not working.
	 */
	public static void finishWorkingProfile(boolean inBackground, Context context,
	                                        int profileId, int profileType) {
		Logger.debug(TAG, "finish working Profile id=" + profileId);
		Intent intent = new Intent(context, StatusHandler.class);
		intent.setAction("com.zalneren.callsautoresponder.ACTION_FINISHED");
		intent.putExtra("profile_id", profileId);
		intent.putExtra("status_type", profileType);
		startStatusService(inBackground, context, intent);
	}

	/**
	 * Requests the debug-off action, which handleIntent handles after its widget update by
	 * stopping the debug notification and the logger.
	 */
	public static void turnOffDebug(boolean inBackground, Context context) {
		Intent intent = new Intent(context, StatusHandler.class);
		intent.setAction("turn_off_debug");
		startStatusService(inBackground, context, intent);
	}

	/**
	 * The diagnostic's test SMS: the reply of the given status to one number. A status that is not stored (the
	 * diagnostic's hidden one) sends the diagnostic test text, which SmsSentReceiver recognises.
	 */
	public static void sendMessage(boolean inBackground, Context context, int statusId, String phoneNumber) {
		com.zalneren.callsautoresponder.data.Message message = getStatusMessage(context, statusId);
		String text = message != null ? message.getText() : context.getString(R.string.diagnostic_test_message);
		// Without a stored status, the message id is the one the database gives for the diagnostic
		// text, so the sending row still points to a message.
		int messageId = message != null ? message.getMessageId() : AppDatabase.getInstance(context).getTextMessageId(text);
		// The sending row is written before the SMS goes out, so its id already exists when
		// SmsSentReceiver gets a part's result.
		sendSms(context, phoneNumber, text, recordSending(context, phoneNumber, messageId,
				context.getString(R.string.diagnostic_hidden_status_name)));
	}

	/** The reply editor's test: the reply of the given status by SMS to one number; nothing without a reply text. */
	public static void sendTest(boolean inBackground, Context context, int statusId, String phoneNumber) {
		com.zalneren.callsautoresponder.data.Message message = getStatusMessage(context, statusId);
		if (message != null && !TextUtils.isEmpty(message.getText()) && !TextUtils.isEmpty(phoneNumber)) {
			// The status is read again for its name; a non-null message means getStatusMessage
			// found this status just before.
			String statusName = AppDatabase.getInstance(context).getStatusesTable().getStatus(statusId).getName();
			sendSms(context, phoneNumber, message.getText(), recordSending(context, phoneNumber, message.getMessageId(), statusName));
		}
	}

	/**
	 * Resolves a status id to its stored message through the status's message id; a missing status
	 * gives null.
	 */
	private static com.zalneren.callsautoresponder.data.Message getStatusMessage(Context context, int statusId) {
		AppDatabase db = AppDatabase.getInstance(context);
		com.zalneren.callsautoresponder.data.Status status = db.getStatusesTable().getStatus(statusId);
		return status == null ? null : db.getMessagesTable().getMessage(status.getMsgId());
	}

	/**
	 * A test SMS is a sent report of no profile (-1, run 0), in progress (5) until SmsSentReceiver has the
	 * carrier's result; returns its id.
	 */
	private static long recordSending(Context context, String phoneNumber, int messageId, String statusName) {
		return AppDatabase.getInstance(context).getSendingTable().addSending(-1, 0, phoneNumber, 1, messageId,
				statusName, CallsAutoresponderApplication.KEYWORD_STATUS_TYPE, null, 5);
	}

	/**
	 * Sends a recorded sending again (its failed SMS marked for resend): the text of its message to its
	 * number; a sending whose message is gone stays as it is.
	 */
	public static void resendSms(Context context, common.Sending sending) {
		com.zalneren.callsautoresponder.data.Message message = AppDatabase.getInstance(context).getMessagesTable().getMessage(sending.getMessageId());
		if (message != null && !TextUtils.isEmpty(sending.getPhoneNumber())) {
			// The sending is marked 5, the in-progress value recordSending writes, before the
			// send, so the results that arrive apply to a pending row.
			AppDatabase.getInstance(context).getSendingTable().updateStatus((int) sending.getId(), 5, 0);
			sendSms(context, sending.getPhoneNumber(), message.getText(), sending.getId());
		}
	}

	/**
	 * Sends a text by SMS, in parts when it is long; each part's result goes to SmsSentReceiver with the
	 * sending's id ("messageid") and the part's index ("messagePartId"), the sending having one unsent
	 * mark per part.
	 */
	private static void sendSms(Context context, String phoneNumber, String text, long sendingId) {
		Logger.debug(TAG, "sendSms to " + phoneNumber + " sendingId=" + sendingId);
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> parts = smsManager.divideMessage(text);
		// setParts runs before the send so that every part's result finds its mark already stored.
		AppDatabase.getInstance(context).getSendingTable().setParts(sendingId, parts.size());
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		for (int part = 0; part < parts.size(); part++) {
			// Worked example for the request code below: sending 3, part 1 gives (3 << 8) + 1 =
			// 769; codes stay unique per sending while a text has at most 256 parts, and the shift
			// is done on the long id before the int cast.
			Intent sent = new Intent().setClassName(context, "com.zalneren.callsautoresponder.response.SmsSentReceiver");
			sent.putExtra("messageid", sendingId);
			sent.putExtra("messagePartId", part);
			// one request code per sending and part, so that no part's intent replaces another's extras
			sentIntents.add(PendingIntent.getBroadcast(context, (int) (sendingId << 8) + part, sent, PendingIntent.FLAG_IMMUTABLE));
		}
		// No delivery intents are passed, so only each part's sent result is reported.
		smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, null);
	}

	/** A sent SMS of a profile (SmsSentReceiver): the widget's reply counter counts it (ACTION_INCREMENT_WIDGET). */
	public static void onSmsSent(Context context, long sendingId) {
		Intent intent = new Intent(context, StatusHandler.class);
		intent.setAction("com.zalneren.callsautoresponder.ACTION_INCREMENT_WIDGET");
		intent.putExtra("sending_msg_id", (int) sendingId);
		// Always takes the service path with inBackground true; the long id is cast to int for the
		// extra handleIntent reads.
		startStatusService(true, context, intent);
	}

	/** The responder of a status whose SMS failed (SmsSentReceiver): its active profiles of that type end their run. */
	public static void stopResponder(boolean inBackground, Context context, int statusId, int statusType) {
		// Each profile id getActiveProfileIds returns for this status and type gets its own
		// ACTION_FINISHED request.
		for (int profileId : AppDatabase.getInstance(context).getActiveProfileIds(statusId, statusType)) {
			finishWorkingProfile(inBackground, context, profileId, statusType);
		}
	}

	/**
	 * Writes the keys the duplicate and repeat checks read, all under this profile's row id at
	 * nowTime: phoneAndKeyword when not empty, the matched keyword, the identity alone,
	 * identity;keyword in lower case, action;identity, action;identity;text and the group name
	 * when not empty. For example action "A", identity "Team" and text "Hello" passed as the
	 * keyword give "Hello", "Team", "Team;hello", "A;Team" and "A;Team;Hello".
	 */
	public static synchronized void insertKeysToTimeTable(String text, long nowTime,
	                                                      KeyToTimeRepository keyToTimeRepo,
	                                                      ProfilesData profile, String matchedKeyword,
	                                                      String formattedPhoneOrContactName, String groupName,
	                                                      String actionOnKeyword, String phoneAndKeyword) {
		Logger.info(TAG, "insertKeysToTimeTable text=" + text
				+ " key=" + matchedKeyword
				+ " formattedNumberOrContactName=" + formattedPhoneOrContactName
				+ " actionOnKeyword=" + actionOnKeyword);
		String phoneByActionKey = buildPhoneKey(actionOnKeyword, formattedPhoneOrContactName);
		String phoneAndTextByActionKey = buildPhoneTextKey(actionOnKeyword,
				formattedPhoneOrContactName, text);
		// set keyword time
		if (!TextUtils.isEmpty(phoneAndKeyword)) {
			keyToTimeRepo.insert(profile.getRowId(), phoneAndKeyword, nowTime);
		}
		keyToTimeRepo.insert(profile.getRowId(), matchedKeyword, nowTime);
		keyToTimeRepo.insert(profile.getRowId(), formattedPhoneOrContactName, nowTime);
		keyToTimeRepo.insert(profile.getRowId(), formattedPhoneOrContactName + ";" +
				matchedKeyword.toLowerCase(), nowTime);
		keyToTimeRepo.insert(profile.getRowId(), phoneByActionKey, nowTime);
		keyToTimeRepo.insert(profile.getRowId(), phoneAndTextByActionKey, nowTime);
		if (!TextUtils.isEmpty(groupName)) {
			keyToTimeRepo.insert(profile.getRowId(), groupName, nowTime);
		}
		Logger.info(TAG, "respondedInMinTimeDiff for keys : " +
				phoneAndKeyword + "," + matchedKeyword + "," +
				phoneByActionKey + "," + phoneAndTextByActionKey);
	}

	/**
	 * Compares the present profile ids with the list other, which must hold ProfilesData: each
	 * profile of other whose row id the copy contains shrinks the copy by one entry, the first
	 * whose id is not there stops the loop, and the lists count as equal when the copy ends empty.
	 * An empty id list is therefore always equal.
	 */
	private static boolean isIdListEqual(ArrayList<Integer> idsList, List other) {
		ArrayList<Integer> copyList = new ArrayList<>(idsList);
		for (ProfilesData data : (List<ProfilesData>) other) {
			if (copyList.contains(data.getRowId())) {
				// remove id from list to check
				copyList.remove(data.getRowId());
			} else {
				break;
			}
		}
		boolean result = copyList.isEmpty();
		Logger.debug(TAG, "isIdEquals " + result);
		return result;
	}

	/** The status of the current working profile (what ShortStatus shows), or -1 when none works. */
	public static int getActiveStatusId(Context context) {
		int profileId = getCurrentProfileId();
		// The profile row is read through offMainThread, so this works on the main thread; a
		// profile that is not found gives -1 as well.
		ProfilesData profile = profileId == -1 ? null : offMainThread(() -> CallsAutoresponderApplication.getInstance().getProfilesRepository().getProfile(profileId));
		return profile == null ? -1 : profile.getStatusId();
	}

	/**
	 * Room refuses queries on the main thread, where the widgets and ShortStatus ask; there the short read runs on a
	 * worker thread and is awaited.
	 */
	private static final java.util.concurrent.ExecutorService MAIN_THREAD_READS = java.util.concurrent.Executors.newSingleThreadExecutor();

	/**
	 * Runs a database read: off the main thread it is called directly; on the main thread it is
	 * submitted to the single worker and the main thread blocks until it returns. Any exception,
	 * including an interrupted or failed wait, comes out wrapped in IllegalStateException.
	 */
	private static <T> T offMainThread(java.util.concurrent.Callable<T> read) {
		try {
			if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
				return read.call();
			}
			return MAIN_THREAD_READS.submit(read).get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The working profile that the home widgets show (the older CallReceiverHelper.getActiveProfileId): the current
	 * profile, else a working keyword profile (those are never current), else -1.
	 */
	public static int getActiveProfileId(Context context) {
		int profileId = getCurrentProfileId();
		List<ProfilesData> working = offMainThread(() -> CallsAutoresponderApplication.getInstance().getProfilesRepository().getProfileStatuses(3));
		// For example a current id of 4 returns 4; with no current profile and status-type-3
		// profiles 5 and 8 listed in that order it returns 5; with neither it returns -1. Both
		// reads go through offMainThread.
		return profileId != -1 || working.isEmpty() ? profileId : working.get(0).getRowId();
	}

	/** Redraws the placed home widgets after a profile was switched on or off. */
	private void updateWidgets() {
		CallsAutoresponderWidget.sendUpdateBroadcast(context);
		OneStatusWidget.sendUpdateBroadcast(context);
	}

	public static int getCurrentProfileId() {
		// Read through offMainThread so that widgets and ShortStatus can call it on the main
		// thread.
		int currentProfileId = offMainThread(() -> CallsAutoresponderApplication.getInstance().getCurrentWorkingProfileRepository().getCurrentProfileId());
		Logger.debug(TAG, "currentRespProfileId " + currentProfileId);
		return currentProfileId;
	}

	/**
	 * Returns the part before a trailing bracketed count, trimmed, when nameWithNumberPattern
	 * finds one, for example "Family (3)" gives "Family"; otherwise, or if matching throws, the
	 * input comes back unchanged.
	 */
	private static String extractContactName(String contactNameOrPhoneNumberWithPhone) {
		try {
			Matcher m = nameWithNumberPattern.matcher(contactNameOrPhoneNumberWithPhone);
			if (m.find()) {
				String name4 = m.group(1);
				Logger.info(TAG, "removeUnreadIncommingSmsNumber extractedName=" + name4);
				return name4.trim();
			}
		} catch (Exception e) {
			Logger.error(TAG, "removeUnreadIncommingSmsNumber from contactNameOrPhoneNumber=" + contactNameOrPhoneNumberWithPhone + " Exception " + e.getMessage(), e);
		}
		return contactNameOrPhoneNumberWithPhone;
	}

	/**
	 * The Application must be a CallsAutoresponderApplication, since initialize casts it.
	 */
	public StatusHandlerUtils(Application context) {
		initialize(context);
	}

	/**
	 * Fills every instance field once; handleIntent and the private handlers rely on all of them
	 * being set.
	 */
	private void initialize(Application app) {
		CallsAutoresponderApplication app1 = (CallsAutoresponderApplication) app;
		activeProfileTimes = app1.getActiveProfilesNextTimeRepository();
		currentProfile = app1.getCurrentWorkingProfileRepository();
		profiles = app1.getProfilesRepository();
		timeTable = app1.getKeyToTimeRepository();
		Logger.info(TAG, "initialization");
		context = app.getApplicationContext();
		contacts = ContactsHandler.getInstance(context);
		notifier = NotificationHandler.Companion.obtain(context);
	}

	/**
	 * Builds the request codes and action of setAlarmManager's start (profileId+1000), end
	 * (profileId+2000) and status type 2 (profileId+5000) alarms, so that the cancel matches them.
	 */
	public static void cancelAlarms(Context context, int profileId) {
		Logger.debug(TAG, "interraptAlarmManager");
		// Same component and action as setAlarmManager's intent; PendingIntent matching ignores
		// extras, so only the request code has to agree for each cancel to hit its alarm.
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("ACTION_START_SEND_SMS");

		PendingIntent pendingIntentTo = PendingIntent.getBroadcast(context, profileId + 1000,
				intent, PendingIntent.FLAG_IMMUTABLE);
		PendingIntent pendingIntentFrom = PendingIntent.getBroadcast(context, profileId + 2000,
				intent, PendingIntent.FLAG_IMMUTABLE);
		PendingIntent pendingIntentTypeTwo = PendingIntent.getBroadcast(context, profileId + 5000,
				intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntentTo);
		alarmManager.cancel(pendingIntentFrom);
		alarmManager.cancel(pendingIntentTypeTwo);
	}

	/**
	 * Sorts each timed row against the given time: past when both on and off are earlier, present
	 * when on is not later and off is later, future when both are later. For example at time 100
	 * the rows 50-80, 50-MAX and 150-200 are past, present and future, while a row with on 100 and
	 * off 90 fits none and is not counted.
	 */
	private static ProfileTimeCounts countActiveProfileTimes(List<ActiveProfilesNextTimeData> timeData, long nowTime) {
		ProfileTimeCounts result = new ProfileTimeCounts();
		for (ActiveProfilesNextTimeData data : timeData) {
			if (nowTime > data.getTimeOn().getTime() &&
					data.getTimeOff().getTime() < nowTime) {
				// Passed rows flagged as repeating are also counted separately; only present rows
				// add their profile id.
				if (data.getRepeated() == 1) {
					result.repeatedCount++;
				}
				result.pastCount++;
			} else if (data.getTimeOn().getTime() <= nowTime &&
					data.getTimeOff().getTime() > nowTime) {
				// this profile was started
				result.presentCount++;
				result.profileIds.add(data.getCurrentProfileId());
			} else if (data.getTimeOn().getTime() > nowTime &&
					data.getTimeOff().getTime() > nowTime) {
				result.futureCount++;
			}
		}
		return result;
	}

	/**
	 * Tallies of one pass of countActiveProfileTimes; profileIds holds the ids of present rows, in
	 * row order, for isIdListEqual.
	 */
	private static class ProfileTimeCounts {
		int pastCount = 0;
		int presentCount = 0;
		int futureCount = 0;
		int repeatedCount = 0;
		ArrayList<Integer> profileIds = new ArrayList<>();

		@Override
		public String toString() {
			return "in_the_present=" + presentCount
					+ " in_the_past=" + pastCount
					+ " in_the_future=" + futureCount
					+ " is_repeated=" + repeatedCount;
		}
	}

	/**
	 * Snapshot of the four last_call_* preferences: the constructor reads them, with null or 0
	 * when unset, and save writes all four back with the final write flagged true. equals compares
	 * action, phone and text but not time.
	 */
	private static class LastCallState {

		Context context;
		String action;
		String phone;
		String text;
		long time;

		SettingsHandler prefs = null;

		LastCallState(Context context) {
			this.context = context;
			prefs = SettingsHandler.getInstance(context);
			action = prefs.getString("last_call_action", null);
			phone = prefs.getString("last_call_phone", null);
			text = prefs.getString("last_call_text", null);
			time = prefs.getLong("last_call_time", 0);
		}

		void save() {
			if (prefs == null) {
				prefs = SettingsHandler.getInstance(context);
			}
			prefs.saveString("last_call_action", action, false);
			prefs.saveString("last_call_phone", phone, false);
			prefs.saveString("last_call_text", text, false);
			prefs.saveLong("last_call_time", time, true);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof LastCallState)) return false;
			LastCallState that = (LastCallState) o;
			return this.action.equals(that.action) && this.phone.equals(that.phone) &&
					(this.text == null ? that.text == null : this.text.equals(that.text));
		}

		@Override
		public int hashCode() {
			return new StringBuffer().append(action)
					.append("_").append(phone)
					.append("_").append(text)
					.append("_").append(time)
					.hashCode();
		}

		@Override
		public String toString() {
			return "State action=" + action
					+ " phone=" + phone
					+ " text=" + text
					+ " time=" + time
					+ " (" + new Date(time) + ")";
		}

	}

	/**
	 * Maps a message type to the action string that prefixes the phone keys; any other type gives
	 * an empty string, so all unknown types share one prefix and one set of phone keys.
	 */
	private static synchronized String actionForMessageType(int msgType) {
		String onAction = "";
		switch (msgType) {
			case 1:
				onAction = "com.zalneren.callsautoresponder.ACTION_ON_SMS";
				break;
			case 3:
				onAction = "com.zalneren.callsautoresponder.ACTION_ON_WHATSAPP";
				break;
			case 4:
				onAction = "com.zalneren.callsautoresponder.ACTION_ON_WHATSAPP_BUSINESS";
				break;
			case 11:
				onAction = "com.zalneren.callsautoresponder.ACTION_ON_VIBER";
				break;
			case 9:
				onAction = "com.zalneren.callsautoresponder.ACTION_ON_TELEGRAM";
				break;
			case 17:
				onAction = "com.zalneren.callsautoresponder.ACTION_ON_MS_TEAMS";
				break;
			case 15:
				onAction = "com.zalneren.callsautoresponder.ACTION_ON_SIGNAL";
				break;
			case 5:
				onAction = "com.zalneren.callsautoresponder.ACTION_ON_FACEBOOK";
				break;
			case 6:
				onAction = "com.zalneren.callsautoresponder.ACTION_ON_GOOGLE_VOICE";
				break;
			case 8:
				onAction = "com.zalneren.callsautoresponder.ACTION_ON_INSTAGRAM";
				break;
			case 13:
				onAction = "com.zalneren.callsautoresponder.ACTION_ON_LINE";
				break;
			case 10:
				onAction = "com.zalneren.callsautoresponder.ACTION_ON_LINKEDIN";
				break;
			case 7:
				onAction = "com.zalneren.callsautoresponder.ACTION_ON_HANGOUTS";
				break;
			case 12:
				onAction = "com.zalneren.callsautoresponder.ACTION_ON_SKYPE";
				break;
			case 16:
				onAction = "com.zalneren.callsautoresponder.ACTION_ON_DISCORD";
				break;
			case 14:
				onAction = "com.zalneren.callsautoresponder.ACTION_ON_KAKAO_TALK";
				break;
		}

		return onAction;
	}

}
