/*
 * Manages contact-list entries filtered by status id and list type, backed by ContactListDao and
 * ContactsHandler. On insert it first resolves the contact id from the entry's lookup string, so
 * stored rows carry the id the handler reports rather than one set by the caller. Reads and
 * existence checks go straight to the DAO.
 */
package app.repository

import app.contacts.ContactsHandler
import app.dao.ContactListDao
import app.data.model.ContactListsData
import app.data.model.ContactListsDetails
import logging.Logger

class ContactListsRepository(contactListsDao: ContactListDao, private val contactsHandler: ContactsHandler) {

    private val contactListsDao: ContactListDao = contactListsDao;

    suspend fun insertAll(list: List<Int>) {
        contactListsDao.deleteByIds(list);
    }

    suspend fun getContacts(statusId: Int, listType: Int) : MutableList<ContactListsDetails> {
        return contactListsDao.getByStatusAndType(statusId, listType);
    }

    /**
     * Mutates the passed object: any contactId already set is overwritten before the row is
     * written, and the DAO's Long row id is narrowed to Int.
     */
    suspend fun insertContact(contactListsData: ContactListsData) : Int {
        contactListsData.contactId = contactsHandler.getContactIdByLookup(contactListsData.lookup).toInt();
        Logger.debug(LOG,"insertContactToList "+contactListsData);
        return contactListsDao.insert(contactListsData).toInt();
    }

    suspend fun isContactExist(lookup: String, statusId: Int, listType: Int): Boolean {
        var isExist: Boolean = contactListsDao.existsByLookup(lookup, statusId, listType);
        Logger.debug(LOG,"isContactExist "+isExist+" for lookup "+lookup+" statusId "+statusId + " listType "+listType);
        return isExist;
    }

    companion object {
        const val LOG = "ContactListsRepository";
    }

}
