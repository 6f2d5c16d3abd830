/*
 * Keeps a list of contacts that carry a personalized message, writing changes through the app
 * database and reporting each added, removed or updated entry to observers as a PersonalizedItem
 * on one LiveData. Every public method runs in viewModelScope and emits one event per entry, with
 * a 100 ms pause between events. Adding skips any contact the DAO already reports as present, then
 * runs one contact DAO update for the whole batch. Deletion ends with a FINISH_DELETE event, so
 * observers know when the batch is over.
 */
package com.zalneren.callsautoresponder.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalneren.callsautoresponder.data.ContactData
import com.zalneren.callsautoresponder.db.AppDatabase
import dao.ContactDao
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PersonalizedListViewModel(application: Application) : AndroidViewModel(application) {

    // Get a reference to the database
   val dbHandler: AppDatabase

    private val itemsData = MutableLiveData<PersonalizedItem>()
    val items: LiveData<PersonalizedItem>
        get() = itemsData

    init {
        // The database singleton is fetched once here and used by every method except
        // initialization, which fetches its own copy.
        dbHandler = AppDatabase.getInstance(getApplication())
    }

    /**
     * Copies each entry's contactId in input order, so an empty input gives an empty list.
     */
    private fun extractIds(markForDeleteData: ArrayList<ContactData>): ArrayList<Long> {
        val items = ArrayList<Long>()
        for (data in markForDeleteData) {
            items.add(data.contactId);
        }
        return items
    }



    /**
     * All rows are deleted in one DAO call before any REMOVE_ITEM event is sent, so the events
     * describe rows that are already gone. The last event carries null data and id 0.
     */
    fun deleteItemsById(markForDeleteData: ArrayList<ContactData>) {
        viewModelScope.launch {
            val items = extractIds(markForDeleteData)
            dbHandler.contactDao.delete(items)
            for (data in markForDeleteData) {
                itemsData.value = PersonalizedItem(data, data.contactId, ItemState.REMOVE_ITEM)
                delay(100)
            }
            itemsData.value = PersonalizedItem(null, 0, ItemState.FINISH_DELETE)
        }
    }

    /**
     * This method launches no coroutine of its own, so callers invoke it inside their launch
     * blocks. If exists returns true, nothing is inserted and no ADD_ITEM event is sent, so
     * duplicate lookups are ignored.
     */
    private fun addPersonalizedItem(
        contactLookup: String, whiteListType: Int, contactDispName: String,
        personalizedMessage: String
    ) {
        if (!dbHandler.contactDao.exists(contactLookup, whiteListType, 2, false)) {

            val id =  dbHandler.contactDao.insert(
                whiteListType, 2, contactLookup,
                contactDispName, personalizedMessage
            )
            // The row id returned by insert becomes the new entry's contactId, so later edits and
            // deletes can match it.
            val data = ContactData( id, contactLookup, contactDispName)
            data.photoUri = personalizedMessage
            itemsData.value = PersonalizedItem(data, data.contactId, ItemState.ADD_ITEM)

        }
    }

    fun addGroupPersonalizedMessage(
        whiteListType: Int, groupId: Long,
        personalizedMessage: String
    ) {
        viewModelScope.launch {
            // In each row, index 0 is passed on as the lookup and index 1 as the display name.
            val contactsGroup: ArrayList<Array<String>> =
                ContactDao.getInstance(getApplication()).getContactsOfGroup(groupId, null)
            for (group in contactsGroup) {
                addPersonalizedItem(
                    group[0], whiteListType, group[1],
                    personalizedMessage
                )
                delay(100)
            }
            // This runs once after the loop, even when every contact was skipped or the group was
            // empty.
            dbHandler.contactDao.update(
                getApplication(),
                whiteListType,
                2
            )
        }
    }

    fun addPersonalizedMessage(
        whiteListType: Int, contactLookups: Array<String>, contactsDisplNames: Array<String>,
        personalizedMessage: String
    ) {
        viewModelScope.launch {
            // The lookups array sets the loop range, so contactsDisplNames must be at least as
            // long or indexing throws.
            for (i in contactLookups.indices) {
                addPersonalizedItem(
                    contactLookups[i], whiteListType, contactsDisplNames[i],
                    personalizedMessage
                )
                delay(100)
            }
            dbHandler.contactDao.update(
                getApplication(),
                whiteListType,
                2
            )
        }
    }

    /**
     * The update is keyed by data.contactType. The UPDATE_ITEM event reuses the entry's contactId
     * so observers can find the existing item.
     */
    fun editPersonalizedMessage(data:ContactData, message: String) {
        viewModelScope.launch {
            dbHandler.messageDao.update(
                data.contactType,
                 2, message
            )
            data.photoUri = message
            itemsData.value = PersonalizedItem(data, data.contactId,  ItemState.UPDATE_ITEM)
        }

    }

    fun initialization(whiteListType:Int?, contactGroup:Int?) {
        viewModelScope.launch {
            // This local variable hides the field of the same name.
            val dbHandler: AppDatabase = AppDatabase.getInstance(getApplication())

            // If either argument is null, the coroutine ends without emitting anything.
            if (whiteListType == null || contactGroup == null ) return@launch
            val contactsDataParcelable: ArrayList<ContactData> =
                dbHandler.getContactsDataByStatus(whiteListType, contactGroup)
            for (dataParcel in contactsDataParcelable) {
                itemsData.value = PersonalizedItem( dataParcel, dataParcel.contactId,ItemState.ADD_ITEM)
                delay(100)
            }
        }
    }
}
