package app.dao

import app.data.model.ProfileAndStatus
import app.data.model.ProfileDetails
import app.data.model.ProfilesData
import kotlinx.coroutines.flow.Flow

/**
 * The profilers table: each profile runs one status, by hand or on a schedule. Suspend methods
 * run on Room's executor; the others return their results directly to the caller.
 */
interface SettingsDao {
    /** Sets active and working to 0 on every profile. */
    fun clearAll()

    /** Number of working profiles of a status type. */
    fun countByStatus(statusType: Int): Int

    suspend fun deleteAll(ids: List<Int>)

    suspend fun deleteById(profileId: Int)

    /** Default profiles of a status. */
    suspend fun fetchItem(statusId: Int): List<ProfilesData>

    /** Active and working profiles joined to their statuses. */
    fun getAll(): List<ProfileDetails>

    /** _id of the default profile, 0 when none. */
    fun getTotalCount(): Int

    /** Active and working profiles of a status type. */
    fun getListsById(statusType: Int): List<ProfilesData>

    /** Active profiles of a status type. */
    fun getItemsById(statusType: Int): List<ProfilesData>

    /** Every profile but this one. */
    fun getItemsSince(id: Long): List<ProfilesData>

    fun getEntryById(profileId: Int): ProfileAndStatus?

    fun getProfileById(profileId: Int): ProfilesData?

    /**
     * getSetting and getSettingValue return flows rather than model objects. Both take a status type.
     */
    fun getSetting(statusType: Int, isDefault: Boolean): Flow<List<Long?>>

    fun getSettingValue(statusType: Int): Flow<List<ProfileDetails>>

    /** True when some profile is active but not working. */
    fun isEnabled(): Boolean

    /** Updates the whole row with the profile's _id. */
    suspend fun insertProfile(profilesData: ProfilesData)

    /** Inserts the profile, or replaces the row with its _id; returns the row id. */
    suspend fun saveProfile(profilesData: ProfilesData): Long

    /** Deletes the profiles of a status. */
    suspend fun getItemAsync(statusId: Int)

    /** Profiles of a status. */
    suspend fun removeById(statusId: Int): List<ProfilesData>

    /** Active profiles of a status. */
    suspend fun removeEntry(statusId: Int): List<ProfilesData>

    /** Non-temporary profiles of a status type. */
    suspend fun deleteItem(statusType: Int): List<ProfilesData>

    /**
     * These run without a continuation, so callers receive their results directly.
     */
    fun setEnabled(id: Int, working: Boolean)

    /** Adds one to last_run_id of the profile; returns the rows changed. */
    fun getIdByKey(id: Long): Int

    /** Sets active; returns the rows changed. */
    fun findRowIndex(id: Int, active: Int): Int

    /** Sets active and working to the same value; returns the rows changed. */
    suspend fun updateRow(id: Int, value: Int): Int

    /** Sets active; returns the rows changed. */
    suspend fun updateValue(id: Int, active: Int): Int
}
