/*
 * Runs repository updates for sending messages in viewModelScope and hands back the Job, so
 * callers can wait for or cancel them. It exposes no LiveData; results live only in the
 * repository.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import app.repository.SendingMessagesRepository
import logging.Logger
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SendingMessagesViewModel (
    private val sendingMessagesRepository: SendingMessagesRepository
) : ViewModel() {

    /**
     * Only logs and calls setSendTime with the same profile and run; the Job completes when that
     * call returns.
     */
    fun setNotFinishedSentMessagesToError(profileId: Int, runId: Int) : Job {
        return viewModelScope.launch {
            Logger.log("SendingMessagesViewModel", "setNotFinishedSentMessagesToError profileId $profileId runId $runId")
            sendingMessagesRepository.setSendTime(profileId, runId)
        }
    }

    /**
     * Deletes the sent reports of a profile, run by run (the reports list holds one entry per run).
     */
    fun deleteMessages(profileId: Int, type: Int): Job {
        return viewModelScope.launch {
            Logger.log("SendingMessagesViewModel", "deleteMessages profileId $profileId type $type")
            // type appears only in the log line. For pending rows with profile ids 1, 2, 1 and
            // profileId 1, updateSendingStatus runs twice, once per matching run.
            sendingMessagesRepository.getPendingMessages()
                .filter { it.getProfileId() == profileId }
                .forEach { sendingMessagesRepository.updateSendingStatus(it.getProfileId(), it.getRunId()) }
        }
    }

    companion object {
        val initializer: ViewModelProvider.Factory = InitializerViewModelFactoryBuilder().apply {
            addInitializer(SendingMessagesViewModel::class) {
                createViewModel(this)
            }
        }.build()
        /**
         * Throws ClassCastException if the application is not a CallsAutoresponderApplication.
         */
        private fun createViewModel(scope: CreationExtras): SendingMessagesViewModel {
            val app = scope.get(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY) as CallsAutoresponderApplication
            val repo = app.getSendingMessagesRepository()
            return SendingMessagesViewModel(repo)
        }
    }

}
