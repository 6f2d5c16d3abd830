/*
 * Wraps the app's private "CallAR" SharedPreferences in a lazily created singleton that keeps one
 * editor, so writes can be batched. Each save method stages a value and applies it only when
 * asked, and apply flushes everything staged so far. upgradeDefaultSettings uses this to persist
 * default values in a single apply. The nested Data class is a separate serializable settings
 * record, built either with defaults or from a database cursor row.
 */
package com.zalneren.callsautoresponder.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

import logging.DebugLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import app.ui.Constants;

public class SettingsHandler 
{
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;

	private static SettingsHandler instance = null;
	
	private SettingsHandler(Context context) 
	{
		DebugLog.log("SettingsHandler","SettingsHandler CTOR " + this);
		
		context = CallsAutoresponderApplication.getContext(context);
		preferences = context.getSharedPreferences("CallAR", Context.MODE_PRIVATE);
		// This one editor is reused by every save call, so values staged with apply false stay
		// pending, and are not seen by the getters, until a later apply.
		editor = preferences.edit();//get editor
	}
	
	/**
	 * Synchronized so that two threads cannot both create an instance; the context is used only on
	 * the first call, and later calls ignore it.
	 */
	public static synchronized SettingsHandler getInstance(Context context)
	{
		if (instance == null)
			instance = new SettingsHandler(context);
		
		return instance;
	}
	
	public void apply()
	{
		// Updates the in-memory preferences at once and persists to disk asynchronously, covering
		// all edits staged since the last apply.
		editor.apply();
	}
	
	public boolean getBoolean(String key, boolean dftVal) {
		return preferences.getBoolean(key, dftVal);
	}
	
	public int getInt(String key, int dftVal) {
		return preferences.getInt(key, dftVal);
	}

	public long getLong(String key, long dftVal) {
		return preferences.getLong(key, dftVal);
	}
	//Shared Preference
	public String getString(String key, String defValue)
	{
		return preferences.getString(key, defValue);
	}
	
	public void saveInt(String key, int val, boolean apply) {
		if (DebugLog.debugEnabled)
			DebugLog.log("SettingsHandler","saveInSettings int key=" + key + " val=" + val);
		editor.putInt(key, val);
		if (apply)
			apply();
	}

	public void saveLong(String key, long val, boolean apply) {
		if (DebugLog.debugEnabled)
			DebugLog.log("SettingsHandler","saveInSettings long key=" + key + " val=" + val);
		editor.putLong(key, val);
		if (apply)
			apply();
	}
	
	public void saveString(String key, String val, boolean apply)
	{
		if (DebugLog.debugEnabled)
			DebugLog.log("SettingsHandler","saveInSettings String key=" + key + " val=" + val);
		editor.putString(key, val);
		if (apply)
			apply();
	}

	public void saveBoolean(String key, boolean val, boolean apply) {
		if (DebugLog.debugEnabled)
			DebugLog.log("SettingsHandler","saveInSettings boolean key=" + key + " val=" + val);
		editor.putBoolean(key, val);
		if (apply)
			apply();
	}
	
	
	
	
	public void upgradeDefaultSettings() {
		if (DebugLog.debugEnabled)
			DebugLog.log("SettingsHandler","upgradeDefaultSettings");

		// Each check is true when the key is missing or already holds the default, and then writes
		// that default explicitly; a stored non-default value, such as only_contacts false or
		// shorter_digits 5, is left alone.
		if (getBoolean(SettingsHandler.ONLY_CONTACTS, true)) {
			saveBoolean(SettingsHandler.ONLY_CONTACTS, true, false);
		}
		if (getInt(SettingsHandler.SHORTER_DIGITS, SettingsHandler.SHORTER_DIGITS_USONLY) == SettingsHandler.SHORTER_DIGITS_USONLY) {
			saveInt(SettingsHandler.SHORTER_DIGITS, SettingsHandler.SHORTER_DIGITS_USONLY, false);
		}
		if (getInt(SettingsHandler.LONGER_DIGITS, SettingsHandler.LONGER_DIGITS_USONLY) == SettingsHandler.LONGER_DIGITS_USONLY) {
			saveInt(SettingsHandler.LONGER_DIGITS, SettingsHandler.LONGER_DIGITS_USONLY, false);
		}
		// A single apply commits the staged writes together.
		apply();
	}

	
	
	public static final String ONLY_CONTACTS = "only_contacts";

	public static final String SHORTER_DIGITS = "shorter_digits";
	public static final String LONGER_DIGITS = "longer_digits";
	
	/**
	 * Settings record tied to a profile by profileId; the no-argument constructor supplies
	 * defaults and the Cursor constructor reads a database row.
	 */
	public static class Data implements Serializable 
	{
		private static final long serialVersionUID = 8226139100442940751L;

		public int id;
		public int profileId;

		public boolean onlyContacts = false;
		public boolean onlyNonContacts= false;
		public boolean onlyOnce= false;
		
