/*
 * Loads the SMS part tracker entries for one group and status, and deletes the ones the user
 * marks. Each change is published as a ReportItem on one LiveData, with events 100 ms apart inside
 * viewModelScope.
 */
package com.zalneren.callsautoresponder.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalneren.callsautoresponder.db.AppDatabase
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReportDetailListViewModel(application: Application) : AndroidViewModel(application) {

    // Get a reference to the database
    val dbHandler: AppDatabase

    private val itemsData = MutableLiveData<ReportItem>()
    val items: LiveData<ReportItem>
        get() = itemsData

    init {
        dbHandler = AppDatabase.getInstance(getApplication())
    }

    /**
     * Rows are deleted one at a time, and each REMOVE_ITEM event follows its own delete. HashSet
     * iteration order is unspecified, so removals arrive in no fixed order before the final
     * FINISH_DELETE with id 0.
     */
    fun deleteItemsById(markForDeleteIds: HashSet<Long>) {
        viewModelScope.launch {
            for (id in markForDeleteIds) {
                dbHandler.smsPartTracker.delete(id)
                itemsData.value = ReportItem(null, id, ItemState.REMOVE_ITEM)
                delay(100)
            }
            itemsData.value = ReportItem(null, 0, ItemState.FINISH_DELETE)
        }
    }

    fun initialization(groupId:Long?, statusId:Int?) {
        viewModelScope.launch {
            // If either argument is null, nothing is loaded or emitted.
            if (groupId == null || statusId == null) {
                return@launch
            }
            val entries = dbHandler.smsPartTracker.getEntries(groupId, statusId)
            for (entry in entries) {
                // The tracker entry's own id serves as the item id, and that id is what
                // deleteItemsById later receives.
                itemsData.value = ReportItem(entry, entry.id, ItemState.ADD_ITEM)
                delay(100)
            }
        }
    }
}
