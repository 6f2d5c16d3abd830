/*
 * Thin pass-through over ActiveProfilesNextTimesDao for the stored next times of active profiles.
 * Every method forwards to one DAO call and returns its result unchanged, so insert returns
 * whatever Long the DAO yields.
 */
package app.repository

import app.dao.ActiveProfilesNextTimesDao
import app.data.model.ActiveProfilesNextTimeData

class ActiveProfilesNextTimeRepository(activeProfilesNextTimeDao: ActiveProfilesNextTimesDao) {

    private val activeProfilesNextTimeDao = activeProfilesNextTimeDao

    fun insert(activeProfilesNextTimeData: ActiveProfilesNextTimeData): Long {
        return activeProfilesNextTimeDao.insert(activeProfilesNextTimeData)
    }

    fun clear() {
        activeProfilesNextTimeDao.clear()
    }

    /**
     * Rows are removed by profile id, not by their own row id.
     */
    fun delete(profileId: Long) {
        activeProfilesNextTimeDao.deleteByProfileId(profileId)
    }

    fun getAll(): List<ActiveProfilesNextTimeData> {
        return activeProfilesNextTimeDao.getAll()
    }
}
