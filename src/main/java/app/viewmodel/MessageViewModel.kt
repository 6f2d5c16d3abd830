/*
 * Exposes a single-message lookup to the UI by passing calls to MessageRepository, which the
 * companion factory takes from the application object.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.data.model.MessageData
import app.repository.MessageRepository
import com.zalneren.callsautoresponder.CallsAutoresponderApplication

class MessageViewModel(private val messageRepository: MessageRepository) : ViewModel() {

    /**
     * Runs on the caller's thread and returns the repository's nullable result unchanged.
     */
    fun getMessage(id: Int): MessageData? {
        return messageRepository.getMessage(id)
    }

    companion object {
        val FACTORY: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The cast expects CallsAutoresponderApplication; any other Application type
                // throws ClassCastException when the ViewModel is created.
                val application = (get(APPLICATION_KEY) as CallsAutoresponderApplication)
                val messageRepository = application.messageRepository
                MessageViewModel(messageRepository)
            }
        }
    }
}
