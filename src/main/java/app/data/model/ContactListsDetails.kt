/*
 * Pairs a contact-list row with its optional MessageData and a mutable deleted flag.
 */
package app.data.model

data class ContactListsDetails(
    val contactListData: ContactListsData,
    var messageData: MessageData?,
    var markedAsDeleted: Boolean
) {
    /**
     * Starts markedAsDeleted at false when only the row and message are given.
     */
    constructor(
        contactListData: ContactListsData,
        messageData: MessageData?
    ) : this(contactListData, messageData, markedAsDeleted = false)

    override fun toString(): String {
        return "ContactListsDetails(contactListData=$contactListData, messageData=$messageData, markedAsDeleted=$markedAsDeleted)"
    }
}
