/*
 * Holds a string key saved for a profile id together with its saved time as a Date.
 */
package app.data.model

import java.util.Date

data class KeyToTimeData(
    val id: Int?,
    val profileId: Int,
    val savedKey: String,
    val savedTime: Date
) {
    /**
     * Accepts the saved time as epoch milliseconds and wraps it in Date before delegating to the
     * primary constructor.
     */
    constructor(
        id: Int?,
        profileId: Int,
        savedKey: String,
        savedTime: Long
    ) : this(id, profileId, savedKey, Date(savedTime))

    override fun toString(): String {
        return "KeyToTimeData(" +
                "_id=$id, " +
                "profile_id=$profileId, " +
                "saved_key=$savedKey, " +
                "saved_time=$savedTime" +
                ")"
    }
}
