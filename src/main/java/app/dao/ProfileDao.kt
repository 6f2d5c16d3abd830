package app.dao

import app.data.model.AutoResponderConfig
import app.data.model.Status
import kotlinx.coroutines.flow.Flow

/**
 * The statuses table: each status holds a reply's name, message, keywords and the channels it answers.
 */
interface ProfileDao {

    /** Keywords of the statuses that active profiles use (null where a status has none). */
    suspend fun getProfiles(): List<String?>

    /** Updates the whole row with the status's _id. */
    suspend fun insertProfile(status: Status)

    suspend fun deleteById(id: Int): Int

    /** Inserts the status, or replaces the row with its _id; returns the row id. */
    suspend fun update(status: Status): Long

    /** Reads the status with this _id. */
    suspend fun updateEnabled(id: Int): Status?

    /**
     * The 17 boolean flags are positional. Swapping two of them still compiles, so every call site
     * must keep this exact order.
     */
    suspend fun updateProfile(id: Int, name: String, messageId: Int, keywords: String?, keywordPartOfSentence: Boolean, respondToSms: Boolean, respondToWhatsapp: Boolean, respondToWhatsappBusiness: Boolean, respondToFacebook: Boolean, respondToGoogleVoice: Boolean, respondToHangouts: Boolean, respondToInstagram: Boolean, respondToTelegram: Boolean, respondToLinkedin: Boolean, respondToViber: Boolean, respondToSkype: Boolean, respondToLine: Boolean, respondToKakaoTalk: Boolean, respondToSignal: Boolean, respondToDiscord: Boolean, respondToMsTeams: Boolean): Int

    fun observeProfile(type: Int): Flow<List<Status>>

    fun observeProfileSummary(type: Int): Flow<List<AutoResponderConfig>>

    val firstProfile: Status?

    fun getById(id: Int): Status?

    fun existsByName(name: String): Boolean

    /**
     * Looks up a profile id from its name.
     */
    suspend fun findProfileIdByName(name: String): Int?
}
