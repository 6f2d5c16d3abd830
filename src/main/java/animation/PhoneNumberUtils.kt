/*
 * Validates phone numbers with Android's Patterns.PHONE and rewrites valid ones through
 * libphonenumber into a digits-only form prefixed with '+'. Parsing uses the app's country code as
 * the default region. Both companion methods are @Synchronized, so their calls are serialized on
 * the companion object.
 */
package animation

import android.text.TextUtils
import android.util.Patterns
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import logging.Logger

abstract class PhoneNumberUtils {

    companion object {
        /**
         * Formats a phone number with the given format and makes sure it starts with '+'.
         * Returns null for an invalid number and the number unchanged if it can't be parsed.
         */
        @JvmStatic
        @Synchronized
        fun formatInternationalNumber(unnormalized: String?, format: PhoneNumberUtil.PhoneNumberFormat?): String? {

            // Invalid or empty input returns null before any parsing.
            if (!isValidPhoneNumber(unnormalized)) {
                return null
            }

            var modified: String?

            val phoneUtil = PhoneNumberUtil.getInstance()
            try {
                val phone = phoneUtil.parse(
                    unnormalized,
                    CallsAutoresponderApplication.getCountryCode(CallsAutoresponderApplication.appContext)
                )
                // normalizeDigitsOnly strips the formatter's spaces, dashes and its own '+', so
                // "+1 650-555-0100" becomes "16505550100" and the next step puts the '+' back.
                modified = PhoneNumberUtil.normalizeDigitsOnly(phoneUtil.format(phone, format))!!

                //check if '+' present. If not, add it
                if (!modified.startsWith("+")) {
                    modified = "+$modified"
                }

                Logger.debug("PhoneNumberUtils", "Intarnational normalized Phone number is $modified")
            } catch (e: Exception) {
                Logger.error("PhoneNumberUtils", "Error extruct national phone number : ${e.message}", e)
                // Any parse or format failure returns the input unchanged rather than null.
                modified = unnormalized
            }

            return modified
        }

        @JvmStatic
        @Synchronized
        fun isValidPhoneNumber(unnormalized: CharSequence?): Boolean {
            if (unnormalized == null || TextUtils.isEmpty(unnormalized)) {
                Logger.debug("PhoneNumberUtils", "isValidPhoneNumber return false. Empty phone number.")
                return false
            } else {
                // matches() requires the whole string to fit the pattern, not only a part of it.
                val result = Patterns.PHONE.matcher(unnormalized).matches()
                Logger.debug("PhoneNumberUtils", "isValidPhoneNumber return $result for number=$unnormalized")
                return result
            }

        }
    }
}
