/*
 * Holds one status-details action with an optional status id and an optional payload. equals and
 * hashCode cover all three fields, and a null field hashes as 0.
 */
package app.viewmodel

class StatusDetailsItemData(val itemState: ItemAction,
                            val statusId: Int?,
                            val data: Any? = null) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is StatusDetailsItemData) return false

		if (itemState != other.itemState) return false
		if (statusId != other.statusId) return false
		// The payload is compared with its own equals, so the result depends on the payload's
		// type.
		if (data != other.data) return false

		return true
	}

	override fun hashCode(): Int {
		var result = itemState.hashCode()
		result = 31 * result + (statusId?.hashCode() ?: 0)
		result = 31 * result + (data?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "StatusDetailsItemDataEvent(itemState=$itemState, statusId=$statusId, data=$data)"
	}
}
