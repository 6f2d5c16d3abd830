/*
 * Streams the pending-message summaries to the report list as a sequence of LiveData events.
 * loadReportList turns each summary from getPendingMessages into an ADD_ITEM event keyed by its
 * id. deleteMarkedItems calls updateSendingStatus for each marked profile and run instead of
 * deleting rows. It posts REMOVE_ITEM per item and then FINISH_DELETE.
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReportListViewModel(
    private val sendingMessagesRepository: SendingMessagesRepository
) : ViewModel() {

    /**
     * One stream carries add, remove and finish events; posts are spaced because postValue
     * delivers only the latest pending value.
     */
    private val itemsLiveData = MutableLiveData<ItemDataEvent>()

    companion object {
        val initializer: ViewModelProvider.Factory = InitializerViewModelFactoryBuilder().apply {
            addInitializer(ReportListViewModel::class) {
                createViewModel(this)
            }
        }.build()
        private fun createViewModel(scope: CreationExtras): ReportListViewModel {
            val app = scope.get(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY) as CallsAutoresponderApplication
            val repo = app.getSendingMessagesRepository()
            return ReportListViewModel(repo)
        }
    }

    /**
     * Each ItemDeleteInfo supplies the repository keys (profileId, runId) and the list id (dataId)
     * sent to the observer.
     */
    fun deleteMarkedItems(markForDeleteIds: HashSet<ItemDeleteInfo>) {
        viewModelScope.launch {
            markForDeleteIds.forEach { itemDeleteInfo ->

                sendingMessagesRepository.updateSendingStatus(
                    itemDeleteInfo.profileId,
                    itemDeleteInfo.runId
                )

                itemsLiveData.postValue(
                    ItemDataEvent(
                        sentCountItem = null,
                        dataId = itemDeleteInfo.dataId,
                        itemState = ItemEvent.REMOVE_ITEM
                    )
                )
                // At 150 ms per item, deleting four items takes about 600 ms before FINISH_DELETE
                // is posted.
                delay(150)
            }
            // dataId 0 is a batch-end marker; an empty set posts only this event.
            itemsLiveData.postValue(ItemDataEvent(
                sentCountItem = null,
                dataId = 0,
                itemState = ItemEvent.FINISH_DELETE
            ))
        }
    }

    fun getItems(): LiveData<ItemDataEvent> {
        return itemsLiveData
    }

    fun loadReportList() {
        viewModelScope.launch {
            // An empty result posts nothing, and no finish event follows a load.
            val sendingMessagesArr = sendingMessagesRepository.getPendingMessages()
            Logger.log(
                "ReportListViewModel",
                "initialization sendingMessagesArr ${sendingMessagesArr.size}"
            )
            sendingMessagesArr.forEach { sendingMessagesCounts ->
                itemsLiveData.postValue(
                    ItemDataEvent(
                        sentCountItem = sendingMessagesCounts,
                        dataId = sendingMessagesCounts.getId(),
                        itemState = ItemEvent.ADD_ITEM
                    )
                )
                delay(150)
            }
        }
    }

}
