/*
 * Holds a contact-list row linking a contact lookup, contact id and display name to a status id, a
 * type and a message id; id and contactId stay mutable.
 */
package app.data.model

data class ContactListsData(
    var id: Int?,
    val statusId: Int,
    val type: Int,
    val lookup: String,
    var contactId: Int,
    val displayName: String,
    val messageId: Int
) {
    override fun toString(): String {
        return "ContactListsData(" +
                "_id=$id, " +
                "status_id=$statusId, " +
                "type=$type, " +
                "lookup=$lookup, " +
                "contact_id=$contactId, " +
                "display_name=$displayName, " +
                "message_id=$messageId" +
                ")"
    }

    companion object
}
