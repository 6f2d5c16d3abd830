/*
 * Forwards message rows to ProfileRunDao. insertMessage and saveMessage return the DAO's Long row
 * id, and every method except getMessage is a suspend function.
 */
package app.repository

import app.dao.ProfileRunDao
import app.data.model.MessageData

class MessageRepository(messageDao: ProfileRunDao) {
    private val messageDao: ProfileRunDao = messageDao

    fun getMessage(id: Int): MessageData? {
        return messageDao.getById(id);
    }
    suspend fun insertMessage(messArg1: Int, messArg2: Int, messObj: String) : Long {
        // The constructor receives null for the id, then messArg1, messObj and messArg2, so the
        // text comes before the second number.
        return messageDao.insert(MessageData(null, messArg1, messObj, messArg2));
    }
    suspend fun saveMessage(messageData: MessageData) : Long {
        return messageDao.insert(messageData);
    }
    suspend fun updateMessage(messageData: MessageData) {
        messageDao.update(messageData);
    }
    suspend fun isMessageExist(profileRunId: Int, profileId: Int) : Boolean {
        return messageDao.deleteByProfileAndRun(profileRunId, profileId) > 0;
    }
    suspend fun updateMessageStatus(profileRunId: Int, profileId: Int, message: String) {
        messageDao.updateNameByProfileAndRun(profileRunId, profileId, message)
    }
}
