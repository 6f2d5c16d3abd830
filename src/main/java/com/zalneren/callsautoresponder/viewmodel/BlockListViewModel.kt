/*
 * Holds the in-memory block list for one filter and keeps it in step with the database, publishing
 * each change as a BlockListEvent through stateLiveData. The constructor's filter seeds blockItems
 * from database.getBlockList on viewModelScope. The add, refresh and delete methods then write
 * through blockDao, patch blockItems and post ADD_ITEM, UPDATE_ITEM, REMOVE_ITEM or FINISH_DELETE.
 * Contact names are filled in from ContactDao by phone. Batch operations pause 100 ms between
 * posts so each event reaches observers on its own.
 */
package com.zalneren.callsautoresponder.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.data.BlockData
import com.zalneren.callsautoresponder.db.AppDatabase
import contacts.ContactDao
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BlockListViewModel(application: Application, filter: Int?) : AndroidViewModel(application) {

    private val _stateLiveData = MutableLiveData<BlockListEvent>()
    val stateLiveData: LiveData<BlockListEvent> = _stateLiveData

    /**
     * Changed from coroutines on viewModelScope and read through getBlockItems, which returns this
     * same list rather than a copy.
     */
    private val blockItems: MutableList<BlockData> = mutableListOf()
    private val database = AppDatabase.getInstance(getApplication())

    init {
        initialization(filter)
    }

    fun getDatabase(): AppDatabase = database

    fun getBlockItems(): List<BlockData> = blockItems

    private fun removeItemById(itemId: Long) {
        blockItems.removeAll { it.id == itemId }
    }

    private fun extractIds(markForDeleteData: ArrayList<BlockData>): ArrayList<Long> {
        val ids = ArrayList<Long>()
        markForDeleteData.forEach { ids.add(it.id) }
        return ids
    }

    private fun initialization(filter: Int?) {
        viewModelScope.launch {
            // A null filter, or a null list from the database, leaves blockItems empty and posts
            // no event.
            filter?.let {
                val list: ArrayList<BlockData>? = database.getBlockList(it)
                list?.forEach { nextItem ->
                    if (!nextItem.phone.isNullOrEmpty()) {
                        resolveContactName(nextItem.phone, nextItem)
                    }

                    blockItems.add(nextItem)
                }
            }
        }
    }

    private fun addSingleNumber(phone: String?, filter: Int) {
        // The database is checked and written with the formatted number, while the new item keeps
        // the phone as it was passed in.
        val formatted = CallsAutoresponderApplication.formatNumber(phone, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)

        // A number already stored under this filter is skipped silently, with no event posted.
        if (!phone.isNullOrEmpty() && !database.blockDao().exists(filter, formatted)) {
            val itemId = database.blockDao().insert(filter, formatted)

            val data = BlockData().apply {
                setId(itemId.toInt())
                this.phone = phone
                resolveContactName(phone, this)
            }

            blockItems.add(data)

            _stateLiveData.postValue(
                BlockListEvent(data, itemId, ItemState.ADD_ITEM)
            )
        }
    }

    private fun updateItem(data: BlockData) {
        for (i in blockItems.indices) {
            // Every entry with the matching id is replaced; an id not already in the list is not
            // added.
            if (blockItems[i].id == data.id) {
                blockItems[i] = data
            }
        }
    }

    private fun resolveContactName(phone: String?, data: BlockData) {
        ContactDao.findContactName(getApplication(), phone)?.let {
            data.contactName = it
        }
    }

    fun addRangeOfNumbers(filter: Int, startRange: String, endRange: String) {
        viewModelScope.launch {
            val formattedStart = CallsAutoresponderApplication.formatNumber(startRange, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
            val formattedEnd = CallsAutoresponderApplication.formatNumber(endRange, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)

            if (!database.blockDao().existsRange(filter, formattedStart, formattedEnd)) {
                val itemId = database.blockDao().insertRange(filter, formattedStart, formattedEnd)
                val data = BlockData().apply {
                    setId(itemId.toInt())
                    this.startRange = formattedStart
                    this.endRange = formattedEnd
                }

                blockItems.add(data)
                _stateLiveData.postValue(BlockListEvent(data, itemId, ItemState.ADD_ITEM))
            }
        }
    }

    fun addBlockNumber(setting: Int, number: String?) {
        viewModelScope.launch {
            addSingleNumber(number, setting)
        }
    }

    fun addBlockNumberByLookups(setting: Int, filter: Array<String>?) {
        if (filter.isNullOrEmpty()) return
        viewModelScope.launch {
            val contactDao = ContactDao.getInstance(getApplication())

            filter.forEach { item ->
                val phone = contactDao.lookupNumber(item)
                addSingleNumber(phone, setting)

                // postValue keeps only the latest pending value, so the pause lets observers
                // receive each ADD_ITEM before the next one replaces it.
                delay(100)
            }
        }
    }

    fun refresh(filter: Int?) {
        viewModelScope.launch {
            // A null filter or a null list ends the coroutine with no events.
            val list = filter?.let { database.getBlockList(it) } ?: return@launch

            list.forEach { data ->
                if (data != null) {
                    resolveContactName(data.phone, data)
                    updateItem(data)

                    // UPDATE_ITEM is posted for every non-null row, even when updateItem found no
                    // matching entry.
                    _stateLiveData.postValue(BlockListEvent(data, data.id, ItemState.UPDATE_ITEM))
                    delay(100)
                }
            }
        }
    }

    fun deleteItemsById(markForDeleteData: ArrayList<BlockData>) {
        viewModelScope.launch {
            val markForDeleteIds = extractIds(markForDeleteData)
            // Rows are deleted in the database first, then removed from blockItems one id at a
            // time.
            database.blockDao().deleteByIds(markForDeleteIds)

            markForDeleteIds.forEach { itemId ->
                removeItemById(itemId)

                _stateLiveData.postValue(BlockListEvent(null, itemId, ItemState.REMOVE_ITEM))
                delay(100)
            }

            // FINISH_DELETE carries no data and id 0, marking the end of the REMOVE_ITEM sequence.
            _stateLiveData.postValue(BlockListEvent(null, 0, ItemState.FINISH_DELETE))
        }
    }

    fun addBlockNumberOfGroup(setting: Int, filter: ArrayList<Array<String>>?) {
        viewModelScope.launch {
            filter?.let {
                it.forEach { item ->
                    if (!TextUtils.isEmpty(item[3])) {
                        addSingleNumber(item[3], setting)

                        delay(100)
                    }
                }
            }
        }
    }
}
