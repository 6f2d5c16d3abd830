/*
 * Keeps the current working profile id in CurrentProfileDao. A set replaces the stored row, and a
 * read returns -1 when there is none.
 */
package app.repository

import app.dao.CurrentProfileDao
import app.data.model.CurrentWorkingProfileData
import logging.Logger

class CurrentWorkingProfileRepository(currentWorkingProfileDao: CurrentProfileDao) {

    private val currentWorkingProfileDao: CurrentProfileDao = currentWorkingProfileDao

    val currentProfileId: Int
        @Synchronized
        get() {
            // Falls back to -1 when the DAO returns no row or the row holds no id, for example
            // before the first set.
            var currentId: Int? = currentWorkingProfileDao.profile?.currentProfileId
            if (currentId == null) {
                currentId = -1
            }
            Logger.info(LOG, "getCurrentProfileId: $currentId")
            return currentId
        }

    fun setCurrentProfileId(currentProfileId: Int) {
        Logger.info(LOG, "setCurrentProfileId: $currentProfileId")
        // Deleting every row before saving leaves only the new row, so the getter reads the id
        // just set.
        val deleteCount = currentWorkingProfileDao.deleteAll()
        Logger.info(LOG, "delete $deleteCount rows")
        currentWorkingProfileDao
            .saveProfile(
                CurrentWorkingProfileData(null, currentProfileId)
            )
    }

    companion object {
        const val LOG = "CurrentWorkingProfileRepository"
    }
}
