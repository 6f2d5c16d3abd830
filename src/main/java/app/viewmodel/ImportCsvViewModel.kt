/*
 * Imports reply statuses from a CSV file into the repositories and can create and start a profile
 * for each one, reporting the outcome through one LiveData of events. The public entry launches a
 * coroutine that stores the caller's conflict flags in fields, skips the heading record and passes
 * each row from a start index on to the per-row importer. That importer reads and consumes those
 * flags, writes the status and its message, then may check the paid keyword limit before
 * activating a profile. The first row that returns an error ends the run and reports that row's
 * index, so the caller can resume from that row with new flags. A run whose rows all return null
 * ends with a success event.
 */
package app.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import animation.CsvReader
import animation.ScheduleUtils
import app.billing.BillingRepository
import app.data.model.ProfilesData
import app.repository.MessageRepository
import app.repository.ProfilesRepository
import app.repository.StatusesRepository
import logging.Logger
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.NotificationHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.InputStream
import java.io.InputStreamReader

internal class ImportCsvViewModel(
    private val profilesRepository: ProfilesRepository,
    private val statusesRepository: StatusesRepository,
    private val messageRepository: MessageRepository,
    private val billingRepository: BillingRepository
) : ViewModel() {
    /**
     * Written from the import coroutine; getResultLiveData hands it out as the read-only LiveData
     * type for observers.
     */
    private var resultLiveData = MutableLiveData<ImportCsvViewItemDataEvent>()
    fun getResultLiveData(): LiveData<ImportCsvViewItemDataEvent> {
        return resultLiveData
    }

    /**
     * Run flags are copied from the caller when each import starts. mSkipNextRun and
     * mConflictAccepted are one-shot and are cleared by the first existing-status row that uses
     * them, while mOverrideAll and mStopRequested hold for the whole run.
     */
    private var mOverrideAll = false
    private var mSkipNextRun = false
    private var mStopRequested = false
    private var mConflictAccepted = false
    /**
     * Set once the keyword notification has been shown, so a run shows it at most once; it is
     * reset when each import starts.
     */
    private var cleanupDone = false

    /**
     * Counts comma-separated entries up to the last non-empty one, dropping trailing empties but
     * keeping inner ones. For example, "a,,b,," splits into five parts, the backward scan stops at
     * "b" (index 2), and the result is 3. An empty or all-comma string has no non-empty part and
     * yields 0.
     */
    private fun countKeywords(keywords: String): Int {
        val list: List<String> = Regex(",").split(keywords, 0)
        if (!list.isEmpty()) {
            val listIterator: ListIterator<String> = list.listIterator(list.size)
            while (listIterator.hasPrevious()) {
                if (listIterator.previous().length != 0) {
                    // After previous() returns the element at index k, nextIndex() is k, so take(k
                    // + 1) keeps exactly the prefix that ends at that element.
                    return list.take(listIterator.nextIndex() + 1).size
                }
            }
        }
        return 0
    }

    /**
     * Allows a profile start only while the count from statusesRepository.addFreeKeywords() plus
     * this row's keywords stays within billingRepository.getTotalKeywordCount(). For example, 8 +
     * 3 against a limit of 10 fails and reports a paid-limit error for this row. On false the
     * caller returns null, so the loop goes on.
     */
    private suspend fun canStart(line: Int, lineNumberKeywords: String): Boolean {
        //check result
        var res : Boolean = true
        val amountOfKeywords = statusesRepository.addFreeKeywords()
        val  keywordsForPaid = billingRepository.getTotalKeywordCount()
        if (amountOfKeywords + countKeywords(lineNumberKeywords) > keywordsForPaid){
            // Set at once (the import runs on the main thread): a posted error would be replaced by the success posted next.
            resultLiveData.setValue(ImportCsvViewItemDataEvent(
                ItemUpdateResult.ITEM_UPDATE_ERROR,
                ImportCsvErrorData(LineConflictError.ERROR_ON_LINE_PROFILE_RUN_PAID_ERROR, line))
            )
            res = false
        }
        Logger.d(LOG_TAG, "canStart: $res")
        return res
    }
    /**
     * Imports one row and returns null on success or on a deliberate skip, or error data naming
     * the row; a non-null result ends the whole run. Columns 0 to 3 hold name, message, enabled
     * flag and keywords, and columns 4 to 19 hold sixteen flags.
     */
    private suspend fun importNextStatus(
        context: Context, mActivate: Boolean, mStartProfile: Boolean, line: Int,
        lineStrings: Array<String>
    ): ImportCsvErrorData? {
        var statusId : Int?
        var status_name : String
        var status_message: String
        var status_exten: String
        var status_keywords : String
        var status_inbox_read_params : List<String>
        var statusAlreadyExist = false
        val TAG = "importNextStatus"
        Logger.d(LOG_TAG, "$TAG lineNumber=$line")
        try {
            //parse data
            status_name = lineStrings[0]
            Logger.d(LOG_TAG, "$TAG statusName=$status_name")
            status_message = lineStrings[1]
            Logger.d(LOG_TAG, "$TAG statusMessage=$status_message")
            status_exten = lineStrings[2]
            status_keywords = lineStrings[3]
            Logger.d(LOG_TAG, "$TAG keywords=$status_keywords")
            // Throws for a row shorter than twenty columns, and the catch below turns that into a
            // parse error.
            status_inbox_read_params = lineStrings.slice(4..19)
            Logger.d(LOG_TAG, "data extracted")
        } catch (e: Exception) {
            return ImportCsvErrorData(LineConflictError.ERROR_ON_LINE_PARSE_ERROR, line, null)
        }
        val kwordssplitter = Regex(";")
        // Keywords are stored comma-separated: "a;b" becomes "a,b", which is the form
        // countKeywords reads.
        val oneLineKeywords = kwordssplitter.replace(status_keywords, ",")
        // Only a case-insensitive "true" counts as set; anything else, blanks included, is false.
        // A row with all sixteen flags false is rejected.
        val mStatusbBools = status_inbox_read_params.map { it.equals("true", ignoreCase = true) }
        if (!mStatusbBools.any{it} ) return ImportCsvErrorData(LineConflictError.ERROR_ON_LINE_STATUS_PARAMS_ERROR, line, null)
        //check status
        val statusIdTemp = statusesRepository.getStatusIdByName(status_name)
        val newMessageId: Int
        // A null or negative id means the name is new. For an existing name, a stop request skips
        // the row quietly and a skip request drops just this row. Without override-all, the row
        // needs a conflict acceptance, which it consumes; with none, the conflict error stops the
        // run at this row.
        if (statusIdTemp != null && statusIdTemp >= 0) {
            //status found.
            if (mStopRequested) {
                return null
            }
            if (mSkipNextRun) {
                //skip status
                mSkipNextRun = false
                return null
            }
            if (!mOverrideAll) {
                if (!mConflictAccepted) {
                    return ImportCsvErrorData(LineConflictError.ERROR_ON_LINE_CONFLICT, line, null)
                }
                mConflictAccepted = false
            }
            statusAlreadyExist = true
            statusId = statusIdTemp
            //process message: update the message of the existing status
            val status = statusesRepository.getStatusById(statusId)
            // The existing status keeps its message row, and only that row's text is replaced.
            // status!! throws if the id found by name no longer loads, and the caller turns that
            // into a general error.
            newMessageId = status!!.messageId
            messageRepository.updateMessageStatus(newMessageId, 1, status_message)
        } else {
            //add new status
            statusId = statusesRepository.addStatus(status_name, 3, -1)
            //process message: add the message of the new status
            newMessageId = messageRepository.insertMessage(1, statusId, status_message).toInt()
        }
        // A new status gets a new message row whose Long id is narrowed to Int. A negative id or a
        // message not linked to the status ends the run with a general error.
        if (newMessageId < 0) {
            return ImportCsvErrorData(LineConflictError.ERRORON_LINE_GENERAL_ERROR, line, null)
        }
        if (!messageRepository.isMessageExist(statusId, newMessageId)) {
            return ImportCsvErrorData(LineConflictError.ERRORON_LINE_GENERAL_ERROR, line, null)
        }
        //update status
        val mStatusbenabled = status_exten.equals("true", ignoreCase = true)
        // Rewrites every field of the status, whether new or existing, passing the enabled column
        // and the sixteen flags in column order.
        val res = statusesRepository.updateStatus(
            statusId, status_name, newMessageId,
            oneLineKeywords,
            mStatusbenabled, //status enabled
            mStatusbBools[0],
            mStatusbBools[1],
            mStatusbBools[2],
            mStatusbBools[3],
            mStatusbBools[4],
            mStatusbBools[5],
            mStatusbBools[6],
            mStatusbBools[7],
            mStatusbBools[8],
            mStatusbBools[9],
            mStatusbBools[10],
            mStatusbBools[11], mStatusbBools[12], mStatusbBools[13], mStatusbBools[14], mStatusbBools[15] )
        if (!res) {
            return ImportCsvErrorData(LineConflictError.ERRORON_LINE_GENERAL_ERROR, line, null)
        }
        //check ok, field it in
        if (mActivate) {
            // An existing status that already has profiles is started only if it has exactly one
            // and starting was asked for. Otherwise, including an existing status with no profile,
            // a profile with types 3 is inserted and started only if asked. Each start first has
            // to pass canStart.
            val profiles: List<ProfilesData> = profilesRepository.loadProfile(statusId)
            if (statusAlreadyExist && !profiles.isEmpty()) {
                if (profiles.size != 1 || !mStartProfile) {
                    return null
                }
                val profile = profiles.get(0)
                if (!canStart(line, oneLineKeywords)) {
                    return null
                }
                profilesRepository.setActiveAndWorking(profile.rowId!!)
            } else {
                val newProfile = ProfilesData()
                newProfile.statusId = statusId
                newProfile.statusType = 3
                newProfile.senderType = 3
                val newProfileId = profilesRepository.insertProfile(newProfile)
                if (newProfileId < 0) {
                    return ImportCsvErrorData(LineConflictError.ERRORON_LINE_GENERAL_ERROR, line, null)
                }
                if (!mStartProfile) {
                    return null
                }
                if (!canStart(line, oneLineKeywords)) {
                    return null
                }
                profilesRepository.setActiveAndWorking(newProfileId.toInt())
            }
            // show keywords notification
            if (!cleanupDone) {
                // Reached only after a profile was set active and working, and cleanupDone limits
                // the notification to once per run.
                NotificationHandler.obtain(context).showKeywordNotification()
                cleanupDone = true
            }
        }
        return null
    }

    /**
     * Starts the import in viewModelScope, so it is cancelled when the ViewModel is cleared.
     * Results arrive only through the LiveData, and the returned Job lets a caller wait for the
     * import or cancel it.
     */
    @Suppress("unused")
    fun importProfilesFromCsvFile(
        context: Context, mStopRequested: Boolean, mOverrideAll: Boolean,
        mSkipNextRun: Boolean, mConflictAccepted: Boolean, mStartProfile: Boolean,
        mActivate: Boolean, mCurrentLineNumber: Int, csvFilePath: String
    ) = viewModelScope.launch {
        importProfilesTask(
            context,
            mStopRequested,
            mOverrideAll, mSkipNextRun, mConflictAccepted, mStartProfile, mActivate,
            mCurrentLineNumber, csvFilePath
        )
    }


    /**
     * Imports statuses from the CSV file line by line, starting at [mCurrentLineNumber].
     */
    private suspend fun importProfilesTask(
        context: Context, mStopRequested: Boolean, mOverrideAll: Boolean,
        mSkipNextRun: Boolean, mConflictAccepted: Boolean, mStartProfile: Boolean,
        mActivate: Boolean, mCurrentLineNumber: Int, csvFilePath: String
    ) {
        Logger.d(
            LOG_TAG, "importProfilesFromCSVFile from file:$csvFilePath mOverrideAll:$mOverrideAll"
        )
        var inputStream: InputStream? = null
        var inputStreamReader: InputStreamReader? = null
        var reader: CsvReader? = null
        // The parameters shadow the fields, so this. is needed to copy them where importNextStatus
        // reads and consumes them.
        this.mStopRequested = mStopRequested
        this.mOverrideAll = mOverrideAll
        this.mSkipNextRun = mSkipNextRun
        this.mConflictAccepted = mConflictAccepted
        cleanupDone = false
        try {
            inputStream = ScheduleUtils.openStream(context, csvFilePath)
            inputStreamReader = InputStreamReader(inputStream)
            reader = CsvReader(inputStreamReader)
            // skip heading
            reader.readRecord()
            // read line
            val csvData = reader
            var errorString: ImportCsvErrorData? = null
            // i counts data rows from 0 after the heading, so mCurrentLineNumber and every
            // reported row index share that numbering. Rows before the start index are read but
            // not imported.
            var i = 0
            var lineString = csvData.readRecord()
            while (null != lineString) {
                if (i >= mCurrentLineNumber) {
                    // import only the lines from the given line number on
                    Logger.d(LOG_TAG, "import line $i")
                    try {
                        errorString = importNextStatus(
                            context,
                            mStartProfile, mActivate, i, lineString
                        )
                        if (errorString != null) {
                            //error on import line of data
                            resultLiveData.postValue(
                                ImportCsvViewItemDataEvent(
                                    ItemUpdateResult.ITEM_UPDATE_ERROR, errorString)
                            )
                            break
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        //error on import line of data
                        errorString = ImportCsvErrorData( LineConflictError.ERRORON_LINE_GENERAL_ERROR, i, null)
                        resultLiveData.postValue(
                            ImportCsvViewItemDataEvent(
                                ItemUpdateResult.ITEM_UPDATE_ERROR, errorString)
                        )
                        // An exception on a line posts a general error and processing stops, so no
                        // success event follows.
                        break
                    }
                }
                i++
                lineString = csvData.readRecord()
            }
            // Both break paths leave errorString non-null, so the success event is posted only
            // when the loop ran to the end of the file.
            if (errorString == null){
                //imported
                resultLiveData.postValue(
                    ImportCsvViewItemDataEvent(
                        ItemUpdateResult.ITEM_UPDATE_SUCCESSFULLY, null
                    )
                )
            }
        } catch (e: Exception) {
            // Failures to open or read the file are logged and reported as a general error.
            Logger.e(
                LOG_TAG, "importContactsFromFileToGroup exception:" + e.message, e)
            // The row reported here is the start index, not the row being read when the failure
            // happened.
            resultLiveData.postValue(
                ImportCsvViewItemDataEvent(
                    ItemUpdateResult.ITEM_UPDATE_ERROR,
                    ImportCsvErrorData(LineConflictError.ERRORON_LINE_GENERAL_ERROR, mCurrentLineNumber, null))
            )
        } finally {withContext(Dispatchers.IO) {
            // Closed on the IO dispatcher in reader, stream reader, stream order. The ?. calls
            // skip any that were never created because opening failed.
            reader?.close()
            inputStreamReader?.close()
            inputStream?.close()
        }}
    }
    companion object {
        private const val LOG_TAG = "ImportCsvViewModel"

        /**
         * Built once with the companion and returned by every getInitializer call. Each ViewModel
         * request runs createViewModel with its own CreationExtras.
         */
        private val initializer = InitializerViewModelFactoryBuilder().apply {
            addInitializer(ImportCsvViewModel::class) { createViewModel(this) }
        }.build()

        fun getInitializer(): ViewModelProvider.Factory {
            return initializer
        }

        private fun createViewModel(scope: CreationExtras): ImportCsvViewModel {
            // The cast throws if the application object is not a CallsAutoresponderApplication,
            // and all four repositories are taken from that object.
            val application: CallsAutoresponderApplication = scope.get(
                ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY
            ) as CallsAutoresponderApplication
            return ImportCsvViewModel(
                application.profilesRepository,
                application.statusesRepository,
                application.messageRepository,
                application.billingRepository
            )
        }
    }
}
