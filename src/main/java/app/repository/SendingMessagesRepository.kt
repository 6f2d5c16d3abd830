/*
 * Wraps a StatusDao2 and mostly forwards each call to it unchanged. addSendReport assembles a
 * SendingMessagesData record from its arguments and inserts it, returning the insert result as an
 * Int. setSendTime stamps a record with the current time in epoch milliseconds.
 */
package app.repository

import app.dao.StatusDao2
import app.data.model.SendingMessagesData
import logging.Logger
import java.util.Date

class SendingMessagesRepository(
    private val sendingMessagesDao: StatusDao2
) {

    suspend fun getPendingMessages() = sendingMessagesDao.deleteAll()

    suspend fun deleteSendingMessages(parentId: Int) {
        sendingMessagesDao.deleteById(parentId)
    }

    suspend fun updateSendingStatus(
        sendingMessagesId: Int,
        status: Int
    ) {
        sendingMessagesDao.updateStatus(sendingMessagesId, status)

    }

    fun addSendReport(
        profileId: Int, lastRunId: Int,
        statusType: Int, statusName: String,
        lastStatusType: Int, phoneNumber: String,
        nSendType: Int, keyword: String,
        displayName: String, statusCode: Int,
        icon: ByteArray?
    ): Int {
        Logger.log(
            TAG,
            "addSendReport profileId:$profileId lastRunId:$lastRunId statusType:$statusType statusName:$statusName displayName:$displayName"
        )
        // One timestamp is taken and used for both Date fields, so the two dates are always equal.
        val time = System.currentTimeMillis()
        // The id is passed as null, the third field as an empty string and the eighth as 0.
        // lastStatusType sits before the shared date, and statusCode sits after the 0, so argument
        // order here must match the SendingMessagesData constructor.
        return sendingMessagesDao.insertRecord(
            SendingMessagesData(
                null,
                profileId,
                "",
                phoneNumber,
                nSendType,
                lastStatusType,
                Date(time),
                0,
                statusCode,
                lastRunId,
                Date(time),
                statusName,
                statusType,
                keyword,
                displayName,
                icon
            )
        ).toInt()
    }

    suspend fun getReportsByRunId(
        profileId: Int,
        runId: Int
    ) = sendingMessagesDao.getByStatus(profileId, runId)

    suspend fun setSendTime(
        profileId: Int,
        profileSourceId: Int
    ) {
        // The third argument is System.currentTimeMillis() as a Long, not a Date like the fields
        // in addSendReport.
        sendingMessagesDao.updateValue(
            profileId,
            profileSourceId,
            System.currentTimeMillis()
        )
    }

    fun getSendingCount(profileId: Int): Int {
        return sendingMessagesDao.getCountById(profileId)
    }

    companion object {
        private const val TAG = "SendingMessagesRepository"
    }
}
