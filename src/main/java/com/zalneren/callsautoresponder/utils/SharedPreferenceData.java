/*
 * Holds one profile's autoresponder settings as final fields. They are filled either from a
 * SettingsHandler.Data object or from SharedPreferences, and can be written back to
 * SharedPreferences. Reading and saving both build each key from profilePrefix plus a fixed key
 * name, so values saved for a profile id are read back by the constructor given the same id.
 * Repeat interval, number lengths and delay are kept as strings in preferences and parsed on read,
 * while speech rate is kept as an int. The class is Serializable, and its custom hooks only log
 * before using default field serialization.
 */
package com.zalneren.callsautoresponder.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.data.SettingsHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import logging.DebugLog;
import app.ui.Constants;

public class SharedPreferenceData implements Serializable {
	/**
	 * Fixed stream version for Java serialization; if a stored stream carries a different value,
	 * reading it fails with InvalidClassException.
	 */
	private static final long serialVersionUID = -8560599241216375571L;
	
	public final boolean respondOnce;
	public final boolean respondToWhatsappGroup;
	public final boolean respondToWhatsappBusinessGroup;
	public final boolean respondToFacebookGroup;
	public final boolean respondToViberGroup;
	public final boolean respondToSignalGroup;
	public final boolean respondToFacebookTitle;
	public final boolean dontRespondToEmailBySms;
	public final boolean onlyPersonalized;
	/**
	 * Stored under respond_after_key as a string and parsed to int; it is 0 when that key is
	 * missing and always 0 when built from settings data.
	 */
	public final int onceInMin;	
	public final boolean onlyContacts;
	public final boolean onlyNonContacts;
	public final boolean ignoreShortNumbers;
	public final boolean ignoreLongNumbers;
	/**
	 * Length thresholds stored as strings under short_number_length_key and
	 * long_number_length_key. When read from preferences they are independent of the two ignore
	 * flags, but the settings-data constructor derives those flags from them.
	 */
	public final int shorterDigits;
	public final int longerDigits;
	public final boolean readIncomingMessage;
	public final boolean ttsOnlyNoRespond;
	/**
	 * A float field, but it is read with getInt and saved with an int cast, so any fraction is
	 * lost on save; 1.5 is stored as 1.
	 */
	public final float speechRate;
	public final boolean needVibrateOff;
	public final boolean needSilent;
	public final boolean respondHasDelay;
	public final int respondDelaySec;
	
	private static final String TAG = "SharedPreferenceData";
	
	/**
	 * Key prefix that keeps each profile's preferences apart. Single-profile mode and negative ids get an
	 * empty prefix, so they share the unprefixed keys. Otherwise profile 3 gives "profile3_",
	 * making "profile3_respond_once_key".
	 */
	public static String profilePrefix(Context context, long profileId) {
		String prefix = "";
		
		if (!Constants.isSingleProfileMode(context) && profileId >= 0) {
			prefix = "profile" + profileId + "_";
		}
		
		return prefix;
	}
	
	/**
	 * Builds from settings data. Viber, Signal, Facebook title, response delay and the repeat
	 * interval have no source here, so they are always off and the delay and interval are 0.
	 */
	public SharedPreferenceData(SettingsHandler.Data data) {
		respondOnce = data.onlyOnce;
		respondToWhatsappGroup = data.respondToWhatsappGroup;
		respondToWhatsappBusinessGroup = data.respondToWhatsappBusinessGroup;
		respondToFacebookGroup = data.respondToFacebookGroup;
		respondToViberGroup = false;
		respondToSignalGroup = false;
		respondToFacebookTitle = false;
		dontRespondToEmailBySms = data.needSilentKeyword;
		onlyPersonalized = data.onlyPersonalized;
		onceInMin = 0;	
		onlyContacts = data.onlyContacts;
		onlyNonContacts = data.onlyNonContacts;
		shorterDigits = data.shorterDigits;
		longerDigits = data.longerDigits;
		// A nonzero threshold turns the matching ignore flag on: shorterDigits 7 gives
		// ignoreShortNumbers true, and 0 gives false.
		ignoreShortNumbers = shorterDigits != 0;
		ignoreLongNumbers = longerDigits != 0;
		readIncomingMessage = data.needTextToSpeech;
		ttsOnlyNoRespond = data.ttsOnlyNoRespond;
		speechRate = data.speechRate;
		needVibrateOff = data.needVibrateOff;
		needSilent = data.needSilent;
		respondHasDelay = false;
		respondDelaySec = 0;
	}

