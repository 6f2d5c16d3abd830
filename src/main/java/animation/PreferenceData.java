/*
 * Reads one profile's auto-reply settings from the application's shared preferences into immutable
 * public fields, once, at construction. Each key is built as a profile prefix plus a fixed name,
 * with the prefix taken from profilePrefix, so the same constructor serves single-profile mode and
 * numbered profiles. When no preferences object is available, every field takes the same value the
 * preference reads use as their fallback. The object is Serializable with default field
 * serialization and logs each read and write. toString renders all settings for diagnostics.
 */
package animation;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.Constants;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import logging.Logger;

public class PreferenceData implements Serializable {

    /**
     * Fixed stream version. Serialized data carrying a different value fails to deserialize with
     * InvalidClassException, so change it only when older serialized copies should be rejected.
     */
    private static final long serialVersionUID = -8560599241216375571L;

    public final boolean respondOnce;
    public final boolean respondToWhatsappGroup;
    public final boolean respondToWhatsappBusinessGroup;
    public final boolean respondToFacebookGroup;
    public final boolean dontRespondToEmailBySms;
    public final boolean onlyPersonalized;
    public final boolean onlyWifiConnected;
    /**
     * Held as a string preference and parsed, so the fallback "0" gives 0 when the key is absent.
     */
    public final int onceInMinutes;
    public final boolean onlyContacts;
    public final boolean onlyNonContacts;
    public final boolean ignoreShortNumbers;
    public final boolean ignoreLongNumbers;
    public final int shorterDigits;
    public final int longerDigits;
    public final boolean readIncomingMessage;
    public final boolean ttsOnlyForContacts;
    public final boolean ttsOnlyNoRespond;
    /**
     * Declared float, but both branches fill it from an int (a preference int or the literal 2),
     * so here it only holds whole numbers.
     */
    public final float speechRate;
    public final boolean needVibrateOff;
    public final boolean needSilent;
    public final boolean evenAnswered;
    public final boolean notReplayEmergency;
    public final boolean respondToViberGroup;
    public final boolean respondToSignalGroup;
    public final boolean respondToTelegramGroup;

    /**
     * Later preference changes are not reflected in an existing instance, because every field is
     * final and is assigned only in this constructor.
     */
    public PreferenceData(Context context, int profileItemNumber) {
        SharedPreferences prefs = CallsAutoresponderApplication.getPreferences(context);
        // Both branches must assign every final field, or the class will not compile. The else
        // branch therefore repeats each fallback value below.
        if (prefs != null) {
            // Example: profile 2 outside single-profile mode gives "profile2_", so the first read
            // below uses the key "profile2_respond_once_key".
            String prefix = profilePrefix(context, profileItemNumber);
            respondOnce = prefs.getBoolean(prefix + "respond_once_key", false);
            respondToWhatsappGroup = prefs.getBoolean(prefix + "respond_to_whatsapp_group_key", false);
            respondToWhatsappBusinessGroup = prefs.getBoolean(prefix + "respond_to_whatsappbusiness_group_key", false);
            respondToFacebookGroup = prefs.getBoolean(prefix + "respond_to_facebook_group_key", false);
            dontRespondToEmailBySms = prefs.getBoolean(prefix + "not_respond_to_email_by_sms", false);
            onlyPersonalized = prefs.getBoolean(prefix + "respond_to_personilized_list_key", false);
            onlyWifiConnected = prefs.getBoolean(prefix + "respond_when_wifi_only_key", false);
            String onceInMinStr = prefs.getString(prefix + "respond_after_key", "0");
            // Integer.parseInt throws NumberFormatException for a stored value such as "abc". That
            // exception leaves the constructor, and no object is built.
            onceInMinutes = Integer.parseInt(onceInMinStr);
            onlyContacts = prefs.getBoolean(prefix + "respond_to_contacts_only_key", false);
            onlyNonContacts = prefs.getBoolean(prefix + "respond_to_noncontacts_only_key", false);
            // The two number-length filters default to on, while every other switch read here
            // defaults to false.
            ignoreShortNumbers = prefs.getBoolean(prefix + "ignore_short_numbers_key", true);
            ignoreLongNumbers = prefs.getBoolean(prefix + "ignore_long_numbers_key", true);
            // The lengths are stored as strings. Their fallbacks give a short limit of 7 digits
            // and a long limit of 15, parsed just below.
            String shorterDigitsStr = prefs.getString(prefix + "short_number_length_key", "7");
            String longerDigitsStr = prefs.getString(prefix + "long_number_length_key", "15");
            shorterDigits = Integer.parseInt(shorterDigitsStr);
            longerDigits = Integer.parseInt(longerDigitsStr);
            readIncomingMessage = prefs.getBoolean(prefix + "read_out_key", false);
            ttsOnlyForContacts = prefs.getBoolean(prefix + "read_out_contacts_message_key", false);
            ttsOnlyNoRespond = prefs.getBoolean(prefix + "tts_only_no_reepond_key", false);
            // The int read is widened to float, so with the fallback the field holds 2.0.
            speechRate = prefs.getInt(prefix + "tts_spead_key", 2);
            needVibrateOff = prefs.getBoolean(prefix + "turn_off_vibration_key", false);
            needSilent = prefs.getBoolean(prefix + "turn_off_ringer_key", false);
            evenAnswered = prefs.getBoolean(prefix + "respond_even_call_answerd_key", false);
            notReplayEmergency = prefs.getBoolean(prefix + "not_respond_to_emergency_list_key", false);
            respondToViberGroup = prefs.getBoolean(prefix + "respond_to_viber_group_key", false);
            respondToSignalGroup = prefs.getBoolean(prefix + "respond_to_signal_group_key", false);
            respondToTelegramGroup = prefs.getBoolean(prefix + "respond_to_telegram_group_key", false);
        } else {
            respondOnce = false;
            respondToWhatsappGroup = false;
            respondToWhatsappBusinessGroup = false;
            respondToFacebookGroup = false;
            dontRespondToEmailBySms = false;
            onlyPersonalized = false;
            onlyWifiConnected = false;
            // Parsing the same literals as the preference fallbacks yields 0 here, and 7 and 15
            // below, so both branches end with identical defaults.
            String onceInMinStr = "0";
            onceInMinutes = Integer.parseInt(onceInMinStr);
            onlyContacts = false;
            onlyNonContacts = false;
            ignoreShortNumbers = true;
            ignoreLongNumbers = true;
            String shorterDigitsStr = "7";
            String longerDigitsStr = "15";
            shorterDigits = Integer.parseInt(shorterDigitsStr);
            longerDigits = Integer.parseInt(longerDigitsStr);
            readIncomingMessage = false;
            ttsOnlyNoRespond = false;
            ttsOnlyForContacts = false;
            speechRate = 2;
            needVibrateOff = false;
            needSilent = false;
            respondToViberGroup = false;
            respondToSignalGroup = false;
            respondToTelegramGroup = false;
            evenAnswered = false;
            notReplayEmergency = false;
        }
    }

