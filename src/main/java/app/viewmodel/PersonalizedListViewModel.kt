/*
 * Manages a personalized contact list for one status. Each public method launches a coroutine in
 * viewModelScope, calls ContactListsRepository and MessageRepository, and reports each affected
 * row as a PersonalizedItemDataEvent on one shared LiveData. Adding goes through
 * insertContactDataToList, which saves a message, inserts a contact row pointing at it and emits
 * ADD_ITEM. Deleting, editing and loading emit REMOVE_ITEM, UPDATE_ITEM and ADD_ITEM events, and
 * FINISH_DELETE closes a delete batch. Batch loops pause 150 ms between items, so events arrive
 * one at a time in list order.
 */
package app.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.contacts.ContactsHandler
import app.data.model.ContactListsData
import app.data.model.ContactListsDetails
import app.data.model.MessageData
import app.repository.ContactListsRepository
import app.repository.MessageRepository
import logging.Logger
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PersonalizedListViewModel(
    private val contactListsRepository: ContactListsRepository,
    private val messageRepository: MessageRepository
) : ViewModel() {

    /**
     * Holds only the latest event, so an observer that attaches late sees just the last change,
     * not the whole list.
     */
    private val items = MutableLiveData<PersonalizedItemDataEvent>()

    /**
     * Lookups and display names are paired by index, so contactsDisplNames must be at least as
     * long as contactLookups.
     */
    fun addPersonalizedMessage(statusId: Int, contactLookups: Array<String>, contactsDisplNames: Array<String>, personalizedMessage: String) {
        Logger.log(TAG, "addPersonalizedMessage statusId $statusId personalizedMessage $personalizedMessage contactLookups ${contactsDisplNames.size}")
        viewModelScope.launch {
            for (i in contactLookups.indices) {
                insertContactDataToList(
                    statusId = statusId,
                    nextLookup = contactLookups[i],
                    displName = contactsDisplNames[i],
                    personalizedMessage = personalizedMessage
                )
                // Inserts run one after another in this coroutine, so a lookup repeated within the
                // batch is caught by the existence check on its second pass.
                delay(150)
            }
        }
    }

    fun addPersonalizedMessageToGroup(context: Context, statusId: Int, groupId: Long, personalizedMessage: String) {
        Logger.log(TAG, "addPersonalizedMessage statusId $statusId groupId $groupId personalizedMessage $personalizedMessage")
        viewModelScope.launch {
            // Each returned entry is read as lookup at index 0 and display name at index 1.
            val contacts = ContactsHandler.getInstance(context).getContactsOfGroup(groupId, null) as ArrayList<Array<String>>
            contacts.forEach {
                insertContactDataToList(
                    statusId = statusId,
                    nextLookup = it[0],
                    displName = it[1],
                    personalizedMessage = personalizedMessage
                )
                delay(150)
            }
        }
    }

    fun deleteItemsById(markForDeleteData: ArrayList<ContactListsDetails>) {
        Logger.log(TAG, "deleteItemsById markForDeleteData ${markForDeleteData.size}")
        viewModelScope.launch {
            // Only rows with a non-null id reach the repository; for example, ids [3, null, 7]
            // become [3, 7]. The repository call finishes before any REMOVE_ITEM event is posted.
            contactListsRepository.insertAll(markForDeleteData.toIntegerIds())
            markForDeleteData.forEach {
                it.contactListData.id?.let { id ->
                    items.value = PersonalizedItemDataEvent(
                        personalizedContactDataItem = it,
                        dataId = id,
                        itemState = ItemEvent.REMOVE_ITEM
                    )
                    delay(150)
                }
            }
            // Sent once per call after all removals, with a null item and dataId 0, even when the
            // input list is empty.
            items.value = PersonalizedItemDataEvent(
                personalizedContactDataItem = null,
                dataId = 0,
                itemState = ItemEvent.FINISH_DELETE
            )
        }
    }

    fun editPersonalizedMessage(data: ContactListsDetails, message: String) {
        Logger.log(TAG, "editPersonalizedMessage data $data message $message")
        viewModelScope.launch {
            // Reuses the row's existing message id and status id, so the stored message is
            // overwritten rather than a new one created.
            val messageData = MessageData(
                id = data.contactListData.messageId,
                type = 1,
                message = message,
                statusId = data.contactListData.statusId
            )
            messageRepository.updateMessage(messageData)
            // Updates the caller's object in place, so the item sent in the event already carries
            // the new text.
            data.messageData = messageData
            data.contactListData.id?.let {
                items.value = PersonalizedItemDataEvent(
                    personalizedContactDataItem = data,
                    dataId = it,
                    itemState = ItemEvent.UPDATE_ITEM
                )
            }
        }
    }

    fun getItems(): LiveData<PersonalizedItemDataEvent> {
        return items
    }

    fun initialize(statusId: Int?, listType: Int?) {
        Logger.log(TAG, "initialization statusId $statusId listType $listType")
        viewModelScope.launch {
            // With either argument null, the coroutine ends without emitting anything.
            if (statusId == null || listType == null) return@launch
            val personalizedListDataArr = contactListsRepository.getContacts(statusId, listType)
            Logger.log(TAG, "personalizedListDataArr $personalizedListDataArr")
            for (personalizedListDataItem in personalizedListDataArr) {
                items.value = PersonalizedItemDataEvent(
                    personalizedContactDataItem = personalizedListDataItem,
                    dataId = personalizedListDataItem.contactListData.id ?: 0,
                    itemState = ItemEvent.ADD_ITEM
                )
                delay(150)
            }
        }
    }

    /**
     * Collects the non-null ids in their original order and drops rows whose id is null.
     */
    private fun ArrayList<ContactListsDetails>.toIntegerIds(): ArrayList<Int> {
        val integerIds = arrayListOf<Int>()
        this.forEach {
            it.contactListData.id?.let { id -> integerIds.add(id) }
        }
        return integerIds
    }

    private suspend fun insertContactDataToList(
        nextLookup: String, statusId: Int, displName: String, personalizedMessage: String
    ) {
        Logger.log(TAG, "insertContactDataToList nextLookup $nextLookup statusId $statusId displName $displName personalizedMessage $personalizedMessage")
        // An existing entry with the same lookup, list type 2 and status stops the insert, so
        // neither a message nor a contact row nor an event is produced.
        if (contactListsRepository.isContactExist(
                lookup = nextLookup,
                listType = 2,
                statusId = statusId
            )
        ) {
            return
        }
        val messageData = MessageData(
            id = null,
            type = 1,
            message = personalizedMessage,
            statusId = statusId
        )
        // The message is saved first because the contact row needs its generated id.
        val messageId = messageRepository.saveMessage(messageData)
        Logger.log(TAG, "insertContactDataToList messageId $messageId")

        val contactListsData = ContactListsData(
            id = null,
            statusId = statusId,
            type = 2,
            lookup = nextLookup,
            contactId = -1,
            displayName = displName,
            messageId = messageId.toInt()
        )
        val nextId = contactListsRepository.insertContact(contactListsData)
        Logger.log(TAG, "insertContactDataToList next_id $nextId")
        // The id returned by the insert is stored on the row before the row is wrapped for the
        // event.
        contactListsData.id = nextId

        // ADD_ITEM is posted only when that id is non-null.
        contactListsData.id?.let {
            val personalizedListDataItem =
                ContactListsDetails(contactListsData, messageData)
            items.value = PersonalizedItemDataEvent(
                personalizedContactDataItem = personalizedListDataItem,
                dataId = it,
                itemState = ItemEvent.ADD_ITEM
            )
        }
    }

    companion object {
        private const val TAG = "PersonalizedListViewModel"

        /**
         * The initializer casts the application to CallsAutoresponderApplication and takes both
         * repositories from it. Any other application class throws ClassCastException at creation.
         */
        val FACTORY = viewModelFactory {
            initializer {
                val application =
                    (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as CallsAutoresponderApplication)
                val contactListsRepository = application.getContactListsRepository()
                val messageRepository = application.getMessageRepository()
                PersonalizedListViewModel(contactListsRepository, messageRepository)
            }
        }
    }
}
