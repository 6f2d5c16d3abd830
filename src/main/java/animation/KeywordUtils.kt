/*
 * Turns purchase records into display text for keyword limits and subscription periods, and
 * decides whether an incoming text triggers a keyword status. A count comes from the
 * PurchaseData's own keywordCount or, failing that, from a fixed product-id table. It is then
 * rendered with localized singular, plural or unlimited strings. Matching splits a comma-separated
 * keyword list and tries an exact match, then, when the status allows it, several word-boundary
 * checks in order, stopping at the first hit.
 */
package animation

import android.content.Context
import android.text.TextUtils
import app.data.model.Status
import com.zalneren.callsautoresponder.screen.PurchaseData
import com.zalneren.keywordmarketingautoresponder.R
import logging.Logger
import java.util.Locale
import java.util.regex.Pattern

object KeywordUtils {
    const val LOGTAG = "KeywordUtils"

    /**
     * Picks the label by range: 1 or less, including 0 and negatives, takes the singular string;
     * anything below Int.MAX_VALUE takes the plural; Int.MAX_VALUE itself, which the product table
     * uses for unlimited plans, shows the unlimited string. For example, 1 gives "1 " plus keyword
     * and 5 gives "5 " plus keywords.
     */
    private fun formatKeywordsCount(context: Context, count: Int): String {
        val keywordStr = context.resources.getString(R.string.keyword)
        val keywordsStr = context.resources.getString(R.string.keywords)
        val unlimitedStr = context.resources.getString(R.string.unlimited)

        val nameStr: String
        nameStr = when {
            count <= 1 -> count.toString() + " " + keywordStr
            count < Int.MAX_VALUE -> count.toString() + " " + keywordsStr
            else -> unlimitedStr
        }

        Logger.info(LOGTAG, "getKeywordsCountString count:$count nameStr:$nameStr")

        return nameStr
    }

    fun getKeywordsCountByProductType(productId: String?, planId: String?): Int {

        Logger.info(LOGTAG, "getKeywordsCountByProductType productId:$productId planId:$planId")

        val keywordsCount: Int
        // Maps each known product id to its keyword allowance, with Int.MAX_VALUE marking an
        // unlimited plan. An unknown or null id yields 0, which formatKeywordsCount renders with
        // the singular label.
        keywordsCount = when (productId) {
            "keywordmarketingautoresponder.1month.unlimited.v2",
            "keywordmarketingautoresponder.12month.unlimited.v2",
            "25off_lifetime",
            "keywordmarketingautoresponder.12month.unlimited.special.v2",
            "keywordmarketingautoresponder_lifetime",
            "keywordmarketingautoresponder.1month.unlimited",
            "keyword_autoresponder",
            "keywordmarketingautoresponder.12month.unlimited.intro.v2",
            "keywordmarketingautoresponder.12month.unlimited.intro.last_minute" -> Int.MAX_VALUE
            "keywordmarketingautoresponder.1month.1keyword", "keywordmarketingautoresponder.1month.1keyword.v2" -> 1
            "keywordmarketingautoresponder.3month.unlimited.v2" -> 3
            else -> 0
        }

        Logger.info(LOGTAG, "keywordsCount:$keywordsCount")

        return keywordsCount
    }

    fun getKeywordsCountString(context: Context, showData: PurchaseData): String {
        Logger.info(LOGTAG, "getKeywordsCountString $showData")

        val count: Int
        // A positive keywordCount stored on the purchase wins; only a count of 0 or less falls
        // back to the product-id table.
        count = if (showData.keywordCount > 0) {
            showData.keywordCount
        } else {
            getKeywordsCountByProductType(showData.productId, showData.planId ?: "")
        }

        Logger.info(LOGTAG, "count $count")

        return formatKeywordsCount(context, count)
    }

    fun getKeywordsPeriodByProductType(context: Context, showData: PurchaseData): String {
        Logger.info(LOGTAG, "getKeywordsPeriodByProductType $showData")

        //Period getting
        val monthStr = context.resources.getString(R.string.month)
        val monthsStr = context.resources.getString(R.string.months)
        val oneYearStr = context.resources.getString(R.string.one_year)
        val weekStr = context.resources.getString(R.string.week)

        // weekCount is checked before monthCount, so a purchase with both set shows only weeks;
        // the product-id table decides only when both are 0 or less.
        if (showData.weekCount > 0) {
            return showData.weekCount.toString() + " " + weekStr
        } else if (showData.monthCount > 0) {
            return showData.monthCount.toString() + " " + monthStr
        }

        // Gives a fixed period per product id, while keyword_autoresponder instead reads the
        // productType codes 1m, 3m, 6m and 12m. Any unmatched id or code gives an empty string.
        return when (showData.productId) {
            "keywordmarketingautoresponder.1month.unlimited.v2" -> "1 $monthStr"
            "keywordmarketingautoresponder.12month.unlimited.v2" -> "1 $oneYearStr"
            "keywordmarketingautoresponder.12month.unlimited.special.v2" -> "1 $oneYearStr"
            "keywordmarketingautoresponder.1month.1keyword" -> "1 $monthStr"
            "keywordmarketingautoresponder_lifetime" -> context.resources.getString(R.string.unlimited)
            "keywordmarketingautoresponder.1month.unlimited" -> "1 $monthStr"
            "keywordmarketingautoresponder.3month.unlimited.v2" -> "3 $monthsStr"
            "keywordmarketingautoresponder.1month.1keyword.v2" -> "1 $monthStr"
            "keyword_autoresponder" -> when (showData.productType) {
                "1m" -> "1 $monthStr"
                "3m" -> "3 $monthsStr"
                "6m" -> "6 $monthsStr"
                "12m" -> "1 $oneYearStr"
                else -> ""
            }
            "keywordmarketingautoresponder.12month.unlimited.intro.v2" -> "1 " + weekStr
            "keywordmarketingautoresponder.12month.unlimited.intro.last_minute" -> "1 $oneYearStr"
            else -> ""
        }
    }

