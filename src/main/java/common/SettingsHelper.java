package common;

import android.content.Context;
import android.provider.Telephony;

/** Settings of the SMS sending. */
public class SettingsHelper {

    /**
     * The system writes the SMS an app sends to the SMS store itself, unless the app is the default SMS
     * app; then the app has to save its sent SMS there (the native store) itself.
     */
    public static boolean isSaveToNativeEnabled(Context context) {
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }
}
