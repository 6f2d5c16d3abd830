/*
 * Checks KeywordUtils' keyword matching and free-keyword counting on Status objects built by a
 * small helper. A status matches only when its type is the keyword type 3. Its keyword list is
 * split on commas and compared ignoring case and surrounding spaces.
 */
package animation

import app.data.model.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The keyword rules the reply engine's profile search rests on. */
@RunWith(RobolectricTestRunner::class)
class KeywordUtilsTest {

    /**
     * The canBePart flag is an Int: 0 means the keyword must be the whole text, and 1 means it may
     * be a word inside it.
     */
    private fun keywordStatus(keywords: String, canBePart: Int, type: Int = 3) =
        Status(1, type, "Offer").apply {
            this.keywords = keywords
            isKeywordPartOfSentence = canBePart
        }

    @Test
    fun wholeTextMatchesAnyKeywordIgnoringCaseAndSpaces() {
        val status = keywordStatus("price, Join Us", canBePart = 0)
        assertTrue(KeywordUtils.isKeywordStatusMatch(status, "  PRICE "))
        assertTrue(KeywordUtils.isKeywordStatusMatch(status, "join us"))
        // With canBePart 0, the keyword inside a longer sentence does not count.
        assertFalse(KeywordUtils.isKeywordStatusMatch(status, "what is the price"))
    }

    @Test
    fun partOfSentenceMatchesOnlyWholeWords() {
        val status = keywordStatus("join", canBePart = 1)
        assertTrue(KeywordUtils.isKeywordStatusMatch(status, "Please join now"))
        assertTrue(KeywordUtils.isKeywordStatusMatch(status, "join me"))
        assertTrue(KeywordUtils.isKeywordStatusMatch(status, "I want to join!"))
        // Only whole words match, so "joined" is not a match for "join".
        assertFalse(KeywordUtils.isKeywordStatusMatch(status, "I joined yesterday"))
    }

    @Test
    fun anEmptyEntryInTheListMatchesNothing() {
        // The empty middle entry must not make texts with doubled spaces or punctuation match.
        val status = keywordStatus("price,,join", canBePart = 1)
        assertFalse(KeywordUtils.isKeywordStatusMatch(status, "see you  tomorrow"))
        assertFalse(KeywordUtils.isKeywordStatusMatch(status, "We open at 9 - see you"))
    }

    @Test
    fun onlyKeywordStatusesMatch() {
        assertFalse(KeywordUtils.isKeywordStatusMatch(keywordStatus("price", 1, type = 1), "price"))
        assertFalse(KeywordUtils.isKeywordStatusMatch(null, "price"))
    }

    @Test
    fun freeKeywordsAreNotCounted() {
        // Two keywords are passed, and "Stop" equals the free "stop" ignoring case, so only
        // "price" is counted.
        assertEquals(1, KeywordUtils.countNonFreeKeywords(arrayOf("Stop", "price"), arrayListOf("stop", "help")))
    }
}
