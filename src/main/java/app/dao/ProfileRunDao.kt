package app.dao

import app.data.model.MessageData

/**
 * The messages table: the reply texts of the statuses.
 */
interface ProfileRunDao {
    fun getById(id: Int): MessageData?
    suspend fun insert(messageData: MessageData): Long
    suspend fun update(messageData: MessageData)
    /**
     * Sets type and text of message messageId. Both ints come first; as two ints, a swap compiles silently.
     */
    suspend fun updateNameByProfileAndRun(messageId: Int, type: Int, message: String)
    /** Links message messageId to status statusId; returns the rows changed. */
    suspend fun deleteByProfileAndRun(statusId: Int, messageId: Int): Int
}
