/*
 * Gives the UI read-only access to statuses through two lookups that return repository results
 * directly and one Flow exposed as LiveData. The companion factory takes StatusesRepository from
 * CallsAutoresponderApplication.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.repository.StatusesRepository
import com.zalneren.callsautoresponder.CallsAutoresponderApplication

class StatusesViewModel(private val statusesRepository: StatusesRepository) : ViewModel() {

    /**
     * Runs on the caller's thread and returns the repository's default status as it is.
     */
    fun getStatusesData() = statusesRepository.getDefaultStatus()

    fun getStatusesDataById(id: Int) = statusesRepository.getStatusById(id)

    /**
     * Each call builds a new LiveData, so repeated calls start separate collections of the same
     * Flow.
     */
    fun getStatusesLiveData() = statusesRepository.statusesFlow().asLiveData()

    companion object {
        val FACTORY: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val application = (get(APPLICATION_KEY) as CallsAutoresponderApplication)
                val statusesRepository = application.statusesRepository
                StatusesViewModel(statusesRepository)
            }
        }
    }
}
