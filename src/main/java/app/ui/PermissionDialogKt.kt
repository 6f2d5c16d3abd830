/*
 * Adds an extension to AlertDialog.Builder that inflates a permission description layout and sets
 * it as the dialog's view. The first TextView gets the boldId string, marked by a bullet in the
 * text color. The second TextView gets the textId string.
 */
package app.ui

import android.content.res.Resources
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BulletSpan
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zalneren.keywordmarketingautoresponder.R

fun AlertDialog.Builder.setPermissionDescription(layoutInflater: LayoutInflater,
                                                 resources: Resources,
                                                 boldId: Int,
                                                 textId: Int) {
    val dialogLayout = layoutInflater.inflate(R.layout.permission_required_description, null)
    val textColor = resources.getColor(R.color.text)
    val boldDescription = dialogLayout.findViewById<TextView>(R.id.bold_description)
    val textDescription = dialogLayout.findViewById<TextView>(R.id.text_description)
    val bulletText = resources.getString(boldId)
    // The bullet span runs from 0 to the string's length, so one bullet appears before the whole
    // bold text.
    val spannable = SpannableStringBuilder().append(bulletText)
    // The bullet radius can only be set from API 28 on
    spannable.setSpan(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) BulletSpan(30, textColor, 8) else BulletSpan(30, textColor),
            0, bulletText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    boldDescription.text = spannable
    textDescription.text = resources.getString(textId)
    setView(dialogLayout)
}
