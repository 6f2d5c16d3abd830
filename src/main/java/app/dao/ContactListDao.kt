package app.dao

import app.data.model.ContactListsData
import app.data.model.ContactListsDetails

/**
 * The contact lists (table contact_lists_2) of a status; each row names the message sent to that contact.
 */
interface ContactListDao {
    /** Deletes the rows with these _id values. */
    suspend fun deleteByIds(ids: List<Int>)

    suspend fun existsByLookup(lookup: String, statusId: Int, type: Int): Boolean

    suspend fun getByStatusAndType(statusId: Int, type: Int): MutableList<ContactListsDetails>

    suspend fun insert(contactListsData: ContactListsData): Long
}
