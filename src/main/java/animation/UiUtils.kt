package animation

import android.content.Context
import android.graphics.Typeface
import android.text.Annotation
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.widget.TextView
import logging.Logger

abstract class UiUtils {
    companion object factory {

        /**
         * Sets the text of a string resource to the TextView, applying its annotations:
         * an annotation whose value contains "link" becomes a link to the URL held in the
         * string resource named by that value, an annotation whose value contains "bold"
         * makes its text bold.
         *
         * Example:
         * <string name="terms_agreed">You have agreed with our <annotation link="terms_link">terms of service</annotation> and <annotation link="privacy_link">pivacy policy</annotation>, see you!</string>
         */
        fun applyLinksAndBold(context: Context, textView: TextView, resId: Int) {
            // The text is copied into a SpannableString so spans can be added. getText keeps the
            // annotation spans.
            val text = SpannableString(context.getText(resId))

            for (annotation in text.getSpans(0, text.length, Annotation::class.java)) {
                // Only the annotation value is checked, as a substring, and it names the string
                // resource holding the URL. A value containing both "link" and "bold" gets both
                // spans.
                if (annotation.value.indexOf("link") >= 0) {
                    Logger.info("UiUtils", "addSpannableLinksToTextView next link resource " + annotation.key + " " + annotation.value)
                    // getIdentifier returns 0 for an unknown name, and getString then throws.
                    val link = context.resources.getIdentifier(annotation.value, "string", context.packageName)
                    val url = context.resources.getString(link)

                    text.setSpan(URLSpan(url), text.getSpanStart(annotation), text.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                if (annotation.value.indexOf("bold") >= 0) {
                    Logger.info("UiUtils", "addSpannableBold to TextView " + annotation.value)
                    text.setSpan(StyleSpan(Typeface.BOLD), text.getSpanStart(annotation), text.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            textView.text = text
            // Without LinkMovementMethod the URL spans are not clickable.
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
