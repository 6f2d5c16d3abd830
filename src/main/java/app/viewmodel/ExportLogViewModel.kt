/*
 * Exports sending reports to a document the user picked, as comma-separated text. The two public
 * suspend functions switch to the IO dispatcher and call a private exporter. The exporter opens
 * the URI for writing, writes a localized header, then reads rows from the repository and writes
 * one formatted line per row. Observers follow progress through one LiveData of
 * ExportLogDataEvent: START, then PROGRESS with a percentage, then FINISH, or ERROR with the
 * exception message. The row writers share one SimpleDateFormat and the csvField helper, which
 * quotes text that contains separators, quotes or line breaks.
 */
package app.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.screen.ReportsDetailList
import com.zalneren.keywordmarketingautoresponder.R
import app.ui.Constants
import app.ui.UiUtils
import app.contacts.ContactsHandler
import app.data.model.SendingMessagesCounts
import app.data.model.SendingMessagesData
import app.repository.SendingMessagesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import logging.Logger

class ExportLogViewModel : AndroidViewModel {
    private val app: Application
    private val repository: SendingMessagesRepository
    /**
     * Starts at NONE, so observers have a value before any export runs. It is written only through
     * postValue, because the exporters run off the main thread, and outside code can read it only
     * through state.
     */
    private val STATE: MutableLiveData<ExportLogDataEvent> = MutableLiveData(ExportLogDataEvent(SyncState.NONE, null, null))

    constructor(
        application: Application,
        sendingMessagesRepository: SendingMessagesRepository,
    ) : super(application) {
        this.app = application
        this.repository = sendingMessagesRepository
    }

    val state: LiveData<ExportLogDataEvent>
        get() = STATE