    /**
     * Count number of keywords that are not in the list of free keywords
     * @param freeKeywordsArr free keywords list
     */
    fun countNonFreeKeywords(keywords: Array<String>, freeKeywordsArr: ArrayList<String>): Int {
        // Each keyword is lowercased with the default locale before the lookup, but the free list
        // is compared as is, so only lowercase free entries can match; e.g. keywords [Hi, Stop]
        // with free list [stop] gives 1.
        return keywords.count { key -> !freeKeywordsArr.contains(key.lowercase(Locale.getDefault())) }
    }

    /**
     * Check if the keyword constraint will be matched to this text.
     * @param status keyword status to check. May be null.
     * @param text text to check the keyword in.
     * @return True if keywords match, false otherwise.
     */
    fun isKeywordStatusMatch(status: Status?, text: String): Boolean {
        // Only a non-null status of type 3 with a non-empty keyword list and a non-empty text can
        // match; anything else returns false before splitting.
        if (status == null || status.type != 3 || TextUtils.isEmpty(
                status.keywords
            ) || TextUtils.isEmpty(text)
        ) {
            Logger.debug("KeywordUtils", "isKeywordStatusMatch FALSE.")
            return false
        }

        //split multiple keywords string values
        val keywordsListStr: String = status.keywords!!
        // Splits on commas and drops only trailing empty pieces, so "a,b," gives [a, b] while
        // "a,,b" keeps an empty middle entry.
        val keywords = keywordsListStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        //if one keyword found in text, return true
        for (key in keywords) {
            Logger.debug("KeywordUtils", "isKeywordStatusMatch key=$key text=$text isKeywordCanBePart=${status.isKeywordPartOfSentence}")

            // Trimming removes every char up to ' ', spaces and control characters alike, from
            // both ends, so " Pizza " and "pizza\n" compare equal in the next check.
            val trimedKey = key.trim { it <= ' ' }
            val trimedText = text.trim { it <= ' ' }

            //exact match
            if (trimedKey.equals(trimedText, ignoreCase = true)) {
                Logger.debug("KeywordUtils", "isKeywordStatusMatch TRUE. text exactly match.")
                return true
            }

            // The partial checks run only when the status allows the keyword inside a sentence and
            // the trimmed key is not empty.
            if (status.isKeywordPartOfSentence == 1 && trimedKey.isNotEmpty()) {

                // Surrounding the key with single spaces makes the middle check whole-word: for
                // key pizza, "i want pizza now" matches but "i want pizzas now" does not. Tabs or
                // newlines around the word are not spaces here and are left to the regex checks.
                val wrappedKey = " ${key.trim { it <= ' ' }} "
                // The text is lowercased but not trimmed, so the space-based checks below see its
                // leading and trailing whitespace.
                val lowerCaseText = text.lowercase(Locale.getDefault())

                //keyword in the middle
                if (lowerCaseText.contains(wrappedKey.lowercase(Locale.getDefault()))) {
                    Logger.debug("KeywordUtils", "isKeywordStatusMatch TRUE. keyword in the middle of text")
                    return true
                }

                //keyword in the start
                val startKey = key.trim { it <= ' ' }.lowercase(Locale.getDefault()) + " "
                // Matches a key that opens the text as its own word, e.g. "pizza please".
                if (lowerCaseText.startsWith(startKey)) {
                    Logger.debug("KeywordUtils", "isKeywordStatusMatch TRUE. keyword in the start of text")
                    return true
                }

                //keyword in end
                val endKey = " " + key.trim { it <= ' ' }.lowercase(Locale.getDefault())
                // Matches a key that ends the text after a space, e.g. "send pizza". A trailing
                // period defeats this check, and the punctuation pattern below handles that case.
                if (lowerCaseText.endsWith(endKey)) {
                    Logger.debug("KeywordUtils", "isKeywordStatusMatch TRUE. keyword in the end of text")
                    return true
                }

                //keyword followed by punctuation, not in the start
                val pattern = Pattern.compile(
                    ".*[\\s\\n]+" + Pattern.quote(key.trim { it <= ' ' }.lowercase(Locale.getDefault())) + "[\\s\\n]*[\\p{Punct}].*"
                )
                // With find(), this needs at least one whitespace before the key, so the key must
                // begin somewhere after the text's start, followed by optional whitespace and a
                // punctuation mark; e.g. "order pizza." matches. Pattern.quote keeps regex
                // characters in the key literal.
                if (pattern.matcher(lowerCaseText).find()) {
                    Logger.debug("KeywordUtils", "isKeywordStatusMatch TRUE. keyword in the regex not in the start")
                    return true
                }

                //keyword followed by punctuation in the start
                val startPattern = Pattern.compile(
                    Pattern.quote(key.trim { it <= ' ' }.lowercase(Locale.getDefault())) + "[\\s\\n]*[\\p{Punct}].*"
                )
                // matches() anchors this pattern to the whole text, covering a key at the very
                // start followed by punctuation, e.g. "pizza!" or "pizza, please". The previous
                // pattern misses these because it needs whitespace before the key.
                if (startPattern.matcher(lowerCaseText).matches()) {
                    Logger.debug("KeywordUtils", "isKeywordStatusMatch TRUE. keyword in the regex in the start")
                    return true
                }
            }
        }

        // Reached only when no key produced any match.
        Logger.debug("KeywordUtils", "isKeywordStatusMatch FALSE. Not found.")
        return false
    }
}
