/*
 * Pairs a ProfilesData with its AutoResponderConfig and a mutable deleted flag, unlike
 * ProfileAndStatus, whose flag is read-only.
 */
package app.data.model

data class ProfileDetails(
    val profilesData: ProfilesData,
    val statusesDetails: AutoResponderConfig,
    var markedAsDeleted: Boolean
) {
    /**
     * Starts markedAsDeleted at false.
     */
    constructor(
        profilesData: ProfilesData,
        statusesDetails: AutoResponderConfig,
    ) : this(profilesData, statusesDetails, markedAsDeleted = false)

    override fun toString(): String {
        return "ProfileDetails(" +
                "profilesData=" + profilesData +
                ", statusesDetails=" + statusesDetails +
                ", markedAsDeleted=" + markedAsDeleted +
                ")"
    }
}
