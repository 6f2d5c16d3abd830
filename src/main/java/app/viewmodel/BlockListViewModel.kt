/*
 * Keeps the block list for one status id. It loads the list from the repository when created, then
 * turns typed numbers, picked contacts, imported rows, ranges and deletions into repository calls.
 * Each change updates the in-memory itemList, which is read through items, and posts a
 * BlockItemDataEvent on events so an observer can add or remove rows. All work runs in
 * viewModelScope coroutines. Bulk operations wait 150 ms between items, because LiveData's
 * postValue can merge values posted back to back into the last one. Instances come from
 * Factory.create, which reads status_id from the arguments.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import animation.PhoneNumberUtils
import app.contacts.ContactsHandler
import app.data.model.BlockListData
import logging.Logger
import app.repository.BlockListRepository
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BlockListViewModel(application: Application, private val blockListRepository: BlockListRepository, statusId: Int?) :
    AndroidViewModel(application) {
    /**
     * Written only through postValue, so any coroutine context can publish; observers see it
     * read-only as events.
     */
    private val eventsMutable = MutableLiveData<BlockItemDataEvent>()
    /**
     * The items getter returns this same list rather than a copy, so callers see later additions
     * and removals.
     */
    private val itemList = ArrayList<BlockListData>()

    val items: List<BlockListData>
        get() = itemList

    val events: LiveData<BlockItemDataEvent>
        get() = eventsMutable

    /**
     * Removes every entry carrying this id, not just the first. Removing through the iterator
     * avoids the ConcurrentModificationException that removing inside a for-each loop would throw.
     */
    private fun removeItemsById(id: Int) {
        val iterator = itemList.iterator()
        while (iterator.hasNext()) {
            val tempId = iterator.next().id
            if (tempId != null && tempId == id)
                iterator.remove()
        }
    }

    /**
     * Rows with a null id were never stored, so they are left out and deleteItems neither removes
     * them nor posts events for them.
     */
    private fun extractIds(listForDelete: ArrayList<BlockListData>): ArrayList<Int> {
        val result = ArrayList<Int>()
        for (i in listForDelete.indices) {
            val id = listForDelete[i].id
            if (id != null) {
                result.add(id)
            }
        }
        return result
    }

    /**
     * A null statusId loads nothing and only logs a null size.
     */
    private fun initialize(statusId: Int?) {
        viewModelScope.launch {
            val blockListDataArr = if (statusId != null) {
                blockListRepository.getBlockList(statusId)
            } else {
                null
            }
            Logger.d("BlockListViewModel", "initialization blockListDataArr size ${blockListDataArr?.size}")
            if (blockListDataArr == null) {
                return@launch
            }
            // Rows without an id still go into itemList but post no event and skip the delay. For
            // example, three stored rows give three ADD_ITEM events about 150 ms apart.
            for (blockListData in blockListDataArr) {
                val phone = blockListData.phone
                if (!phone.isNullOrEmpty()) {
                    resolveContactName(phone, blockListData)
                }

                itemList.add(blockListData)
                val id = blockListData.id
                if (id != null) {
                    eventsMutable.postValue(BlockItemDataEvent(blockListData, id, ItemEvent.ADD_ITEM))
                    delay(150L)
                }
            }
        }
    }

    /**
     * Returns without change when the number cannot be formatted, is empty, or is already blocked
     * for this status, so the same number is not inserted twice. The row stores the formatted
     * number, while the contact lookup uses the raw input.
     */
    private suspend fun addBlockedNumber(phone: String?, statusId: Int) {
        val intlPhone = PhoneNumberUtils.formatInternationalNumber(phone, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
        if (intlPhone == null) {
            return
        }
        if (phone.isNullOrEmpty()) return
        if (blockListRepository.isBlocked(statusId, intlPhone)) {
            return
        }
        val blockListData = BlockListData(null, statusId, intlPhone, null, null)
        val id = blockListRepository.insertBlock(blockListData)
        // The id from insertBlock is set before the event is posted, so the item and the event
        // carry the same id.
        blockListData.id = id
        resolveContactName(phone, blockListData)
        itemList.add(blockListData)
        eventsMutable.postValue(BlockItemDataEvent(blockListData, id, ItemEvent.ADD_ITEM))
    }

    /**
     * Leaves contactName as it was when no contact matches the number.
     */
    private fun resolveContactName(phone: String, data: BlockListData) {
        val contactName = ContactsHandler.getContactDisplayNameByPhoneNumber(getApplication(), phone)
        if (contactName != null) {
            data.contactName = contactName
        }
    }

    fun addNumber(statusId: Int, phone: String?) {
        viewModelScope.launch {
            addBlockedNumber(phone, statusId)
        }
    }

    /**
     * Each lookup key is resolved to one phone number, which then goes through the same checks as
     * a typed number.
     */
    fun addNumbers(statusId: Int, contactIds: Array<String>?) {
        if (contactIds.isNullOrEmpty()) return

        viewModelScope.launch {
            val contactsHandler = ContactsHandler.getInstance(getApplication())

            for (contactId in contactIds) {
                val phone = contactsHandler.getPhoneNumberByLookup(contactId)
                addBlockedNumber(phone, statusId)
                delay(150L)
            }
        }
    }

    /**
     * Only the element at index 3 of each array is read, as the phone number. Arrays whose element
     * there is empty are skipped without waiting.
     */
    fun importEntries(statusId: Int, arrPairs: ArrayList<Array<String>>?) {
        viewModelScope.launch {
            if (arrPairs == null) {
                return@launch
            }
            for (i in 0 until arrPairs.size) {
                val pair = arrPairs[i]

                if (TextUtils.isEmpty(pair[3])) {
                    continue
                }

                addBlockedNumber(pair[3], statusId)
                delay(150L)
            }
        }
    }

    fun addRange(statusId: Int, startRange: String, endRange: String) {
        viewModelScope.launch {
            val startRangeInt = PhoneNumberUtils.formatInternationalNumber(startRange, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
            val endRangeInt = PhoneNumberUtils.formatInternationalNumber(endRange, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)

            if (blockListRepository.removeBlock(statusId, startRangeInt, endRangeInt)) {
                return@launch
            }

            // A range row has no single phone number, only the formatted start and end.
            val blockListData = BlockListData(null, statusId, null,
                    startRangeInt, endRangeInt)
            val id = blockListRepository.insertBlock(blockListData)
            blockListData.id = id
            itemList.add(blockListData)
            eventsMutable.postValue(BlockItemDataEvent(blockListData, id, ItemEvent.ADD_ITEM))
        }
    }

    /**
     * Posts one REMOVE_ITEM event per id and then FINISH_DELETE with id 0, so an observer can tell
     * when the whole batch is done.
     */
    fun deleteItems(markForDeleteData: ArrayList<BlockListData>) {
        viewModelScope.launch {
            val ids = extractIds(markForDeleteData)
            blockListRepository.insertAll(ids)
            for (id in ids) {
                removeItemsById(id)
                eventsMutable.postValue(BlockItemDataEvent(null, id, ItemEvent.REMOVE_ITEM))
                delay(150L)
            }
            eventsMutable.postValue(BlockItemDataEvent(null, 0, ItemEvent.FINISH_DELETE))
        }
    }

    companion object Factory {
        fun create(application: CallsAutoresponderApplication, owner: SavedStateRegistryOwner, args: Bundle?): AbstractSavedStateViewModelFactory {
            return object : AbstractSavedStateViewModelFactory(owner, args) {
                override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                    // Bundle.getInt returns 0 for a missing key, and null args also give 0. So the
                    // model always gets a non-null statusId, and initialize always queries the
                    // repository.
                    val statusId = args?.getInt("status_id") ?: 0

                    // Returns a BlockListViewModel whatever modelClass was asked for.
                    @Suppress("UNCHECKED_CAST")
                    return BlockListViewModel(
                        application, application.getBlockListRepository(), statusId
                    ) as T
                }
            }
        }
    }

    /**
     * Runs after the property initializers above, so itemList and eventsMutable exist before
     * initialize starts the loading coroutine.
     */
    init {
        Logger.d("BlockListViewModel", "initialization statusId=$statusId")
        initialize(statusId)
    }
}
