/*
 * Pairs a ProfilesData with an optional Status and a read-only deleted flag.
 */
package app.data.model

data class ProfileAndStatus(
    val profilesData: ProfilesData,
    val statusData: Status?,
    val markedAsDeleted: Boolean
) {
    /**
     * Sets markedAsDeleted to false.
     */
    constructor(profilesData: ProfilesData, statusData: Status?) : this(
        profilesData,
        statusData,
        false
    )

    /**
     * When statusData is null the safe call yields null, and string concatenation turns it into
     * the word null at the end.
     */
    val summary: String
        get() = ("ProfileAndStatus: "
                + profilesData.describe()
                + " " + statusData?.describe())

    override fun toString(): String {
        return ("ProfileAndStatus(profilesData=" + profilesData
                + ", statusData=" + statusData + ", markedAsDeleted=" + markedAsDeleted + ")")
    }
}
