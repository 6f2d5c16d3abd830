/*
 * Streams report entries to an observer as a sequence of LiveData events. initialization loads
 * each stored report by its id pair and posts it as an add event. deleteItemsById removes each
 * marked key from the database, posts a remove event for it, then posts a closing finish event.
 * Both run in viewModelScope.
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
import java.util.HashSet

class ReportListViewModel(application: Application) : AndroidViewModel(application) {

    val database = AppDatabase.getInstance(getApplication())

    /**
     * One event channel carries both loads and deletes, so observers apply each state to their own
     * list.
     */
    private val items = MutableLiveData<ReportItem>()

    fun deleteItemsById(markForDeleteIds : HashSet<ReportKey>) {

        viewModelScope.launch {
            markForDeleteIds.forEach { temp ->
                database.getSmsPartTracker().delete(temp.first, temp.second)
                // The row is deleted by the key's first and second parts, but observers are told
                // its id.
                items.postValue(ReportItem(data = null, id = temp.id, state = ItemState.REMOVE_ITEM))
                // Space out the updates so each one reaches the observer
                delay(100)
            }
            
            // Id 0 only marks the end of the batch, and it is posted even when the set is empty.
            items.postValue(ReportItem(data = null, id = 0, state = ItemState.FINISH_DELETE))
        }
    }

    fun getItems(): LiveData<ReportItem> {
        return items
    }

    fun initialization() {
        viewModelScope.launch {
            val instance = AppDatabase.getInstance(getApplication())
            for (temp in instance.getSmsPartTracker().getIds()) {
                val tempReport = instance.getSmsPartTracker()
                    .findReport(temp[0], temp[1])
                // A missing report is skipped without a post or delay.
                if (tempReport != null) {
                    items.postValue(ReportItem(data = tempReport, id = tempReport.id, state = ItemState.ADD_ITEM))
                    delay(100)
                }
            }
        }
    }
}
