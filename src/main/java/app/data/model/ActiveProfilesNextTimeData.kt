/*
 * Holds a record pairing a profile id with an on time, an off time and a repeated value, with both
 * times stored as Date objects.
 */
package app.data.model

import java.util.Date

data class ActiveProfilesNextTimeData(
    val id: Int?,
    val timeOn: Date,
    val timeOff: Date,
    val currentProfileId: Int,
    val repeated: Int
) {
    /**
     * Wraps epoch-millisecond values in Date before delegating, while id stays nullable.
     */
    constructor(
        id: Int?,
        timeOn: Long,
        timeOff: Long,
        currentProfileId: Int,
        repeated: Int,
    ) : this(id, Date(timeOn), Date(timeOff), currentProfileId, repeated)

    /**
     * Labels use underscored names such as _id and time_on rather than the property names.
     */
    override fun toString(): String {
        return "ActiveProfilesNextTimeData(" +
                "_id=$id, " +
                "time_on=$timeOn, " +
                "time_off=$timeOff, " +
                "current_profile_id=$currentProfileId, " +
                "repeated=$repeated" +
                ")"
    }
}
