/*
 * Wraps a SettingsDao and forwards each call to one DAO method, returning its result or logging
 * the affected row count under TAG. Two values are read from the DAO once, at construction, using
 * runId. Each save path branches on rowId: -1 sends the record through saveProfile, and any other
 * value sends it through insertProfile. Only getProfileAsync moves its work onto Dispatchers.IO
 * itself; every other method runs on whatever context calls it.
 */
package app.repository

import animation.KeywordUtils
import app.dao.SettingsDao
import app.data.model.ProfileAndStatus
import app.data.model.ProfileDetails
import app.data.model.ProfilesData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

class ProfilesRepository(
    runId: Int,
    private val profilesDao: SettingsDao
) {
    /**
     * Read once here, so getProfileFlow returns this same object on every call instead of querying
     * again.
     */
    private val _isActive = profilesDao.getSettingValue(runId)
    /**
     * The flag is true only when runId equals 1, so runId 1 passes true and runId 2 passes false.
     */
    private val _isWorking = profilesDao.getSetting(runId, runId == 1)

    fun resetProfiles() {
        profilesDao.clearAll()
    }

    /**
     * A rowId of -1 goes to saveProfile, whose result is returned converted to Int; any other
     * rowId goes to insertProfile and is returned unchanged, so rowId 7 returns 7.
     */
    suspend fun saveProfile(profilesData: ProfilesData): Int? {
        return profilesData.rowId.takeIf { it != -1 }?.let {
            profilesDao.insertProfile(profilesData)
            profilesData.rowId
        } ?: profilesDao.saveProfile(profilesData).toInt()
    }

    suspend fun insertProfile(profilesData: ProfilesData) =
        profilesDao.saveProfile(profilesData)

    /**
     * Activation differs by branch: for an existing rowId, active is set to 1 on the object before
     * insertProfile stores it; for -1, the id from saveProfile is passed to updateValue with 1,
     * the same call setProfileActive makes.
     */
    suspend fun saveAndActivateProfile(profilesData: ProfilesData) {
        Logger.log(TAG, "saveAndActivate Profile id:${profilesData.rowId}")
        profilesData.rowId.takeIf { it != -1 }?.let { rowId ->
            profilesData.active = 1
            profilesDao.insertProfile(profilesData)
        } ?: profilesDao.saveProfile(profilesData).toInt().let { rowId ->
            profilesDao.updateValue(rowId, 1)
        }
    }

    suspend fun setActiveAndWorking(profileId: Int) {
        Logger.log(TAG, "setActiveAndWorking profileId:$profileId")
        val rows =
            profilesDao.updateRow(profileId,1)
        Logger.log(TAG, "setActiveAndWorking for profileId=$profileId update $rows rows")
    }

    fun incrementRunId(runId: Long) {
        Logger.log(TAG, "Increment runId for profile $runId")
        profilesDao.getIdByKey(runId)
    }

    suspend fun setProfileActive(
        profileId: Int,
        isActive: Boolean
    ) {
        // The Boolean becomes 1 or 0 for the DAO; the returned row count is only logged, never
        // returned.
        val rows =
            profilesDao.updateValue(
                profileId,
                if (isActive) 1 else 0
            )
        Logger.log(
            TAG,
            "setActive for profileId=$profileId and isActive=$isActive update $rows rows"
        )
    }

    fun setProfileWorking(
        profileId: Int,
        isWorking: Boolean
    ) {
        profilesDao.setEnabled(profileId, isWorking)
    }

    fun setActiveSync(
        profileId: Int,
        isActive: Boolean
    ) {
        // Uses the same 1/0 mapping as setProfileActive but calls findRowIndex, and it is not a
        // suspend function.
        val rows =
            profilesDao.findRowIndex(
                profileId,
                if (isActive) 1 else 0
            )
        Logger.log(
            TAG,
            "setActiveSync for profileId=$profileId and isActive=$isActive update $rows rows"
        )
    }

    fun getProfilesByRunId(runId: Long): List<ProfilesData> {
        return profilesDao.getItemsSince(runId)
    }

    fun getProfile(profileId: Int): ProfilesData? {
        return profilesDao.getProfileById(profileId)
    }

    fun getProfileFlow() = _isActive

    fun getProfileSettings(profileId: Int): ProfileAndStatus? {
        return profilesDao.getEntryById(profileId)
    }

    fun hasProfile(profileId: Int): Boolean {
        // True only for a positive count; zero or a negative value gives false.
        return profilesDao.countByStatus(profileId) > 0
    }

    suspend fun deleteProfileData(profileId: Int) = profilesDao.getItemAsync(profileId)

    /**
     * The DAO lookup runs on the IO dispatcher, and the caller resumes with the possibly null
     * ProfilesData.
     */
    suspend fun getProfileAsync(profileId: Int) = withContext(Dispatchers.IO) { profilesDao.getProfileById(profileId) }

    suspend fun deleteProfile(profileId: Int) = profilesDao.deleteById(profileId)

    fun deleteAllProfiles() {
        profilesDao.clearAll()
    }

    fun getProfileStatuses(profileId: Int): List<ProfilesData> {
        return profilesDao.getListsById(profileId)
    }

    fun hasProfiles() = profilesDao.isEnabled()


    suspend fun deleteProfiles(profileId: List<Int>) {
        profilesDao.deleteAll(profileId)
    }

    suspend fun loadProfile(profileId: Int): List<ProfilesData> {
        return profilesDao.removeById(profileId)
    }


    suspend fun hasSendingMessages(profileId: Int): Boolean {
        // Only whether the returned collection has any element is kept.
        return profilesDao.removeEntry(profileId).isNotEmpty()
    }

    suspend fun loadProfileRuns(profileId: Int): Boolean {
        return profilesDao.deleteItem(profileId).isNotEmpty()
    }

    fun getProfileCount(): Int {
        return profilesDao.getTotalCount()
    }

    fun getProfiles(parentId: Int): List<ProfilesData> {
        return profilesDao.getItemsById(parentId)
    }

    /**
     * Loads every entry through getAll and keeps those whose statusesDetails.status matches
     * keyWord according to KeywordUtils.isKeywordStatusMatch. The DAO order is preserved, and no
     * match gives an empty list.
     */
    fun searchProfiles(keyWord: String): List<ProfileDetails> {
        val result = mutableListOf<ProfileDetails>()
        profilesDao.getAll().forEach { p ->
            if (KeywordUtils.isKeywordStatusMatch(
                    p.statusesDetails.status,
                    keyWord
                )
            ) {
                result.add(p)
            }
        }
        return result
    }

    suspend fun hasStatuses(profileId: Int): Boolean {
        return profilesDao.fetchItem(profileId).isNotEmpty()
    }

    companion object {
        private const val TAG = "ProfilesRepository"
    }

}