	/**
	 * Reads every field for the given profile from the application's preferences under the
	 * profilePrefix keys. The int id widens to long for profilePrefix, so a negative id reads the
	 * unprefixed keys. Missing booleans default to false, except the two ignore flags, which
	 * default to true. Missing numbers take the defaults declared below.
	 */
	public SharedPreferenceData(Context context, int profileId) {	
		final SharedPreferences pref = CallsAutoresponderApplication.getPreferences(context);	
		// Numeric defaults are strings so they go through the same parseInt path as stored values;
		// "7" and "13" become shorterDigits 7 and longerDigits 13.
		final String empty_delay = "0";
		final String defShortNumber = "7";
		final String defLongNumber = "13";
		final String defRespondDelay = "15";
		final boolean emptyBoolA = false;
		final boolean emptyBoolF = true;	
		final int emptyRespondIntZ = 0;
		final int emptyRespondIntTwo = 2;
		
		if (pref != null) {
			String prefix = profilePrefix(context, profileId);
			
			respondOnce = pref.getBoolean(prefix + "respond_once_key", emptyBoolA);
			respondToWhatsappGroup = pref.getBoolean(prefix + "respond_to_whatsapp_group_key", emptyBoolA);
			respondToWhatsappBusinessGroup = pref.getBoolean(prefix + "respond_to_whatsappbusiness_group_key", emptyBoolA);
			respondToFacebookGroup = pref.getBoolean(prefix + "respond_to_facebook_group_key", emptyBoolA);
			respondToFacebookTitle = pref.getBoolean(prefix + "respond_to_facebook_title_key", emptyBoolA);
			dontRespondToEmailBySms = pref.getBoolean(prefix + "not_respond_to_email_by_sms", emptyBoolA);
			onlyPersonalized = pref.getBoolean(prefix + "respond_to_personilized_list_key", emptyBoolA);
			// Integer.parseInt throws NumberFormatException when the stored string is not a whole
			// number, and that exception leaves the constructor, so no object is built.
			onceInMin = Integer.parseInt(pref.getString(prefix + "respond_after_key", empty_delay));		
			onlyContacts = pref.getBoolean(prefix + "respond_to_contacts_only_key", emptyBoolA);
			onlyNonContacts = pref.getBoolean(prefix + "respond_to_noncontacts_only_key", emptyBoolA);
			ignoreShortNumbers = pref.getBoolean(prefix + "ignore_short_numbers_key", emptyBoolF);
			ignoreLongNumbers = pref.getBoolean(prefix + "ignore_long_numbers_key", emptyBoolF);
			String shortDigitsStr = pref.getString(prefix + "short_number_length_key", defShortNumber);
			String longDigitsStr = pref.getString(prefix + "long_number_length_key", defLongNumber);
			shorterDigits = Integer.parseInt(shortDigitsStr);
			longerDigits = Integer.parseInt(longDigitsStr);
			readIncomingMessage = pref.getBoolean(prefix + "read_out_key", emptyBoolA);
			ttsOnlyNoRespond = pref.getBoolean(prefix + "tts_only_no_reepond_key", emptyBoolA);
			// The int default 2 widens to 2.0f.
			speechRate = pref.getInt(prefix + "tts_spead_key", emptyRespondIntTwo);
			needVibrateOff = pref.getBoolean(prefix + "turn_off_vibration_key", emptyBoolA);
			needSilent = pref.getBoolean(prefix + "turn_off_ringer_key", emptyBoolA);
			respondHasDelay = pref.getBoolean(prefix + "respond_has_delay_key", emptyBoolA);
			// A missing key yields 15 seconds in this branch, while the null-preferences branch
			// below sets 0.
			respondDelaySec = Integer.parseInt(pref.getString(prefix + "respond_delay_sec_key", defRespondDelay));
			respondToViberGroup = pref.getBoolean(prefix + "respond_to_viber_group_key", emptyBoolA);
			respondToSignalGroup = pref.getBoolean(prefix + "respond_to_signal_group_key", emptyBoolA);
		} else {			
			// If preferences are null, use the initial values
			respondOnce = emptyBoolA;
			respondToWhatsappGroup = emptyBoolA;
			respondToWhatsappBusinessGroup = emptyBoolA;
			respondToFacebookGroup = emptyBoolA;
			respondToFacebookTitle = emptyBoolA;
			dontRespondToEmailBySms = emptyBoolA;
			onlyPersonalized = emptyBoolA;
			onceInMin = Integer.parseInt(empty_delay);				
			onlyContacts = emptyBoolA;
			onlyNonContacts = emptyBoolA;
			ignoreShortNumbers = emptyBoolF;
			ignoreLongNumbers = emptyBoolF;
			shorterDigits = Integer.parseInt(defShortNumber);
			longerDigits = Integer.parseInt(defLongNumber);
			readIncomingMessage = emptyBoolA;
			ttsOnlyNoRespond = emptyBoolA;
			speechRate = emptyRespondIntTwo;
			needVibrateOff = emptyBoolA;
			needSilent = emptyBoolA;
			respondHasDelay = emptyBoolA;
			respondDelaySec = emptyRespondIntZ;
			respondToViberGroup = emptyBoolA;
			respondToSignalGroup = emptyBoolA;
		}
	}

