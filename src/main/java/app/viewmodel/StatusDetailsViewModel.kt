/*
 * Drives status editing: writes to statuses, profiles and messages run as coroutines in
 * viewModelScope, and results the UI must react to go out through one shared LiveData as
 * StatusDetailsItemData, holding an ItemAction and a status id. Creating a status needs a fixed
 * order: a placeholder message is inserted first because addStatus takes that message's id, then
 * the message is updated with the new status id. Read-only queries are returned directly or
 * adapted from repository Flows.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.data.model.AutoResponderConfig
import app.data.model.MessageData
import app.data.model.Status
import app.repository.MessageRepository
import app.repository.ProfilesRepository
import app.repository.StatusesRepository
import logging.Logger
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StatusDetailsViewModel(
    private val profilesRepository: ProfilesRepository,
    private val statusesRepository: StatusesRepository,
    private val messageRepository: MessageRepository
) : ViewModel() {

    /**
     * Single channel for every posted result; postValue works from background coroutines, and if
     * several values are posted before the main thread runs, observers see only the latest.
     */
    private var statusLiveData = MutableLiveData<StatusDetailsItemData>()

    fun createNewStatus(statusName: String, key: Int) =
        viewModelScope.launch {
            Logger.log("StatusDetailsViewModel", "createNewStatus $statusName")
            // Placeholder with a null id so saveMessage assigns one; its statusId is filled in
            // below once the status row exists.
            val message = MessageData(null, 1, "", -1)
            val insertedMessageId = messageRepository.saveMessage(message)
            Logger.log("StatusDetailsViewModel", "insertedMessageId $insertedMessageId")
            // The status stores the message id, and the returned id is reused for the message
            // update and the UI event.
            val insertedId =
                statusesRepository.addStatus(statusName, key, insertedMessageId.toInt())
            Logger.log("StatusDetailsViewModel", "insertedId $insertedId")
            // Set on the local object before copy() so the updated row carries both the new status
            // id and the inserted message id.
            message.statusId = insertedId
            // The saved row has the inserted id; the local copy's id is still null.
            messageRepository.updateMessage(message.copy(id = insertedMessageId.toInt()))
            Logger.log("StatusDetailsViewModel", "updateMessage $message")
            delay(100L)
            statusLiveData.postValue(StatusDetailsItemData(ItemAction.ADD_ITEM, insertedId))
            Logger.log("StatusDetailsViewModel", "createNewStatus $statusName id $insertedId")
        }

    /**
     * The two deletes run one after the other in a single coroutine; nothing is posted, so
     * observers get no event for a removal.
     */
    fun removeStatus(statusId: Int) = viewModelScope.launch {
        profilesRepository.deleteProfileData(statusId)
        statusesRepository.deleteStatus(statusId)
    }

    /**
     * Not launched in a coroutine: runs on the caller's thread and returns whatever hasStatusName
     * returns.
     */
    fun isStatusNameTaken(statusName: String) = statusesRepository.hasStatusName(statusName)

    fun getStatusLiveDataForUi(): LiveData<StatusDetailsItemData> = statusLiveData

    /**
     * The Flow is collected only while the LiveData has active observers; collection stops about
     * five seconds after the last one leaves.
     */
    fun getStatuses() = statusesRepository.statusesCountFlow().asLiveData()

    /**
     * Both checks finish before the decision, and an active profile outranks a default one: if
     * both are true, only HAS_ACTIVE is posted.
     */
    fun checkActiveOrDefaultProfiles(statusId: Int) =
        viewModelScope.launch {
            val hasActiveProfile = profilesRepository.hasSendingMessages(statusId)
            val hasDefaultProfile = profilesRepository.hasStatuses(statusId)
            Logger.log("StatusDetailsViewModel", "hasActiveOrDefaultProfilersByStatusId statusId:$statusId hasActiveProfile:$hasActiveProfile hasDefaultProfile:$hasDefaultProfile")
            if (hasActiveProfile) {
                statusLiveData.postValue(StatusDetailsItemData(ItemAction.HAS_ACTIVE, statusId))
            } else if (hasDefaultProfile) {
                statusLiveData.postValue(StatusDetailsItemData(ItemAction.HAS_DEFAULT, statusId))
            } else {
                statusLiveData.postValue(StatusDetailsItemData(ItemAction.NOT_HAS_ACTIVE, statusId))
            }
        }

    fun saveMessage(messageData: MessageData) = viewModelScope.launch {
        messageRepository.updateMessage(messageData)
    }

    /**
     * data is not read here and returns unchanged in the ITEM_SAVED event; the message is updated
     * only when messageData is non-null.
     */
    fun saveStatus(status: AutoResponderConfig, data: Any?) = viewModelScope.launch {
        statusesRepository.saveStatus(status.status)
        status.messageData?.let { messageRepository.updateMessage(it) }
        statusLiveData.postValue(StatusDetailsItemData(ItemAction.ITEM_SAVED, status.status.id, data))
    }

    /**
     * Unlike saveStatus, this leaves the message untouched and posts no event.
     */
    fun updateStatuses(statusesData: Status) = viewModelScope.launch {
        Logger.log("StatusDetailsViewModel", "updateStatusData statusesData:${statusesData.name}")
        statusesRepository.saveStatus(statusesData)
    }

    companion object {
        val FACTORY: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val application = (get(APPLICATION_KEY) as CallsAutoresponderApplication)
                val profilesRepository = application.profilesRepository
                val statusesRepository = application.statusesRepository
                val messageRepository = application.messageRepository
                StatusDetailsViewModel(profilesRepository, statusesRepository, messageRepository)
            }
        }
    }
}