    companion object {
        private const val TAG = "ExportLogViewModel"

        private val dateFormat: SimpleDateFormat =
            SimpleDateFormat("HH:mm dd MMM yy")

        /**
         * The factory ignores the key and the SavedStateHandle. Every create call builds a new
         * view model backed by the application's repository. The unchecked cast assumes the caller
         * asks for ExportLogViewModel.
         */
        fun createFactory(application: CallsAutoresponderApplication): AbstractSavedStateViewModelFactory {
            return object : AbstractSavedStateViewModelFactory() {
                override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle,
                ): T = ExportLogViewModel(application, application.getSendingMessagesRepository()) as T
            }
        }
    }

    /**
     * Writes six localized titles in the same order that writeSentLogRow fills its fields: date,
     * contact, phone, keyword, send type and status.
     */
    private fun writeSentLogHeader(context: Context, builder: StringBuilder) {
        val resources = context.resources
        builder.apply {
            append(resources.getString(R.string.title_date))
            append(",")
            append(resources.getString(R.string.title_contact))
            append(",")
            append(resources.getString(R.string.title_phone))
            append(",")
            append(resources.getString(R.string.title_keyword))
            append(",")
            append(resources.getString(R.string.title_send_type))
            append(",")
            append(resources.getString(R.string.title_status))
            append(Constants.LINE_SEPARATOR)
        }
    }

    /**
     * Writes nineteen titles: status, two dates and sixteen per-app counts. A comma comes before
     * the line separator here, and writeGeneralLogRow also ends each line with a comma, so the
     * header and rows have the same number of fields.
     */
    private fun writeGeneralLogHeader(context: Context, builder: StringBuilder) {
        val resources = context.resources
        builder.apply {
            append(resources.getString(R.string.title_details_log_status))
            append(",")
            append(resources.getString(R.string.title_start_date))
            append(",")
            append(resources.getString(R.string.title_end_date))
            append(",")
            append(resources.getString(R.string.title_sms_sent))
            append(",")
            append(resources.getString(R.string.title_whatsapp_sent))
            append(",")
            append(resources.getString(R.string.title_whatsapp_business_sent))
            append(",")
            append(resources.getString(R.string.title_facebook_sent))
            append(",")
            append(resources.getString(R.string.title_google_voice_sent))
            append(",")
            append(resources.getString(R.string.title_hangouts_sent))
            append(",")
            append(resources.getString(R.string.title_instagram_sent))
            append(",")
            append(resources.getString(R.string.title_telegram_sent))
            append(",")
            append(resources.getString(R.string.title_linkedin_sent))
            append(",")
            append(resources.getString(R.string.title_viber_sent))
            append(",")
            append(resources.getString(R.string.title_skype_sent))
            append(",")
            append(resources.getString(R.string.title_line_sent))
            append(",")
            append(resources.getString(R.string.title_kakao_talk_sent))
            append(",")
            append(resources.getString(R.string.title_signal_sent))
            append(",")
            append(resources.getString(R.string.title_discord_sent))
            append(",")
            append(resources.getString(R.string.title_ms_teams_sent))
            append(",")
            append(Constants.LINE_SEPARATOR)
        }
    }

    /**
     * Writes one line per report of the given profile and run, plus the header. Every outcome,
     * including a failure, is reported through STATE and not thrown to the caller.
     */
    private suspend fun exportDetailsLog(fileName: String, profileId: Int, runId: Int) {
        var pfd: ParcelFileDescriptor? = null
        var logFileStream: FileOutputStream? = null
        try {
            val builder = StringBuilder()
            STATE.postValue(ExportLogDataEvent(SyncState.START))
            // If the resolver returns null, the FileOutputStream constructor receives a null
            // descriptor and throws. The catch below turns that into an ERROR event.
            pfd = app.contentResolver.openFileDescriptor(
                Uri.parse(fileName), "w"
            )
            logFileStream = FileOutputStream(pfd?.fileDescriptor)

            // The header goes to the stream before the repository query. A failure during the
            // query therefore leaves a file that holds only the header.
            writeSentLogHeader(app, builder)
            logFileStream.write(builder.toString().toByteArray())
            builder.delete(0, builder.length)

            // Progress starts at 1, so observers see a non-zero value while the repository is
            // still being queried.
            var progress = 1
            var count = 0
            STATE.postValue(ExportLogDataEvent(SyncState.PROGRESS, progress))
            // postValue delivers only the latest pending value to the main thread. The pause lets
            // START and the first progress value reach observers before later updates replace
            // them. If the coroutine is cancelled here, the CancellationException is caught below
            // and reported as ERROR.
            delay(200)

            val sendingMessagesArr: List<SendingMessagesData> =
                repository.getReportsByRunId(
                    profileId,
                    runId
                )

            Logger.debug(TAG, "exportDetailsLog to $fileName sendingMessagesArr ${sendingMessagesArr.size}")
            // Each row is formatted into the builder, written, and then the builder is cleared.
            // Only one formatted row is held in memory at a time.
            for (sendingMessage: SendingMessagesData in sendingMessagesArr) {
                count++
                Logger.debug(TAG, "export next $sendingMessage")
                writeSentLogRow(getApplication<Application>(), sendingMessage, builder)

                logFileStream?.write(builder.toString().toByteArray())
                builder.delete(0, builder.length)
                // Integer percentage. With 3 rows it goes 33, 66, 100. An empty list skips the
                // loop, so there is no division by zero and FINISH follows directly.
                progress = count * 100 / sendingMessagesArr.size
                STATE.postValue(ExportLogDataEvent(SyncState.PROGRESS, progress))
            }
            Logger.info(TAG, "exportDetailsSentLogs finished")
            STATE.postValue(ExportLogDataEvent(SyncState.FINISH))
        } catch (e: Exception) {
            // The posted message can be null when the exception has no message.
            Logger.error(TAG, "exportDetailsLog write log exception=${e.message}", e)
            STATE.postValue(ExportLogDataEvent(SyncState.ERROR, null, e.message))
        } finally {
            // closing errors are ignored
            runCatching {
                logFileStream?.close()
                pfd?.close()
            }
            Logger.debug(TAG, "stop export")
        }
    }

    /**
     * Follows the same flow as exportDetailsLog: open, header, fetch, write rows one at a time,
     * then FINISH or ERROR. Here each row holds per-profile counts from getPendingMessages, and no
     * contact lookup is needed.
     */
    private suspend fun exportGeneralLog(fileName: String) {
        Logger.debug(TAG, "exportGeneralLogProcess fileName:$fileName")
        var pfd: ParcelFileDescriptor? = null
        var logFileStream: FileOutputStream? = null
        try {
            val builder = StringBuilder()
            STATE.postValue(ExportLogDataEvent(SyncState.START))

            pfd = app.contentResolver.openFileDescriptor(
                Uri.parse(fileName),
                "w"
            )
            logFileStream = FileOutputStream(pfd?.fileDescriptor)

            writeGeneralLogHeader(app, builder)
            logFileStream.write(builder.toString().toByteArray())
            builder.delete(0, builder.length)

            var progress = 1
            var count = 0
            STATE.postValue(ExportLogDataEvent(SyncState.PROGRESS, progress))
            delay(200)

            val sendingMessagesArr: List<SendingMessagesCounts> =
                repository.getPendingMessages()

            Logger.debug(TAG, "exportGeneralLogs to $fileName sendingMessagesArr ${sendingMessagesArr.size}")
            for (sendingMessage: SendingMessagesCounts in sendingMessagesArr) {
                count++
                Logger.debug(TAG, "export next $sendingMessage")
                writeGeneralLogRow(sendingMessage, builder)

                logFileStream?.write(builder.toString().toByteArray())
                builder.delete(0, builder.length)
                progress = count * 100 / sendingMessagesArr.size
                STATE.postValue(ExportLogDataEvent(SyncState.PROGRESS, progress))
            }
            Logger.info(TAG, "exportSentLogs finished")
            STATE.postValue(ExportLogDataEvent(SyncState.FINISH))
        } catch (e: Exception) {
            Logger.error(TAG, "exportSentLogs write log exception=${e.message}", e)
            STATE.postValue(ExportLogDataEvent(SyncState.ERROR, null, e.message))
        } finally {
            // closing errors are ignored
            runCatching {
                logFileStream?.close()
                pfd?.close()
            }
            Logger.debug(TAG, "stop export")
        }
    }

    /**
     * Fields are appended in header order. The contact name and keywords pass through csvField,
     * and the other fields are appended as they are.
     */
    private fun writeSentLogRow(
        context: Context, sendingMessage: SendingMessagesData, builder: StringBuilder,
    ) {
        val sendingTime = sendingMessage.getSendingTime()
        val phoneNumber = sendingMessage.getPhoneNumber()
        val status = sendingMessage.getStatus()
        val keywords = sendingMessage.getKeywords()
        var displayName = sendingMessage.getDisplayName()
        val sendType = sendingMessage.getSendType()

        // When the report has no stored name, the contacts are searched by phone number. If
        // nothing is found, the name stays empty.
        if (TextUtils.isEmpty(displayName)) {
            ContactsHandler.getContactDisplayNameByPhoneNumber(
                context, phoneNumber
            )?.let {
                displayName = it
            }
        }

        builder.apply {
            append(dateFormat.format(sendingTime))//date
            append(",")

            // An empty name leaves an empty cell. The comma is still appended so the later columns
            // keep their positions.
            if (!TextUtils.isEmpty(displayName)) {//contact
                append(csvField(displayName))
            }
            append(",")

            append(phoneNumber)//phone number
            append(",")

            append(csvField(keywords))//keywords
            append(",")

            // ReportsDetailList maps the send type to a string resource, which is resolved in the
            // context's locale.
            append(context.getString(ReportsDetailList.getTypeLabelRes(sendType)))//send type
            append(",")

            append(UiUtils.getSentStatusText(context, status))//status
            append(Constants.LINE_SEPARATOR)
        }
    }

    /**
     * Wraps the text in double quotes and doubles any inner quotes whenever it contains a comma,
     * quote, CR or LF. For example, a "b",c becomes "a ""b"",c" in quotes. A null value becomes
     * the text null through toString.
     */
    private fun csvField(value: Any?): String {
        val text = value.toString()
        return if (text.contains(',') || text.contains('"') || text.contains('\n') || text.contains('\r')) {
            "\"" + text.replace("\"", "\"\"") + "\""
        } else {
            text
        }
    }

    private fun writeGeneralLogRow(
        sendingMessage: SendingMessagesCounts, builder: StringBuilder,
    ) {
        builder.apply {
            // The profile name goes through csvField, so a comma in the name does not shift the
            // count columns.
            append(csvField(sendingMessage.getProfileName()))//status
            append(",")

            // The start and end values are turned into Date objects and formatted with the shared
            // pattern in the device's default locale and time zone.
            append(dateFormat.format(Date(sendingMessage.getStartSendingTime())))//start date
            append(",")

            append(dateFormat.format(Date(sendingMessage.getEndSendingTime())))//end date
            append(",")

            // Counts are appended unquoted because they are numbers and cannot contain separators.
            append(sendingMessage.getSmsCount())//counts
            append(",")
            append(sendingMessage.getWhatsCount())//counts
            append(",")
            append(sendingMessage.getWhatsBusinessCount())//counts
            append(",")
            append(sendingMessage.getFacebookCount())//counts
            append(",")
            append(sendingMessage.getGoogleVoiceCount())//counts
            append(",")
            append(sendingMessage.getHangoutsCount())//counts
            append(",")
            append(sendingMessage.getInstagramCount())//counts
            append(",")
            append(sendingMessage.getTelegramCount())//counts
            append(",")
            append(sendingMessage.getLinkedInCount())//counts
            append(",")
            append(sendingMessage.getViberCount())//counts
            append(",")
            append(sendingMessage.getSkypeCount())//counts
            append(",")
            append(sendingMessage.getLineCount())//counts
            append(",")
            append(sendingMessage.getKakaoTalkCount())//counts
            append(",")
            append(sendingMessage.getSignalCount())//counts
            append(",")
            append(sendingMessage.getDiscordCount())//counts
            append(",")
            append(sendingMessage.getMsTeamsCount())//counts
            append(",")
            append(Constants.LINE_SEPARATOR)
        }
    }

    /**
     * Returns only after the export has finished on the IO dispatcher. Any error shows up as an
     * ERROR event on state and is not thrown from this call.
     */
    suspend fun exportDetailLogs(fileName: String, profileId: Int, runId: Int) {
        withContext(Dispatchers.IO) {
            Logger.debug(
                TAG,
                "exportDetailLogs fileName:${fileName} profileId:${profileId} runId:${runId}"
            )
            exportDetailsLog(fileName, profileId, runId)
        }
    }

    /**
     * Works like exportDetailLogs but needs no profile or run, because it exports the count rows
     * that getPendingMessages returns.
     */
    suspend fun exportGeneralLogs(fileName: String) {
        withContext(Dispatchers.IO) {
            Logger.debug(TAG, "exportGeneralLogs fileName:${fileName}")
            exportGeneralLog(fileName)
        }
    }
}