	/**
	 * Only logs, then lets default deserialization restore all final fields straight from the
	 * stream; no constructor runs, so no preferences are read.
	 */
	@SuppressWarnings("unused")
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		DebugLog.debug(TAG, "readObject");
		
		in.defaultReadObject();
	}
	
	/**
	 * Mirrors readObject: logs, then writes every non-static field with default serialization.
	 */
	@SuppressWarnings("unused")
	private void writeObject(ObjectOutputStream out) throws IOException {
		DebugLog.debug(TAG, "writeObject");
		
		out.defaultWriteObject();
	}
	
	/**
	 * Writes the fields back under the same prefixed keys that the reading constructor uses, with
	 * numbers as strings except speech rate. There is no null check on pref here, so this needs
	 * getPreferences to return non-null preferences, unlike the reading constructor.
	 */
	public void saveToPreferences(Context context, int profileId) {
		final SharedPreferences pref = CallsAutoresponderApplication.getPreferences(context);
		final SharedPreferences.Editor editor = pref.edit();
			
		String prefix = profilePrefix(context, profileId);
		
		editor.putBoolean(prefix + "respond_once_key", respondOnce);			
		editor.putString(prefix + "respond_after_key", String.valueOf(onceInMin));
		editor.putBoolean(prefix + "respond_has_delay_key", respondHasDelay);
		editor.putBoolean(prefix + "turn_off_ringer_key", needSilent);
		editor.putBoolean(prefix + "read_out_key", readIncomingMessage);
		editor.putInt(prefix + "tts_spead_key", (int) speechRate);
		editor.putBoolean(prefix + "tts_only_no_reepond_key", ttsOnlyNoRespond);
		editor.putBoolean(prefix + "respond_to_contacts_only_key", onlyContacts);
		editor.putBoolean(prefix + "respond_to_noncontacts_only_key", onlyNonContacts);
		editor.putBoolean(prefix + "respond_to_personilized_list_key", onlyPersonalized);
		editor.putBoolean(prefix + "ignore_short_numbers_key", ignoreShortNumbers);
		editor.putString(prefix + "short_number_length_key", String.valueOf(shorterDigits));
		editor.putBoolean(prefix + "ignore_long_numbers_key", ignoreLongNumbers);
		editor.putString(prefix + "long_number_length_key", String.valueOf(longerDigits));
		editor.putBoolean(prefix + "not_respond_to_email_by_sms", dontRespondToEmailBySms);
		editor.putBoolean(prefix + "respond_to_whatsapp_group_key", respondToWhatsappGroup);
		editor.putBoolean(prefix + "respond_to_whatsappbusiness_group_key", respondToWhatsappBusinessGroup);
		editor.putBoolean(prefix + "respond_to_facebook_group_key", respondToFacebookGroup);
		editor.putBoolean(prefix + "respond_to_facebook_title_key", respondToFacebookTitle);			
		editor.putBoolean(prefix + "turn_off_vibration_key", needVibrateOff);	
		editor.putBoolean(prefix + "respond_to_viber_group_key", respondToViberGroup);
		editor.putBoolean(prefix + "respond_to_signal_group_key", respondToSignalGroup);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a read right after this call already sees the new values.
		editor.apply();
	}

	/**
	 * Debug text; the labels onlyOnce and onlyPersonilized differ from the field names respondOnce
	 * and onlyPersonalized, which matters when searching logs.
	 */
	@Override
	public String toString() {
		return "onlyOnce=" + respondOnce + " respondToWhatsappGroup="
				+ respondToWhatsappGroup + " respondToWhatsappBusinessGroup="
				+ respondToWhatsappBusinessGroup + " respondToFacebookGroup="
				+ respondToFacebookGroup + " respondToViberGroup="
				+ respondToViberGroup + " respondToSignalGroup="
				+ respondToSignalGroup + " respondToFacebookTitle="
				+ respondToFacebookTitle + " dontRespondToEmailBySms="
				+ dontRespondToEmailBySms + " onlyPersonilized=" + onlyPersonalized
				+ " onceInMin=" + onceInMin				
				+ " onlyContacts=" + onlyContacts
				+ " onlyNonContacts=" + onlyNonContacts
				+ " ignoreShortNumbers=" + ignoreShortNumbers
				+ " ignoreLongNumbers=" + ignoreLongNumbers
				+ " shorterDigits=" + shorterDigits
				+ " longerDigits=" + longerDigits
				+ " readIncomingMessage=" + readIncomingMessage
				+ " ttsOnlyNoRespond=" + ttsOnlyNoRespond
				+ " speechRate=" + speechRate
				+ " needVibrateOff=" + needVibrateOff
				+ " needSilent=" + needSilent;
	}
}
