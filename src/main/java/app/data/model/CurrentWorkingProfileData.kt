/*
 * Holds a single id and current profile id pair, printed under underscored labels such as
 * current_profile_id.
 */
package app.data.model

data class CurrentWorkingProfileData(
    val id: Int?,
    val currentProfileId: Int
) {
    override fun toString(): String {
        return "CurrentWorkingProfileData(" +
                "_id=$id, " +
                "current_profile_id=$currentProfileId" +
                ")"
    }
}
