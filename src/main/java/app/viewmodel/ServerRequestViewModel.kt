/*
 * Uploads stored log rows and single messages to a server through HttpClient, and reports
 * log-upload progress as LiveData. exportLogs walks a cursor from LogsRepository on the IO
 * dispatcher and sends each row in turn through sendLog. Along the way it posts START, PROGRESS,
 * then FINISH or ERROR to _progress, which is exposed read-only as progress. sendMessageToServer
 * fires one post in viewModelScope and returns no result. Instances come from Factory, which
 * supplies the application's logsRepository.
 */
package app.viewmodel

import android.app.Application
import android.database.Cursor
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.HttpClient
import app.repository.LogsRepository
import logging.Logger
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ServerRequestViewModel(
    application: Application,
    private val logsRepository: LogsRepository
) : AndroidViewModel(application) {
    private val httpClient: HttpClient = HttpClient.create(application)

    val progress: LiveData<UploadLogDataEvent>
        get() = _progress

    /**
     * Starts as NONE so observers see a defined state before any export runs.
     */
    private val _progress = MutableLiveData(UploadLogDataEvent(TaskState.NONE))

    companion object Factory {
        fun create(application: CallsAutoresponderApplication): AbstractSavedStateViewModelFactory {
            return ApplicationViewModelFactory(application)
        }

    }

    /**
     * Ignores key, modelClass and handle; every request builds a ServerRequestViewModel.
     */
    private class ApplicationViewModelFactory(private val application: CallsAutoresponderApplication) :
        AbstractSavedStateViewModelFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            return ServerRequestViewModel(
                application,
                application.logsRepository
            ) as T
        }
    }

    suspend fun exportLogs(deviceID: String) {
        withContext(Dispatchers.IO) {
            // Uses postValue rather than setValue because this block runs off the main thread.
            _progress.postValue(UploadLogDataEvent(TaskState.START))
            var cursor: Cursor? = null
            delay(1000)
            try {
                cursor = logsRepository.getAllLogs()
                var item = 0
                // A null or empty cursor gives max 0; the loop body then never runs, so the
                // division below never divides by 0.
                val max = cursor?.count ?: 0
                while (cursor!=null && cursor.moveToNext()) {
                    val log = cursor.getString(1)
                    // Any exception from sendLog skips the remaining rows and ends in ERROR.
                    sendLog(deviceID, log)
                    // Progress is reported every fifth row
                    if (item++ % 5 == 0) {
                        // The test reads item before the increment, so rows 0, 5, 10 and 15
                        // report; with max 20 that posts 5, 30, 55 and 80 percent by integer
                        // division, and FINISH follows without a 100 report.
                        _progress.postValue(UploadLogDataEvent(TaskState.PROGRESS, item * 100 / max))
                    }
                }
                _progress.postValue(UploadLogDataEvent(TaskState.FINISH))
            } catch (e: Exception) {
                Logger.e("ServerRequestViewModel", "Exception ${e.message}", e)
                _progress.postValue(UploadLogDataEvent(TaskState.ERROR))
            } finally {
                // Runs after both success and failure.
                cursor?.close()
            }
        }
    }

    fun sendMessageToServer(type: String, text: String) {
        Logger.d("ServerRequestViewModel", "sendMessageToServer type:$type text:$text")
        // The launched coroutine belongs to viewModelScope and is cancelled when the ViewModel is
        // cleared; the caller gets nothing back.
        viewModelScope.launch {
            val map = HashMap<String, String>(3).apply {
                put("type", type)
                put("deviceInfo", CallsAutoresponderApplication.getDeviceInfo(getApplication()))
                put("text", text)
            }
            val url = "https://upload.example/report.php"
            httpClient.post(url, map)
        }
    }

    private fun sendLog(deviceID: String, log: String) {
        val map = HashMap<String, String>(3).apply {
            put("deviceID", deviceID)
            put("log", log)
        }
        val url = "https://upload.example/log2.php"
        httpClient.post(url, map)
    }
}
