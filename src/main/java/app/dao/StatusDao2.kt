package app.dao

import app.data.model.SendingMessagesCounts
import app.data.model.SendingMessagesData

/**
 * The sent reports (table sending_mms_v2): one row per reply sent, grouped into runs of a profile.
 */
interface StatusDao2 {
    /** One summary per (profile, run), newest first. */
    suspend fun deleteAll(): List<SendingMessagesCounts>

    suspend fun deleteById(id: Int)

    /** The rows of one run. */
    suspend fun getByStatus(profileId: Int, runId: Int): List<SendingMessagesData>

    /** The profile_id of row id. */
    fun getCountById(id: Int): Int

    fun insertRecord(sendingMessagesData: SendingMessagesData): Long

    /** Deletes the rows of one run. */
    suspend fun updateStatus(profileId: Int, runId: Int)

    fun updateValue(profileId: Int, runId: Int, dueTime: Long)
}
