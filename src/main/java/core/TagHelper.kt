package core

import android.content.Context
import com.zalneren.keywordmarketingautoresponder.R

/** The personalisation tags that the reply editor inserts into a reply text: their titles and the text of each tag. */
object TagHelper {
    private val tags = arrayOf("{first_name}", "{last_name}", "{full_name}", "{phone_number}")
    private val titles = intArrayOf(R.string.tag_first_name, R.string.tag_last_name, R.string.tag_full_name, R.string.tag_phone_number)

    @JvmStatic
    fun getTag(index: Int): String = tags[index]

    @JvmStatic
    fun getTagTitles(context: Context): Array<CharSequence> = Array(titles.size) { context.getText(titles[it]) }
}
