/*
 * Provides view helpers for profile weekday labels, link text, and date and count formatting. An
 * instance styles weekday TextViews by whether the profile repeats on each day. The companion
 * functions hold no state: they build clickable link text, format timestamps relative to a given
 * day, and pick string resources for counts and sent statuses.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.method.LinkMovementMethod
import android.text.style.BulletSpan
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.data.model.ProfilesData
import logging.Logger
import com.zalneren.keywordmarketingautoresponder.R
import java.text.SimpleDateFormat
import java.util.Date

class UiUtils(private val context: Context) {

  /**
   * Holds a color resource id, not a color value; each styling call resolves it through the
   * context.
   */
  private var accentColor: Int = R.color.black

  init {
    Logger.info("UiUtils", "CTOR context $context")
    try {
      accentColor = R.color.apptheme_color_accent
    } catch (ex: Resources.NotFoundException) {
    }
  }

  /**
   * Sets the box from isRepeat and styles weekDays 0 to 6 from repeat0 to repeat6, so the array
   * needs at least seven entries. A value of 1 means active; any other value means inactive.
   */
  fun bindProfileDays(profile: ProfilesData,
                      box: CheckBox?, weekDays: Array<TextView>, checked: Boolean) {

    if(box!=null) {
      box.isChecked = profile.isRepeat == 1
    }

    styleWeekDayAt(weekDays, 0, profile.repeat0 == 1, checked)
    styleWeekDayAt(weekDays, 1, profile.repeat1 == 1, checked)
    styleWeekDayAt(weekDays, 2, profile.repeat2 == 1, checked)
    styleWeekDayAt(weekDays, 3, profile.repeat3 == 1, checked)
    styleWeekDayAt(weekDays, 4, profile.repeat4 == 1, checked)
    styleWeekDayAt(weekDays, 5, profile.repeat5 == 1, checked)
    styleWeekDayAt(weekDays, 6, profile.repeat6 == 1, checked)

  }


  fun styleWeekDay(weekDay: TextView, enabled: Boolean) {
    val color = if (enabled) accentColor else R.color.text
    weekDay.setTextColor(context.getResources().getColor(color))
    if (enabled) {
      weekDay.setTypeface(Typeface.DEFAULT_BOLD)
      // Setting the flags to UNDERLINE_TEXT_FLAG alone drops any other paint flags the view had,
      // while the inactive branch clears only the underline bit.
      weekDay.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
    } else {
      weekDay.setTypeface(Typeface.DEFAULT)
      weekDay.setPaintFlags(weekDay.getPaintFlags() and Paint.UNDERLINE_TEXT_FLAG.inv())
    }
  }

  /**
   * Styles the view at dayIndex the same way styleWeekDay does; an index outside the array throws
   * ArrayIndexOutOfBoundsException.
   */
  fun styleWeekDayAt(
    weekDays: Array<TextView>,
    dayIndex: Int,
    enabled: Boolean,
    checked: Boolean
  ) {
    weekDays.get(dayIndex).setTextColor(context.getResources()
      .getColor(if (enabled) accentColor else R.color.text))
    if (enabled) {
      weekDays.get(dayIndex).setTypeface(Typeface.DEFAULT_BOLD)
      weekDays.get(dayIndex).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
      return
    }
    weekDays.get(dayIndex).setTypeface(Typeface.DEFAULT)
    weekDays.get(dayIndex).setPaintFlags(
      weekDays.get(dayIndex).getPaintFlags() and Paint.UNDERLINE_TEXT_FLAG.inv()
    )
  }

  companion object UiUtilsCompanion {
    fun setLinkText(
      context: Context,
      tv: TextView,
      bulletText: Boolean,
      text: String,
      link: String,
      start: Int,
      end: Int
    ) {
      // A negative start, as when indexOf found no placeholder, leaves the TextView unchanged.
      // start and end must lie within the text, or setSpan throws.
      if (start < 0) {
        return
      }
      val spannable = SpannableStringBuilder().append(text)
      spannable.setSpan(LinkClickableSpan(link, context), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      if (bulletText) {
        spannable.setSpan(BulletSpan(30, Color.BLACK), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      }
      tv.setText(spannable)
      tv.setLinksClickable(true)
      // LinkMovementMethod is what passes taps on the ClickableSpan through to onClick.
      tv.setMovementMethod(LinkMovementMethod.getInstance())
    }

    // Replaces "%s" in the text with the placeholder and makes the placeholder a link
    fun setTextWithLinkPlaceholder(
      context: Context,
      tv: TextView,
      textId: Int,
      placeholderId: Int,
      linkId: Int,
      bulletText: Boolean
    ) {
      val text = context.getResources().getString(textId)
      val placeholder = context.getResources().getString(placeholderId)
      val link = context.getResources().getString(linkId)
      // start comes from the text before replacement, which is where the placeholder begins
      // afterwards. For example, "See %s now" with "terms" gives start 4 and end 9. Only the first
      // occurrence becomes a link.
      val start = text.indexOf("%s")
      setLinkText(
        context,
        tv,
        bulletText,
        text = text.replace("%s", placeholder),
        link, start,
        end = start + placeholder.length
      )
    }

    fun setTextWithLink(
      context: Context,
      tv: TextView,
      textId: Int,
      linkId: Int,
      bulletText: Boolean
    ) {
      val text = context.getResources().getString(textId)
      val link = context.getResources().getString(linkId)
      setLinkText(context, tv, bulletText, text, link, 0, text.length)
    }

    /**
     * The result always starts with the time, like 14:05 or 2:05PM, then a space. A date other
     * than today adds "dd MMM", or "dd MMM yy" in another year, e.g. "14:05 03 Feb 23".
     */
    fun formatDateTime(timestamp: Long, today: Date, time24h: Boolean): String {
      var sb = StringBuilder()
      val date = Date(timestamp)
      val datePositive = isToday(date, today)
        sb.append(if (time24h) {
            SimpleDateFormat("HH:mm")
        } else {
            SimpleDateFormat("h:mmaa")
        }.format(date))
      sb.append(" ")
      if (!datePositive) {
        sb.append(DateFormat.format(if (isSameYear(date, today)) {
          "dd MMM"
        } else {
          "dd MMM yy"
        }, date))
      }
      return sb.toString()
    }

    /**
     * Compares day of month, month and year using Date getters in the default time zone; a null
     * date is never today.
     */
    fun isToday(date: Date?, today: Date): Boolean {
      Logger.debug("UiUtils", "isToday $date")
      return date != null &&
          date.getDate() == today.getDate()
          && date.getMonth() == today.getMonth()
          && date.getYear() == today.getYear()
    }

    fun isSameYear(date: Date?, today: Date): Boolean {
      return date != null && date.getYear() == today.getYear()
    }

    /**
     * Integer.MAX_VALUE stands for unlimited. For example, 1 gives "1 " plus keyword, 5 gives "5 "
     * plus keywords, and MAX_VALUE gives the unlimited string, followed by keywords when
     * showUnlimited is set. Zero and negative counts use the singular form.
     */
    fun formatKeywordCount(context: Context, count: Int, showUnlimited: Boolean): String {
      val keyword = context.getResources().getString(R.string.keyword)
      val keywords = context.getResources().getString(R.string.keywords)
      val unlimited = context.getResources().getString(R.string.unlimited)
      val str =
        if (count <= 1) "$count $keyword" else if (count < Integer.MAX_VALUE) "$count $keywords" else unlimited
      return if (showUnlimited && count == Integer.MAX_VALUE) "$str $keywords" else str
    }

    /**
     * Applies the same rule to months, but at Integer.MAX_VALUE it returns the titleId string.
     */
    fun getPageTitle(context: Context, period: Int, titleId: Int): String {
        val month = context.getResources().getString(R.string.month)
        val months = context.getResources().getString(R.string.months)
        val unlimited = context.getResources().getString(titleId)

        val str =
            when {
            period <= 1 -> "$period $month"
            period < Integer.MAX_VALUE -> "$period $months"
            else -> unlimited
        }
        Logger.debug("UiUtils", "getPageTitle period=$period title=$str")
        return str
    }

    fun formatTwoDigits(value: Int): String {
      return if (value < 10) "0$value" else "$value"
    }

    fun getSentStatusText(context: Context, sentStatus: Int): String {
      // Maps codes 1, 3, 4 and 5 to their own strings; any other code falls through to sent_ok.
      val resId = when (sentStatus) {
        4 -> R.string.sent_canceled
        3 -> R.string.sent_err
        1 -> R.string.sent_inserted
        5 -> R.string.sent_process
        else -> R.string.sent_ok
      }
      return context.getResources().getString(resId)
    }
  }

  class LinkClickableSpan(
          private val link: String?,
          private val context: Context) : ClickableSpan() {

    override fun onClick(widget: View) {
      Logger.debug("UiUtils", "Click on link")
      // startActivity throws ActivityNotFoundException if no app can view the parsed URI.
      val i = Intent(Intent.ACTION_VIEW, Uri.parse(link))
      context.startActivity(i)
    }
  }

}
