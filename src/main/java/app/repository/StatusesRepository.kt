/*
 * Wraps a ProfileDao for Status records. At construction it creates two observable queries for
 * profileId, which statusesFlow and statusesCountFlow then return unchanged. Most methods forward
 * a single DAO call. updateStatus reports success as a positive row count. addFreeKeywords counts
 * keywords not found in a comma-separated list taken from string resources.
 */
package app.repository

import android.content.Context
import animation.KeywordUtils
import app.dao.ProfileDao
import app.data.model.Status
import logging.Logger
import com.zalneren.keywordmarketingautoresponder.R

class StatusesRepository(
    private val context: Context,
    profileId: Int,
    private val statusesDao: ProfileDao
) {
    private val _allStatuses = statusesDao.observeProfile(profileId)
    private val _statusCount = statusesDao.observeProfileSummary(profileId)

    suspend fun updateStatus(
        statusId: Int, statusName: String,
        statusType: Int, defaultKeywords: String,
        option1: Boolean,
        option2: Boolean,
        option3: Boolean,
        option4: Boolean,
        option5: Boolean,
        option6: Boolean,
        option7: Boolean,
        option8: Boolean,
        option9: Boolean,
        option10: Boolean,
        option11: Boolean,
        option12: Boolean,
        option13: Boolean,
        option14: Boolean,
        option15: Boolean,
        option16: Boolean,
        option17: Boolean
    ): Boolean {
        // Returns true when updateProfile reports more than 0 rows; 0 means no row was changed.
        return statusesDao.updateProfile(
            statusId, statusName,
            statusType, defaultKeywords,
            option1,
            option2,
            option3,
            option4,
            option5,
            option6,
            option7,
            option8,
            option9,
            option10,
            option11,
            option12,
            option13,
            option14,
            option15,
            option16,
            option17
        ) > 0
    }

    fun getDefaultStatus(): Status? {
        return statusesDao.firstProfile
    }

    fun statusesFlow() = _allStatuses

    fun statusesCountFlow() = _statusCount

    suspend fun deleteStatus(statusId: Int) = statusesDao.deleteById(statusId)

    fun hasStatusName(statusName: String): Boolean {
        return statusesDao.existsByName(statusName)
    }

    suspend fun getStatusIdByName(statusName: String): Int? {
        val statusId = statusesDao.findProfileIdByName(statusName)
        Logger.log(TAG, "getStatusIdByName statusName:$statusName statusId:$statusId")
        return statusId
    }

    fun getStatusById(statusId: Int): Status? {
        return statusesDao.getById(statusId)
    }

    suspend fun getStatusesForProfile(profileId: Int) = statusesDao.updateEnabled(profileId)

    suspend fun addStatus(
        lastStatusName: String,
        profileId: Int,
        lastStatusType: Int
    ): Int {
        // The id is null, and messageId is set after construction to lastStatusType; the Int
        // returned is update's result converted.
        val status =
            Status(null, profileId, lastStatusName)
        status.messageId = lastStatusType
        return statusesDao.update(status).toInt()
    }

    suspend fun saveStatus(status: Status) {
        statusesDao.insertProfile(status)
    }

    /**
     * The local context shadows the field and holds the free_keywords resource string. That string
     * is split on commas without trimming, so "a, b" gives "a" and " b".
     */
    suspend fun addFreeKeywords():Int{
        val statuses = statusesDao.getProfiles()
        var count = 0
        val context = context.resources.getString(R.string.free_keywords)
        val keywordList = ArrayList(context.split(","))
        for (status in statuses){
            // Null or empty entries are skipped and add nothing, so an empty result from
            // getProfiles returns 0. Each other entry is split on commas, and the count from
            // KeywordUtils.countNonFreeKeywords is added; for example, two entries scoring 1 and 2
            // return 3.
            if(!status.isNullOrEmpty()) {
                count += KeywordUtils
                    .countNonFreeKeywords(status.split(",").toTypedArray(), keywordList)
            }
        }
       return count
    }

    companion object {
        private const val TAG = "StatusesRepository"
    }
}