    /**
     * Returns "" in single-profile mode or for a negative number, otherwise "profile" + number +
     * "_". Profile 0 gives "profile0_", so it does not share keys with the unprefixed set.
     */
    public static String profilePrefix(Context context, int profileItemNumber) {
        String prefix = "";
        boolean isProtected = Constants.isSingleProfileMode(context);
        if (isProtected) {
            prefix = "";
        } else if (profileItemNumber < 0) {
            prefix = "";
        } else {
            prefix = "profile" + profileItemNumber + "_";
        }
        return prefix;
    }

    /**
     * Invoked reflectively by Java serialization. It logs, then restores the fields by the default
     * rules, so field names and types define the stream format.
     */
    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
        Logger.d("SharedPreferenceData", "readObject"); //$NON-NLS-1$
        aInputStream.defaultReadObject();
    }

    /**
     * Counterpart to readObject: it logs, then writes every non-transient field by default rules.
     */
    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        Logger.d("SharedPreferenceData", "writeObject"); //$NON-NLS-1$
        aOutputStream.defaultWriteObject();
    }


    /**
     * Emits name=value pairs separated by single spaces, in an order that differs from the field
     * declarations. respondOnce is labelled "onlyOnce", and speechRate prints as a float, for
     * example "speechRate=2.0".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("onlyOnce=").append(respondOnce).append(" ");
        sb.append("respondToWhatsappGroup=").append(respondToWhatsappGroup).append(" ");
        sb.append("respondToWhatsappBusinessGroup=").append(respondToWhatsappBusinessGroup).append(" ");
        sb.append("respondToFacebookGroup=").append(respondToFacebookGroup).append(" ");
        sb.append("respondToViberGroup=").append(respondToViberGroup).append(" ");
        sb.append("respondToSignalGroup=").append(respondToSignalGroup).append(" ");
        sb.append("respondToTelegramGroup=").append(respondToTelegramGroup).append(" ");
        sb.append("dontRespondToEmailBySms=").append(dontRespondToEmailBySms).append(" ");
        sb.append("onlyPersonilized=").append(onlyPersonalized).append(" ");
        sb.append("onlyWiFiConnected=").append(onlyWifiConnected).append(" ");
        sb.append("onceInMin=").append(onceInMinutes).append(" ");
        sb.append("onlyContacts=").append(onlyContacts).append(" ");
        sb.append("onlyNonContacts=").append(onlyNonContacts).append(" ");
        sb.append("ignoreShortNumbers=").append(ignoreShortNumbers).append(" ");
        sb.append("ignoreLongNumbers=").append(ignoreLongNumbers).append(" ");
        sb.append("shorterDigits=").append(shorterDigits).append(" ");
        sb.append("longerDigits=").append(longerDigits).append(" ");
        sb.append("readIncomingMessage=").append(readIncomingMessage).append(" ");
        sb.append("ttsOnlyNoRespond=").append(ttsOnlyNoRespond).append(" ");
        sb.append("ttsOnlyForContacts=").append(ttsOnlyForContacts).append(" ");
        sb.append("speechRate=").append(speechRate).append(" ");
        sb.append("needVibrateOff=").append(needVibrateOff).append(" ");
        sb.append("needSilent=").append(needSilent).append(" ");
        sb.append("evenAnswered=").append(evenAnswered).append(" ");
        sb.append("notReplayEmergency=").append(notReplayEmergency);
        return sb.toString();
    }
}
