/*
 * Holds a block-list entry that is either a single phone value or a start/end range; contactName
 * and markedAsDeleted can be set after construction.
 */
package app.data.model

data class BlockListData(
    var id: Int?,
    val statusId: Int,
    val phone: String?,
    val startRange: String?,
    val endRange: String?,
    var contactName: String?,
    var markedAsDeleted: Boolean?
) {
    /**
     * Leaves contactName and markedAsDeleted null, so isMarkedAsDeleted reports false until the
     * flag is set.
     */
    constructor(
        id: Int?,
        statusId: Int,
        phone: String?,
        startRange: String?,
        endRange: String?
    ) : this(id, statusId, phone, startRange, endRange, null, null)

    // 1 = single phone number, 2 = number range, -1 = neither
    val rangeType: Int
        get() = when {
            // Phone wins if both it and a range are filled; a range with one empty or null end
            // gives -1.
            !phone.isNullOrEmpty() -> 1
            (!startRange.isNullOrEmpty() && !endRange.isNullOrEmpty()) -> 2
            else -> -1
        }

    /**
     * A null flag counts as false.
     */
    fun isMarkedAsDeleted(): Boolean {
        return markedAsDeleted == true
    }

    override fun toString(): String {
        return "BlockListData(_id=$id, " +
                "status_id=$statusId, " +
                "phone=$phone, " +
                "start_range=$startRange, " +
                "end_range=$endRange, " +
                "contactName=$contactName, " +
                "markedAsDeleted=$markedAsDeleted" +
                ")"
    }
}