		public int shorterDigits; 
		public int longerDigits;
		
		
		public boolean needVibrateOff = false;
		public boolean needSilent = false;
		public boolean needSilentKeyword = true;
		
		public boolean onlyPersonalized = false;
		
		public boolean needTextToSpeech = false;

		public int speechPitch = 5;
		public float  speechRate = 1.0f;
		
		public int settingsType = 1;
		
		public boolean respondToWhatsappGroup = false;
		public boolean respondToWhatsappBusinessGroup = false;
		public boolean respondToFacebookGroup = false;
		public boolean respondToOtherGroup = false;
		public boolean ttsOnlyNoRespond = false;

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			DebugLog.log("SettingsHandler","readObject");
			in.defaultReadObject();
			DebugLog.log("SettingsHandler","readObject se=" + settingsType);
			// A settingsType of 0 is treated as an unset record: it becomes 1 and
			// respondToWhatsappGroup, respondToWhatsappBusinessGroup, respondToFacebookGroup and
			// ttsOnlyNoRespond are cleared, while respondToOtherGroup keeps the value it was read
			// with.
			if (settingsType == 0) {
				settingsType = 1;
				respondToWhatsappGroup = false;
				respondToWhatsappBusinessGroup = false;
				respondToFacebookGroup = false;
				ttsOnlyNoRespond = false;
				DebugLog.log("SettingsHandler","readObject default value settingsType=" + settingsType);
			}
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			DebugLog.log("SettingsHandler","writeObject");
			out.defaultWriteObject();
		}

		public String toString()
		{
			return ("SettingsData : id=" + id + " profileId=" + profileId + " onlyContacts=" + onlyContacts + " onlyNonContacts=" + onlyNonContacts + " onlyOnce=" + onlyOnce  + " onlyPersonilized=" + onlyPersonalized +
					" needSilent=" + needSilent +
					" needVibrateOff="+ needVibrateOff + " shorterDigits=" + shorterDigits + " longerDigits=" + longerDigits + " needTextToSpeech=" + needTextToSpeech + " speechRate=" + speechRate + " needSilentKeyword=" + needSilentKeyword +
					" settingsType=" + settingsType +
					" respondToWhatsappGroup=" + respondToWhatsappGroup +
					" respondToWhatsappBusinessGroup=" + respondToWhatsappBusinessGroup +
					" respondToFacebookGroup=" + respondToFacebookGroup +
					" ttsOnlyNoRespond=" + ttsOnlyNoRespond);

		}

		public Data()
		{
			// Initialises Constants with the application context before the defaults are set; the
			// digit limits default to 5 and 13, not the US-only values 7 and 10 that
			// upgradeDefaultSettings writes.
			Constants.init(CallsAutoresponderApplication.getAppContext());
			
			shorterDigits = 5;
			longerDigits = 13;
			if (DebugLog.debugEnabled) 
				DebugLog.log("SettingsHandler","Data onlyOnce=" + onlyOnce);
		}

		/**
		 * Reads by fixed column index, so the query's column order must match: 0 id, 1 profileId,
		 * 2 onlyOnce, 3 onlyContacts, 4 onlyNonContacts, then columns from 7 on. Columns 5, 6, 13,
		 * 14, 16, 19 and 20 are skipped, and respondToOtherGroup is not read. The cursor must
		 * already be on a row, and any flag value other than 1 reads as false.
		 */
		public Data(Cursor cursor)
		{
			id = cursor.getInt(0);
			profileId = cursor.getInt(1);

			onlyContacts = (cursor.getInt(3) == 1) ;
			onlyNonContacts = (cursor.getInt(4) == 1);
			onlyOnce = (cursor.getInt(2) == 1) ;

			needSilent = cursor.getInt(7) == 1;
			needVibrateOff = cursor.getInt(8) == 1; 
			shorterDigits = cursor.getInt(9);
			longerDigits = cursor.getInt(10);
			
			needTextToSpeech = (cursor.getInt(11)== 1);
			onlyPersonalized = (cursor.getInt(12) == 1);
			
			needSilentKeyword = (cursor.getInt(15) == 1);

			speechPitch = cursor.getInt(17);
			speechRate = cursor.getFloat(18);
			
			settingsType = cursor.getInt(21);
			respondToWhatsappGroup = (cursor.getInt(22) == 1);
			respondToWhatsappBusinessGroup =  (cursor.getInt(24) == 1);
			respondToFacebookGroup = (cursor.getInt(25) == 1);
			ttsOnlyNoRespond =  (cursor.getInt(23)== 1);
			
			if (DebugLog.debugEnabled) 
				DebugLog.log("SettingsHandler","SettingsHandler.Data CTOR " + toString());
		}

		

	}
	

	/**
	 * Defaults that upgradeDefaultSettings writes for shorter_digits and longer_digits.
	 */
	public static final int SHORTER_DIGITS_USONLY = 7;

	public static final int LONGER_DIGITS_USONLY = 10;
	
}
