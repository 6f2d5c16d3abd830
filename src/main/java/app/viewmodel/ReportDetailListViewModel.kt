/*
 * Feeds a report's detail list to the UI row by row through one LiveData stream. loadReportDetails
 * reads the rows of a profile and run and posts an ADD_ITEM event per row. deleteMarkedItems
 * deletes rows by id, posting REMOVE_ITEM per id and then FINISH_DELETE. Both run in
 * viewModelScope, and the getItems observer tells the events apart by itemState.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import app.repository.SendingMessagesRepository
import logging.Logger
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReportDetailListViewModel(
    private val sendingMessagesRepository: SendingMessagesRepository
) : ViewModel() {

    /**
     * postValue keeps only the newest value if several arrive before the main thread delivers one.
     */
    private val itemsLiveData = MutableLiveData<ItemDetailsDataEvent>()
    private var profileId: Int? = null
    private var runId: Int? = null

    companion object {
        val initializer: ViewModelProvider.Factory = InitializerViewModelFactoryBuilder().apply {
            addInitializer(ReportDetailListViewModel::class) {
                createViewModel(this)
            }
        }.build()
        private fun createViewModel(scope: CreationExtras): ReportDetailListViewModel {
            // Throws ClassCastException if the application is not a CallsAutoresponderApplication.
            val app = scope.get(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY) as CallsAutoresponderApplication
            val repo = app.getSendingMessagesRepository()
            return ReportDetailListViewModel(repo)
        }
    }

    fun deleteMarkedItems(markForDeleteIds: HashSet<Int>) {
        viewModelScope.async {
            markForDeleteIds.forEach { id ->
                sendingMessagesRepository.deleteSendingMessages(id)
                itemsLiveData.postValue(
                    ItemDetailsDataEvent(
                        sentDataItem = null,
                        dataId = id,
                        itemState = ItemEvent.REMOVE_ITEM
                    )
                )
                // Spaces the posts so each removal can reach the observer before the next
                // postValue overwrites it.
                delay(100)
            }
            // dataId 0 here marks the end of the batch, not a row; an empty set yields only this
            // event.
            itemsLiveData.postValue(ItemDetailsDataEvent(
                sentDataItem = null,
                dataId = 0,
                itemState = ItemEvent.FINISH_DELETE
            ))
        }
    }

    fun getItems(): LiveData<ItemDetailsDataEvent> {
        return itemsLiveData
    }

    fun loadReportDetails(profileId: Int?, runId: Int?) {
        this.profileId = profileId
        this.runId = runId
        viewModelScope.launch {
            // With either id null, nothing is read and no event is posted.
            profileId?.let {
                runId?.let {
                    val dataList = sendingMessagesRepository.getReportsByRunId(profileId, runId)
                    Logger.log("ReportDetailListViewModel", "initialization dataList size=${dataList.size}")
                    // Rows with a null row id are skipped: three rows, one lacking an id, give two
                    // ADD_ITEM events about 100 ms apart.
                    dataList.forEach { smdItem ->
                        smdItem.getRowId()?.let { rowId ->
                            itemsLiveData.postValue(
                                ItemDetailsDataEvent(
                                    sentDataItem = smdItem,
                                    dataId = rowId,
                                    itemState = ItemEvent.ADD_ITEM
                                )
                            )
                            delay(100)
                        }
                    }
                }
            }
        }
    }

}
