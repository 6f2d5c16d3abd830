/*
 * Runs a screen for choosing which responder status a profile uses and when it runs: manual, a
 * daily time window, a dated period, or chosen weekdays. Loading reads the profile on the IO
 * dispatcher into statusInfo and startTime/endTime, derives repeatMode with resolveStatusType, and
 * then applies that mode on the main thread through selectMode. Picker callbacks, weekday toggles
 * and radio clicks write into statusInfo and refresh the preview through updateStatusDescription,
 * which works on a copy. Saving goes saveIfValid, then validateInputs, then saveProfile, then the
 * view model; leaving the screen waits for the ITEM_SAVED event. The status editor is opened
 * through activityLauncher, and its result triggers a reload.
 */
package com.zalneren.callsautoresponder.screen

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.transition.TransitionManager
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.ui.CustomSpinner
import com.zalneren.keywordmarketingautoresponder.R
import app.binding.SetStatusBinding
import app.dialogs.AlertDialogFragment
import app.ui.Constants
import app.ui.UiUtils
import com.zalneren.callsautoresponder.data.SettingsHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.listeners.DialogClickListener
import logging.Logger
import app.data.model.ProfilesData
import app.data.model.Status
import model.StatusNames
import utils.ProfileNameUtils
import animation.ScheduleUtils
import app.viewmodel.ItemSaveEvent
import app.viewmodel.MessageViewModel
import app.viewmodel.ProfileEditViewModel
import app.viewmodel.ProfileViewItemDataEvent
import app.viewmodel.StatusesViewModel
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import kotlin.coroutines.CoroutineContext

/**
 * Serves as its own spinner selection listener, empty-spinner click listener, dialog button
 * listener and coroutine scope, so all callbacks land on this activity.
 */
class SetStatus : AppCompatActivity(), AdapterView.OnItemSelectedListener,
    CustomSpinner.OnEmptyClickListener, DialogClickListener, CoroutineScope {
    private lateinit var binding: SetStatusBinding
    /**
     * Used only when the neutral button of dialog 59 is pressed, to store a preference flag.
     */
    private var ttsDialogHelper: SettingsHandler? = null
    private var preferences: SharedPreferences? = null
    private var profileName: String? = ""

    /**
     * Stays -1 when the intent has no "profile_id"; loadStatusAsync then builds a new ProfilesData
     * instead of loading one.
     */
    private var profileId = -1
    private var statusId: Int = -1
    /**
     * When true, openProfilesList only finishes and does not start SetProfile again.
     */
    private var fromSetProfile = false

    // Flag for 24 hour time format
    private var is24Hour = false
    private var statusAdapter: StatusAdapter? = null
    private var analytics: FirebaseAnalytics? = null
    private var dayViewHelper: UiUtils? = null

    /**
     * Cloned from the inflated layout and applied before every mode layout, so views shown by one
     * mode are hidden again before the next mode's set is applied.
     */
    private var baseLayout: ConstraintSet? = null
    private var manualLayout: ConstraintSet? = null
    private var timeLayout: ConstraintSet? = null
    private var dateLayout: ConstraintSet? = null
    private var weekdayLayout: ConstraintSet? = null
    /**
     * Mode numbers as used by selectMode and getModeRadio: 1 chooseRunByTime, 2 chooseRunByDate, 3
     * chooseRunByWeekdays, 4 chooseRunManually; 0 only until the first load finishes.
     */
    private var repeatMode = 0
    private var selectedStatusId = 0
    /**
     * The profile being edited; it is replaced on every load, and most handlers dereference it
     * with !!, so they expect a load to have finished.
     */
    private var statusInfo: ProfilesData? = null
    /**
     * The Status chosen in the spinner; its id is copied into statusInfo on save and its message
     * is checked in saveIfValid.
     */
    private var currentProfile: Status? = null

    private val profileViewModel: StatusesViewModel by viewModels { StatusesViewModel.FACTORY }
    private val statusViewModel: ProfileEditViewModel by viewModels { ProfileEditViewModel.factory }
    private val responseViewModel: MessageViewModel by viewModels { MessageViewModel.FACTORY }

    companion object {
        const val TAG = "SetStatus"

        /**
         * Maps the stored sender type to a mode. For example, senderType 2 with at least one
         * repeat day gives 3, senderType 2 with none gives 1, senderType 1 gives 2, and senderType
         * 3, isSenderTypeThree or a null profile gives 4. This mirrors the senderType values that
         * selectMode writes.
         */
        fun resolveStatusType(currentProfile: ProfilesData?): Int = when {
            currentProfile?.isSenderTypeThree() == true -> 4
            currentProfile?.senderType == 2 -> when {
                currentProfile?.hasRepeatDays() == true -> 3
                else -> 1
            }
            currentProfile?.senderType == 1 -> 2
            currentProfile?.senderType == 3 -> 4
            else -> 4
        }
    }

    // Data for start and end time dialog pickers
    private var startTime = Date(System.currentTimeMillis())
    private var endTime = Date(System.currentTimeMillis())

    /**
     * Main dispatcher plus a SupervisorJob, so a failed load or save coroutine does not cancel its
     * siblings; reading this before onCreate assigns job would throw.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
    private lateinit var job: Job
    /**
     * Registered while the activity is constructed, as the result API requires registration before
     * the activity is started.
     */
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onEditorResult(result) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Create job for coroutine
        job = SupervisorJob()
        Logger.debug(TAG, "onCreate")

        // Initialize ViewModel and set up an observer to respond to data changes
        profileViewModel.getStatusesLiveData().observe(this) { trackedProfiles -> populateStatuses(trackedProfiles) }
        // Save completion comes back through this stream, not as a return value, so navigation
        // after a save happens in handleSaveEvent.
        statusViewModel.eventsLiveData.observe(this) { event -> handleSaveEvent(event) }

        // Initialize view binding
        binding = SetStatusBinding.inflate(layoutInflater)
        setContentView(binding.root)

        is24Hour = DateFormat.is24HourFormat(this)
        ttsDialogHelper = SettingsHandler.getInstance(this)
        analytics = FirebaseAnalytics.getInstance(this)
        dayViewHelper = UiUtils(this)

        // Retrieve intent extras for profile ID and status ID
        profileId = intent.getIntExtra("profile_id", -1)
        statusId = intent.getIntExtra("status_id", -1)
        fromSetProfile = intent.getBooleanExtra("FromSetProfile", false)
        Logger.info(TAG, "onCreate profileId=$profileId statusId=$statusId is24Format=$is24Hour")


        preferences = CallsAutoresponderApplication.getPreferences(this)
        profileName = ProfileNameUtils.getProfileName(this, profileId)

        // Initialize spinner adapter for status selection
        statusAdapter = StatusAdapter(this, android.R.layout.simple_spinner_item)
        statusAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.statuses.setAdapter(statusAdapter)
        binding.statuses.setOnItemSelectedListener(this)
        binding.statuses.setOnEmptyClickListener(this)

        setupActionBar()

        // Register click listeners for time and date pickers
        bindDateTimeClicks()

        // Register click listeners for day-of-week selection buttons
        bindWeekdayClicks()

        // Initialize layout constraint sets for different time settings rules
        setupLayoutConstraints()
        bindModeClicks()
        bindNavigationClicks()
        // Runs last, so the extras read above are already in profileId and statusId when loading
        // starts.
        launchLoad()
    }

    override fun onDestroy() {
        // Cancelling the scope stops pending load or save coroutines from touching views after the
        // activity is gone.
        job.cancel()
        super.onDestroy()
    }

    /**
     * Only the views of the current mode are updated; mode 4 and the initial 0 have no time
     * labels, so nothing is written.
     */
    private fun updateDateTimeLabels() {
        val startTimeText = ScheduleUtils.getShowTimeString(startTime, is24Hour)
        val endTimeText = ScheduleUtils.getShowTimeString(endTime, is24Hour)

        when (repeatMode) {
            1 -> {
                binding.fromTimeByTime.setText(startTimeText)
                binding.toTimeByTime.setText(endTimeText)
            }
            2 -> {
                binding.fromDateTime.setText(startTimeText)
                binding.toDateTime.setText(endTimeText)
                binding.startDate.setText(ScheduleUtils.formatDate(startTime))
                binding.endDate.setText(ScheduleUtils.formatDate(endTime))
            }
            3 -> {
                binding.fromWdTime.setText(startTimeText)
                binding.toWdTime.setText(endTimeText)
            }
        }
    }

    private fun setupActionBar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(resources.getString(R.string.set_profile_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar
            ?.setDisplayShowHomeEnabled(true)
        // The navigation icon exists only after the up button is enabled above, which is why
        // tinting comes last.
        val upArrow =
            binding.toolbar.navigationIcon
        upArrow?.setTint(resources.getColor(R.color.white))
    }

    private fun openTtsInstall() {
        // Add TTS data to the device
        try {
            // Implicit intent; when no installed app handles the action, startActivity throws
            // ActivityNotFoundException, which is logged and otherwise ignored.
            val installIntent = Intent()
            installIntent.action = "android.speech.tts.engine.INSTALL_TTS_DATA"
            startActivity(installIntent)
        } catch (e: ActivityNotFoundException) {
            Logger.error(TAG, "Add TTS exception : " + e.message)
        }
    }

    // == Data modifiers ==

    private fun selectMode(mode: Int) {
        // Needs statusInfo to be loaded. The previous radio is unchecked by hand because the four
        // buttons are handled individually rather than as one group.
        val selectedRadio = getModeRadio(mode)
        selectedRadio?.setChecked(true)

        // repeatMode still holds the old mode here, because it is reassigned only after the
        // switch.
        if (repeatMode != mode) {
            getModeRadio(repeatMode)?.setChecked(false)
        }

        when (mode) {
            1 -> {
                showModeLayout(timeLayout)
                // Time mode and weekday mode both store senderType 2; resolveStatusType tells them
                // apart by whether repeat days are set, which is why time mode clears them.
                statusInfo!!.senderType = 2
                setRepeatType(2)
                clearRepeatDays()
            }

            2 -> {
                showModeLayout(dateLayout)
                statusInfo!!.senderType = 1
                setRepeatType(1)
                clearRepeatDays()
            }

            3 -> {
                showModeLayout(weekdayLayout)
                statusInfo!!.senderType = 2
                setRepeatType(2)
                refreshWeekdayChecks()
            }

            4 -> {
                showModeLayout(manualLayout)
                statusInfo!!.senderType = 3
                clearRepeatDays()
            }
        }

        // Must be set before updateDateTimeLabels, which picks the label views from repeatMode.
        repeatMode = mode
        updateDateTimeLabels()
        updateStatusDescription()
    }

    /**
     * First applies baseLayout inside animateLayoutChange to reset visibility, then applies the
     * target set in a second delayed transition.
     */
    private fun showModeLayout(targetLayout: ConstraintSet?) {
        animateLayoutChange()
        TransitionManager.beginDelayedTransition(binding.constraintLayout)
        targetLayout?.applyTo(binding.constraintLayout)
    }

    /**
     * Returns false and shows an error dialog for the first failed check; senderType values other
     * than 1 and 4 always pass.
     */
    private fun validateInputs(): Boolean {
        if (statusInfo!!.senderType == 1) {
            // Compares full instants including the date, and equal values fail. For example, start
            // and end both at 10:00 on the same day is rejected.
            if (startTime.time >= endTime.time) {
                AlertDialogFragment
                    .newInstanceWithButtons(
                        51, R.string.error,
                        R.string.dialog_end_time_after_start, R.string.btn_close, 0
                    )
                    .setListener(this)
                    .show(supportFragmentManager, "alertdialog")
                return false
            }
        } else if (statusInfo!!.senderType == 4) {
            if (TextUtils.isEmpty(statusInfo?.bluetoothDevices)) {
                AlertDialogFragment
                    .newInstanceWithButtons(
                        104,
                        R.string.error, R.string.dialog_empty_bluetooth_devices,
                        R.string.btn_close, 0
                    )
                    .setListener(this)
                    .show(supportFragmentManager, "alertdialog")
                return false
            }
        }
        return true
    }

    /**
     * Resets the weekly flag and all seven day flags, then redraws the day views so they match the
     * cleared state.
     */
    private fun clearRepeatDays() {
        statusInfo?.setIsRepeat(0)
        statusInfo?.setRepeatDays(false, false, false, false, false, false, false)
        refreshWeekdayChecks()
    }

    /**
     * Any event state other than ITEM_SAVED, or a null event, leaves the screen open.
     */
    private fun handleSaveEvent(event: ProfileViewItemDataEvent?) {
        if (event?.itemState == ItemSaveEvent.ITEM_SAVED) {
            openProfilesList()
        }
    }

    /**
     * editedId -1 together with createNew true asks for a new status; the editor result returns
     * through activityLauncher to onEditorResult.
     */
    private fun openStatusEditor(editedId: Int, createNew: Boolean) {
        val intent = Intent(this, EditResponderStatus::class.java)
        intent.putExtra("open_add", createNew)
        intent.putExtra("status_id", editedId)
        intent.putExtra("status_type", statusType)
        intent.putExtra("FromSetTimeScreen", true)
        Logger.debug(TAG, "open edit status for status id $editedId")
        activityLauncher.launch(intent)
    }

    /**
     * Any result other than RESULT_OK, such as a back press in the editor, leaves the current
     * state unchanged and does not reload.
     */
    private fun onEditorResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data

            // Each extra falls back to the current profile's value, or 0 when statusInfo is null.
            // A null data intent leaves both ids unchanged but still reloads.
            val editedProfileId = data?.getIntExtra("profile_id", statusInfo?.rowId ?: 0)
            val editedStatusId = data?.getIntExtra("status_id", statusInfo?.statusId ?: 0)

            editedProfileId?.let { profileId = it }
            editedStatusId?.let { statusId = it }

            launchLoad()
        }
    }

    /**
     * Maps a mode number to its radio button; any other value, such as the initial 0, gives null,
     * so the caller's safe calls skip it.
     */
    private fun getModeRadio(mode: Int): RadioButton? = when (mode) {
        4 -> binding.chooseRunManually
        1 -> binding.chooseRunByTime
        2 -> binding.chooseRunByDate
        3 -> binding.chooseRunByWeekdays
        else -> null
    }

    /**
     * Type 1 stores the picker dates and clears repeat days; type 2 clears the dates; type 3 only
     * clears repeat days. Dates are stored in the colon format from ScheduleUtils.formatDateColon.
     */
    private fun setRepeatType(type: Int) {
        Logger.debug(TAG, "setRepeatType type=$type")
        when (type) {
            1 -> {
                statusInfo!!.senderType = 1
                statusInfo!!.setStartDate(
                    ScheduleUtils.formatDateColon(
                        startTime
                    )
                )
                statusInfo!!.setEndDate(
                    ScheduleUtils.formatDateColon(
                        endTime
                    )
                )
                clearRepeatDays()
            }

            2 -> {
                statusInfo!!.senderType = 2
                statusInfo!!.setStartDate(null)
                statusInfo!!.setEndDate(null)
            }

            3 -> clearRepeatDays()
        }
    }

    // Returns the given time with hour and minute replaced
    private fun withTime(
        _time: Long, hour: Int, minute: Int
    ): Date {
        // Seconds and milliseconds of the input are kept. For example, 14:05:37 with hour 9 and
        // minute 30 becomes 09:30:37 on the same day.
        val calendar: Calendar = GregorianCalendar()
        calendar.timeInMillis = _time
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar.set(Calendar.MINUTE, minute)
        return calendar.time
    }

    // Returns the given time with year, month and day replaced
    private fun withDate(
        _time: Long, year: Int, month: Int, day: Int
    ): Date {
        // The month is zero-based, as DatePickerDialog delivers it; all three fields are set
        // before time is read, so a day such as 31 is checked only against the final month.
        val calendar: Calendar = GregorianCalendar()
        calendar.timeInMillis = _time
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = day
        return calendar.time
    }

    /**
     * Applied to the preview copy in updateStatusDescription, so the stored profile keeps its
     * dates.
     */
    private fun clearTimes(profileData: ProfilesData) {
        profileData.setStartDate(null)
        profileData.setEndDate(null)
    }

    private val defaultMode: Int
        get() = 4

    // Compute start/end dates for period status rule
    private fun updateNextRunTimes(_time: Long, profileData: ProfilesData) {
        // Date mode (senderType 1) keeps its explicit dates. Other modes get the next start and
        // end computed from the given time, with index 0 as start and index 1 as end.
        if (statusInfo!!.senderType != 1) {
            val dds: LongArray = ScheduleUtils.getCorrectStartAndEndStatusDay(profileData, _time)
            ScheduleUtils.setStartDate(profileData, dds[0])
            ScheduleUtils.setEndDate(profileData, dds[1])
        }
    }

    /**
     * Passed to the status editor as "status_type": 3 when Constants reports the secondary flavor,
     * 1 otherwise.
     */
    val statusType: Int
        get() = if (Constants.isSecondaryFlavor(this)) 3 else 1

    /**
     * Resets all views to the inflated layout; the delayed transition animates that change.
     */
    private fun animateLayoutChange() {
        TransitionManager.beginDelayedTransition(binding.constraintLayout)
        baseLayout?.applyTo(binding.constraintLayout)
    }

    /**
     * Copies the spinner's status id into statusInfo (-1 when none is selected) and its raw type,
     * then hands the profile to the view model. Leaving the screen waits for handleSaveEvent.
     */
    private fun saveProfile() {
        val currentProfile = currentProfile

        statusInfo?.let {
            it.statusId = currentProfile?.getId() ?: -1
        }

        Logger.debug(TAG, "saveProfile currentProfile:${statusInfo} ${currentProfile?.getName()} type ${currentProfile?.getType()}")

        statusInfo?.let { profileData ->
            currentProfile?.getType()?.let { profileData.setStatusTypeRaw(it) }
            // The save is asynchronous in the view model; only its ITEM_SAVED event closes this
            // screen.
            statusViewModel.saveProfile(profileData)
            logAnalyticsEvent("set_status_time", modeName)
        }
    }

    /**
     * Analytics label taken from whichever mode radio is checked, tested in this order; it is
     * empty when none is checked.
     */
    private val modeName: String
        get() {
            if (binding.chooseRunManually.isChecked()) {
                return "by_manual"
            } else if (binding.chooseRunByTime.isChecked()) {
                return "by_tyme"
            } else if (binding.chooseRunByDate.isChecked()) {
                return "by_date"
            } else if (binding.chooseRunByWeekdays.isChecked()) {
                return "by_week_days"
            } else {
                return ""
            }
        }

    private suspend fun loadCurrentProfileAsync() {
        // Runs saveIfValid on Main, and its boolean result is not used.
        withContext(Dispatchers.Main) { saveIfValid() }
    }

    /**
     * Logs a select_content event with item_id, item_name and content_type parameters; nothing is
     * sent if analytics was never set.
     */
    private fun logAnalyticsEvent(event: String, value: String) {
        if (analytics != null) {
            val bundle = Bundle()
            bundle.putString("item_id", event)
            bundle.putString("item_name", value)
            bundle.putString("content_type", "ui_action")
            analytics?.logEvent("select_content", bundle)
        }
    }

    private fun cancel() {
        finish()
    }

    /**
     * Runs on the main thread from the save button. The order is spinner selection, then a
     * non-empty message on the selected status, then validateInputs, then saveProfile; only a
     * completed save returns true.
     */
    private suspend fun saveIfValid(): Boolean {
        val selectedPosition = binding.statuses.selectedItemPosition
        Logger.debug(TAG, "set selectedPosition $selectedPosition")

        // A negative position means the spinner has no selection; the dialog's positive button
        // (63) opens the editor for a new status.
        if (selectedPosition < 0) {
            if (!isFinishing) {
                AlertDialogFragment
                    .newInstanceWithButtons(
                        63, R.string.warning,
                        R.string.no_status_error_msg, R.string.btn_go_add_status, 0
                    )
                    .setListener(this)
                    .show(supportFragmentManager, "alertdialog")
            }
            return false
        }

        val currentProfile = currentProfile
        Logger.debug(TAG, "set shown_status_id ${currentProfile?.getId()}")

        // The message lookup runs on the IO dispatcher; a null currentProfile skips it and leads
        // to the empty-message dialog below.
        val messageData = currentProfile?.let { withContext(Dispatchers.IO) { responseViewModel.getMessage(it.getMessageId()) } }
        if (messageData != null && !TextUtils.isEmpty(messageData.message)) {
            if (!validateInputs()) {
                return false
            }

            logAnalyticsEvent("button_press", "set_status")
            saveProfile()
            return true
        }

        // The isFinishing checks avoid showing a dialog fragment on an activity that is closing.
        // The positive button (64) opens the editor for statusInfo.statusId.
        if (!isFinishing) {
            AlertDialogFragment
                .newInstanceWithButtons(
                    64, R.string.warning,
                    R.string.set_status_empty_message, R.string.btn_edit, 0
                )
                .setListener(this)
                .show(supportFragmentManager, "alertdialog")
        }
        return false
    }

    /**
     * Runs in this activity's scope on the main dispatcher, so the coroutine is cancelled with job
     * in onDestroy.
     */
    private fun launchLoad() {
        launch {
            loadStatusAsync(profileId, statusId)
        }
    }

    /**
     * Called after a successful save. It opens SetProfile with the saved profile unless the screen
     * was opened from SetProfile, and it finishes this activity in both cases.
     */
    private fun openProfilesList() {
        Logger.info(TAG, "openProfilesList")

        if (!fromSetProfile) {
            val profilesListIntent = Intent(this, SetProfile::class.java)
            profilesListIntent.putExtra("profile_id", statusInfo!!.rowId)
            profilesListIntent.putExtra("status_type", statusInfo!!.statusType)
            profilesListIntent.putExtra("show_activate_dialog", true)
            startActivity(profilesListIntent)
        }
        finish()
    }

    private fun refreshWeekdayChecks() {
        // Day indexes come from Calendar constants minus one: SUNDAY (1) gives 0 and SATURDAY (7)
        // gives 6, the same 0 to 6 indexes that bindWeekdayClicks passes to DayToggleListener.
        dayViewHelper?.styleWeekDay(binding.repeatByDays.sunday, statusInfo!!.isRepeatDay(Calendar.SUNDAY - 1))
        dayViewHelper?.styleWeekDay(binding.repeatByDays.monday, statusInfo!!.isRepeatDay(Calendar.MONDAY - 1))
        dayViewHelper?.styleWeekDay(binding.repeatByDays.tuesday, statusInfo!!.isRepeatDay(Calendar.TUESDAY - 1))
        dayViewHelper?.styleWeekDay(binding.repeatByDays.wednesday, statusInfo!!.isRepeatDay(Calendar.WEDNESDAY - 1))
        dayViewHelper?.styleWeekDay(binding.repeatByDays.thursday, statusInfo!!.isRepeatDay(Calendar.THURSDAY - 1))
        dayViewHelper?.styleWeekDay(binding.repeatByDays.friday, statusInfo!!.isRepeatDay(Calendar.FRIDAY - 1))
        dayViewHelper?.styleWeekDay(binding.repeatByDays.saturday, statusInfo!!.isRepeatDay(Calendar.SATURDAY - 1))

        // When this changes the checked state, the listener set in bindWeekdayClicks fires and
        // writes the same value back into statusInfo.
        binding.repeatByDays.repeatWeekly.setChecked(statusInfo!!.isRepeat == 1)
    }

    // Binds radio buttons for four repeat rules
    private fun bindModeClicks() {
        binding.chooseRunManually.setOnClickListener { _ -> selectMode(4) }
        binding.chooseRunByTime.setOnClickListener { _ -> selectMode(1) }
        binding.chooseRunByDate.setOnClickListener { _ -> selectMode(2) }
        binding.chooseRunByWeekdays.setOnClickListener { _ -> selectMode(3) }
    }

    private fun bindNavigationClicks() {
        binding.addStatus.setOnClickListener { _ -> openStatusEditor(-1, true) }
        binding.editStatus.setOnClickListener { _ ->
            openStatusEditor(currentProfile?.getId() ?: 0, false)
        }
        // The save runs as a coroutine because saveIfValid suspends while the message is fetched.
        binding.buttons.saveButton.setOnClickListener { _ -> launch { loadCurrentProfileAsync() } }
        binding.buttons.cancelButton.setOnClickListener { _ -> cancel() }
    }

    private fun bindWeekdayClicks() {
        binding.repeatByDays.sunday.setOnClickListener(DayToggleListener(0))
        binding.repeatByDays.monday.setOnClickListener(DayToggleListener(1))
        binding.repeatByDays.tuesday.setOnClickListener(DayToggleListener(2))
        binding.repeatByDays.wednesday.setOnClickListener(DayToggleListener(3))
        binding.repeatByDays.thursday.setOnClickListener(DayToggleListener(4))
        binding.repeatByDays.friday.setOnClickListener(DayToggleListener(5))
        binding.repeatByDays.saturday.setOnClickListener(DayToggleListener(6))
        // Stores 1 or 0 as the profile's weekly flag, matching how refreshWeekdayChecks reads
        // isRepeat.
        binding.repeatByDays.repeatWeekly.setOnCheckedChangeListener { _, checked ->
            statusInfo!!.setIsRepeat(if (checked) 1 else 0)
        }
    }

    /**
     * Called by the statuses LiveData observer; the adapter is cleared first so repeated emissions
     * do not append duplicates.
     */
    private fun populateStatuses(trackedProfiles: List<Status>?) {
        statusAdapter?.clear()

        trackedProfiles?.let {
            statusAdapter?.setStatuses(it)
            // Falls back to position 0 when statusId is not in the list, so the first status is
            // selected.
            val position = indexOfStatus(it, statusId)
            binding.statuses.setSelection(position)
        }

        // A null or empty list prompts the user to add a status.
        if (trackedProfiles.isNullOrEmpty()) {
            showAddStatusDialog()
        }
    }

    private fun showAddStatusDialog() {
        AlertDialogFragment
            .newInstanceWithButtons(
                63, R.string.warning,
                R.string.no_status_error_msg, R.string.btn_go_add_status, 0
            )
            .setListener(this)
            .show(supportFragmentManager, "alertdialog")
    }

    /**
     * Loading and parsing run on the IO dispatcher; mode selection runs afterwards on the main
     * dispatcher, so selectMode sees the loaded statusInfo and times.
     */
    private suspend fun loadStatusAsync(profileId: Int, statusId: Int) {
        Logger.info(TAG, "initCurrentProfile profileId:$profileId statusId:$statusId")

        // Load profile data on IO thread
        withContext(Dispatchers.IO) {
            // A non-negative id loads the stored profile; otherwise a new ProfilesData is used.
            statusInfo = if (profileId >= 0) statusViewModel.loadProfile(profileId) else ProfilesData()
            if (profileId >= 0) {
                // Dates are empty in the repeat modes; only the times are taken then.
                startTime = buildDate(statusInfo!!.splitStartTime(), statusInfo!!.startDate.takeUnless { it.isNullOrEmpty() }?.let { statusInfo!!.splitStartDate() })
                endTime = buildDate(statusInfo!!.splitEndTime(), statusInfo!!.endDate.takeUnless { it.isNullOrEmpty() }?.let { statusInfo!!.splitEndDate() })
            } else {
                // A new profile gets a two-hour window from now.
                endTime = Date(startTime.time + 7200000)
                statusInfo!!.setStartTime(ScheduleUtils.formatTime(startTime))
                statusInfo!!.setEndTime(ScheduleUtils.formatTime(endTime))
            }
            // Derives repeatMode from the loaded senderType and repeat days.
            loadRepeatMode()
        }

        // Refresh UI on Main thread
        withContext(Dispatchers.Main) {
            // Applying the mode also sets senderType and repeat fields again, so a profile whose
            // data disagrees with its mode is normalized here.
            selectMode(repeatMode)
        }
    }

    private fun loadRepeatMode() {
        // Leaves repeatMode at 4 when statusInfo is null or its type is not recognized.
        repeatMode = resolveStatusType(statusInfo)
    }

    /**
     * Called from onItemSelected; statusId is also updated so that a later reload selects the same
     * spinner entry.
     */
    private fun selectStatus(status: Status) {
        statusInfo?.let { it.statusId = status.getId() ?: 0 }
        currentProfile = status
        statusId = status.getId() ?: 0
        updateStatusDescription()
        // Throws if the status has no id; onItemSelected catches and logs that.
        selectedStatusId = status.getId()!!
    }

    /**
     * Shows when the profile would next run, computed on a copy of statusInfo so the preview never
     * changes the data that gets saved.
     */
    private fun updateStatusDescription() {
        // The copy constructor lets the preview overwrite times and dates freely.
        val profileData = statusInfo?.let { ProfilesData(it) }
        if (profileData == null || statusInfo?.statusId == -1) {
            return
        }

        // An active profile or senderType 4 shows an empty description and nothing is computed.
        if (statusInfo!!.isActive() || statusInfo!!.senderType == 4) {
            binding.startTimeDescription.setText("")
            return
        }

        profileData.setStartTime(
            ScheduleUtils.formatTime(
                startTime
            )
        )
        profileData.setStartDate(ScheduleUtils.formatDateColon(startTime))
        profileData.setEndTime(ScheduleUtils.formatTime(endTime))
        profileData.setEndDate(
            ScheduleUtils.formatDateColon(
                endTime
            )
        )
        // Outside date mode the picker dates are dropped, so updateNextRunTimes computes the next
        // occurrence from the current time.
        if (statusInfo!!.senderType != 1) clearTimes(profileData)

        Logger.debug(TAG, "initStartStatusDescription for ${profileData.describe()}")

        // Build readable start description
        var description = ""
        val currentTime = System.currentTimeMillis()
        // The same currentTime is used for the next-run computation and for the text below, so
        // both refer to one instant.
        updateNextRunTimes(currentTime, profileData)

        val timeDiff = StringBuilder()
        val result = ScheduleUtils.appendStartInString(
            this@SetStatus, timeDiff, profileData, true,
            currentTime
        )

        // 1 means a future start, with %s replaced by the time text; 0 means it runs now; -1 means
        // the start is in the past. Any other result leaves the text empty.
        when (result) {
            1 -> description = getString(R.string.status_will_run_in).replace("%s", timeDiff.toString())
            0 -> description = getString(R.string.status_run_now)
            -1 -> description = getString(R.string.status_run_in_past)
        }

        Logger.debug(TAG, "initStartStatusDescription description=${description}")
        binding.startTimeDescription.text = description
        binding.startTimeDescription.visibility = View.VISIBLE
    }

    private fun bindDateTimeClicks() {
        // One calendar is shared by all pickers; each click handler first resets it to the time it
        // edits, so the picker opens at the current value.
        val calendar = GregorianCalendar()

        binding.fromTimeByTime.setOnClickListener { onStartTimeClick(calendar) }
        binding.toTimeByTime.setOnClickListener { onEndTimeClick(calendar) }
        binding.startDate.setOnClickListener { onStartDateClick(calendar) }
        binding.endDate.setOnClickListener { onEndDateClick(calendar) }
        binding.fromDateTime.setOnClickListener { onStartTimeAltClick(calendar) }
        binding.toDateTime.setOnClickListener { onEndTimeAltClick(calendar) }
        binding.fromWdTime.setOnClickListener { onStartTimeAlt2Click(calendar) }
        binding.toWdTime.setOnClickListener { onEndTimeAlt2Click(calendar) }
    }

    /**
     * The three pairs of time handlers share startTime and endTime, so times picked in one mode
     * carry over when updateDateTimeLabels fills another mode's views.
     */
    private fun onStartTimeClick(calendar: GregorianCalendar) {
        calendar.timeInMillis = startTime.time
        TimePickerDialog(this, { _, hour, minute -> onStartTimePicked(hour, minute) },
            calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], is24Hour
        ).show()
    }

    /**
     * Updates the stored value, the profile string and the label together, then refreshes the
     * preview.
     */
    private fun onStartTimePicked(hour: Int, minute: Int) {
        startTime = withTime(startTime.time, hour, minute)
        statusInfo!!.setStartTime(
            ScheduleUtils.formatTime(
                startTime
            )
        )
        binding.fromTimeByTime.text =
            ScheduleUtils.getShowTimeString(startTime, is24Hour)
        updateStatusDescription()
    }

    private fun onEndTimeClick(calendar: GregorianCalendar) {
        calendar.timeInMillis = endTime.time
        TimePickerDialog(this, { _, hour, minute -> onEndTimePicked(hour, minute) },
            calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], is24Hour
        ).show()
    }

    private fun onEndTimePicked(hour: Int, minute: Int) {
        endTime = withTime(endTime.time, hour, minute)
        statusInfo!!.setEndTime(
            ScheduleUtils.formatTime(
                endTime
            )
        )
        binding.toTimeByTime.text =
            ScheduleUtils.getShowTimeString(endTime, is24Hour)
        updateStatusDescription()
    }

    /**
     * Opens the date picker at startTime's current date; the time of day is left untouched.
     */
    private fun onStartDateClick(calendar: GregorianCalendar) {
        calendar.timeInMillis = startTime.time
        DatePickerDialog(this, { _, year, month, dayOfMonth -> onStartDatePicked(year, month, dayOfMonth) }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).show()
    }

    /**
     * Only the date part changes; stored dates use the colon format while the label uses
     * ScheduleUtils.formatDate.
     */
    private fun onStartDatePicked(year: Int, month: Int, day: Int) {
        startTime = withDate(startTime.time, year, month, day)
        statusInfo!!.setStartDate(
            ScheduleUtils.formatDateColon(
                startTime
            )
        )
        binding.startDate.text =
            ScheduleUtils.formatDate(startTime)
        updateStatusDescription()
    }

    private fun onEndDateClick(calendar: GregorianCalendar) {
        calendar.timeInMillis = endTime.time
        DatePickerDialog(this, { _, year, month, dayOfMonth -> onEndDatePicked(year, month, dayOfMonth) }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).show()
    }

    private fun onEndDatePicked(year: Int, month: Int, dayOfMonth: Int) {
        endTime = withDate(endTime.time, year, month, dayOfMonth)
        statusInfo!!.setEndDate(
            ScheduleUtils.formatDateColon(
                endTime
            )
        )
        binding.endDate.text =
            ScheduleUtils.formatDate(endTime)
        updateStatusDescription()
    }

    /**
     * Same as onStartTimeClick, but its result goes to the date-mode label fromDateTime.
     */
    private fun onStartTimeAltClick(calendar: GregorianCalendar) {
        calendar.timeInMillis = startTime.time
        TimePickerDialog(this, { _, hour, minute -> onStartTimeAltPicked(hour, minute) },
            calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], is24Hour
        ).show()
    }

    private fun onStartTimeAltPicked(hour: Int, minute: Int) {
        startTime = withTime(startTime.time, hour, minute)
        statusInfo!!.setStartTime(
            ScheduleUtils.formatTime(
                startTime
            )
        )
        binding.fromDateTime.text =
            ScheduleUtils.getShowTimeString(startTime, is24Hour)
        updateStatusDescription()
    }

    private fun onEndTimeAltClick(calendar: GregorianCalendar) {
        calendar.timeInMillis = endTime.time
        TimePickerDialog(this, { _, hour, minute -> onEndTimeAltPicked(hour, minute) },
            calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], is24Hour
        ).show()
    }

    private fun onEndTimeAltPicked(hour: Int, minute: Int) {
        endTime = withTime(endTime.time, hour, minute)
        statusInfo!!.setEndTime(
            ScheduleUtils.formatTime(
                endTime
            )
        )
        binding.toDateTime.text =
            ScheduleUtils.getShowTimeString(endTime, is24Hour)
        updateStatusDescription()
    }

    /**
     * Same as onStartTimeClick, but its result goes to the weekday-mode label fromWdTime.
     */
    private fun onStartTimeAlt2Click(calendar: GregorianCalendar) {
        calendar.timeInMillis = startTime.time
        TimePickerDialog(this, { _, hour, minute -> onStartTimeAlt2Picked(hour, minute) },
            calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], is24Hour
        ).show()
    }

    private fun onStartTimeAlt2Picked(hour: Int, minute: Int) {
        startTime = withTime(startTime.time, hour, minute)
        statusInfo!!.setStartTime(
            ScheduleUtils.formatTime(
                startTime
            )
        )
        binding.fromWdTime.text =
            ScheduleUtils.getShowTimeString(startTime, is24Hour)
        updateStatusDescription()
    }

    private fun onEndTimeAlt2Click(calendar: GregorianCalendar) {
        calendar.timeInMillis = endTime.time
        TimePickerDialog(this, { _, hour, minute -> onEndTimeAlt2Picked(hour, minute) },
            calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], is24Hour
        ).show()
    }

    private fun onEndTimeAlt2Picked(hour: Int, minute: Int) {
        endTime = withTime(endTime.time, hour, minute)
        statusInfo!!.setEndTime(
            ScheduleUtils.formatTime(
                endTime
            )
        )
        binding.toWdTime.text =
            ScheduleUtils.getShowTimeString(endTime, is24Hour)
        updateStatusDescription()
    }

    /**
     * Only dialog 59 has a neutral action here; it stores the "show_tts_lang_missing" flag through
     * SettingsHandler.
     */
    override fun doNeutraleClick(result: Int, isMainOut: Boolean) {
        if (result == 59) {
            ttsDialogHelper?.saveBoolean("show_tts_lang_missing", true, true)
        }
    }

    /**
     * Must run after setContentView, since each set clones the current constraint layout.
     * manualLayout and baseLayout are plain clones, so manual mode shows the inflated layout.
     */
    private fun setupLayoutConstraints() {
        with(ConstraintSet()) {
            manualLayout = this
            clone(binding.constraintLayout)
        }

        with(ConstraintSet()) {
            baseLayout = this
            clone(binding.constraintLayout)
        }

        timeLayout = ConstraintSet().apply {
            clone(binding.constraintLayout)
            // 0 is View.VISIBLE, so each mode set only makes its own group of views visible on top
            // of the inflated state.
            setVisibility(R.id.from_time_by_time_text, 0)
            setVisibility(R.id.from_time_by_time, 0)
            setVisibility(R.id.to_time_by_time_text, 0)
            setVisibility(R.id.to_time_by_time, 0)
        }

        dateLayout = ConstraintSet().apply {
            clone(binding.constraintLayout)
            setVisibility(R.id.from_time_by_date_text, 0)
            setVisibility(R.id.start_date, 0)
            setVisibility(R.id.to_time_by_date_text, 0)
            setVisibility(R.id.from_date_time, 0)
            setVisibility(R.id.end_date_text, 0)
            setVisibility(R.id.end_date, 0)
            setVisibility(R.id.to_date_time_text, 0)
            setVisibility(R.id.to_date_time, 0)
        }

        weekdayLayout = ConstraintSet().apply {
            clone(binding.constraintLayout)
            setVisibility(R.id.from_wd_time_text, 0)
            setVisibility(R.id.from_wd_time, 0)
            setVisibility(R.id.to_wd_time_text, 0)
            setVisibility(R.id.to_wd_time, 0)
            setVisibility(R.id.repeat_by_days, 0)
        }
    }

    /**
     * 63 opens the editor for a new status, 64 and 65 edit the profile's current status, and 58
     * and 59 start the TTS data install; other ids do nothing.
     */
    override fun doPositiveClick(result: Int, isMainOut: Boolean) {
        Logger.debug(TAG, "doPositiveClick id=$result")

        when (result) {
            63 -> openStatusEditor(-1, true)

            64,
            65 -> openStatusEditor(statusInfo!!.statusId, false)

            58,
            59 -> openTtsInstall()
        }
    }

    override fun doNegativeClick(result: Int) {
    }

    /**
     * Returns the first position whose id matches, or 0 when none does, which covers the -1 id of
     * a new profile.
     */
    private fun indexOfStatus(profiles: List<Status>, statusId: Int): Int {
        profiles.indices.forEach { i ->
            if (profiles[i].getId() == statusId) {
                return i
            }
        }

        return 0
    }

    /**
     * Starts from the current moment and replaces only the given parts; a null date keeps today,
     * and seconds come from the current time.
     */
    private fun buildDate(time: IntArray?, date: IntArray?): Date {
        val calendar = Calendar.getInstance()
        time?.let {
            calendar[Calendar.HOUR_OF_DAY] = it[0]
            calendar[Calendar.MINUTE] = it[1]
        }

        date?.let {
            // Elements are read in the order day, month, year; the month goes straight into
            // Calendar.MONTH, which is zero-based.
            calendar[Calendar.DAY_OF_MONTH] = it[0]
            calendar[Calendar.MONTH] = it[1]
            calendar[Calendar.YEAR] = it[2]
        }

        return calendar.time
    }

    override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
        try {
            // Any exception while applying the selection is logged rather than allowed to crash
            // the spinner callback.
            Logger.debug(TAG, "onItemSelected position $position id $id was current_status_id ${statusInfo?.statusId}")
            val status = statusAdapter?.getStatusAt(position)
            status?.let { selectStatus(it) }
            Logger.debug(TAG, "SetStatus.onItemSelected set status_id ${selectedStatusId}")
        } catch (e: Exception) {
            Logger.exception(TAG, "SetStatus.onItemSelected exception=${e.message}", e)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        Logger.debug(TAG, "onNothingSelected ")
    }

    /**
     * The home (up) item finishes the screen without saving; super still gets the item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A click on the spinner while it has no entries shows the add-status prompt.
     */
    override fun onEmptyClick(parent: View) = showAddStatusDialog()

    /**
     * Holds display names for the spinner and keeps the Status list alongside it, so a spinner
     * position can be mapped back to its Status.
     */
    class StatusAdapter(
        context: Context,
        textViewResourceId: Int
    ) : ArrayAdapter<String>(context, textViewResourceId, ArrayList<String>()) {
        // Replaced on every setStatuses call; the names added to the adapter come from this list.
        private var trackedProfiles: List<Status> = ArrayList()

        // Adapter class displaying list of available responder statuses
        fun setStatuses(trackedProfiles: List<Status>) {
            this.trackedProfiles = trackedProfiles
            this.addAll(StatusNames.toNames(trackedProfiles))
        }

        // Returns null for an empty list or an out-of-range position; the range error is logged
        // instead of thrown.
        fun getStatusAt(position: Int): Status? {
            try {
                if (!trackedProfiles.isEmpty()) return trackedProfiles[position]
            } catch (e: IndexOutOfBoundsException) {
                Logger.error(TAG, "IndexOutOfBoundsException " + e.message)
            }
            return null
        }
    }

    /**
     * Inner class so it can read and write the activity's statusInfo; day is the 0 to 6 index
     * shared with refreshWeekdayChecks.
     */
    inner class DayToggleListener(
        private val day: Int
    ) : View.OnClickListener {

        // Click handler for a week day view
        override fun onClick(view: View) {
            // Toggle selected state of day
            val isDaySelected = statusInfo?.isRepeatDay(day) ?: false
            statusInfo?.setRepeatDay(day, !isDaySelected)
            refreshWeekdayChecks()

            // Update repeat type after the change
            if (!statusInfo!!.hasRepeatDays()) {
                // Clearing the last day calls setRepeatType(1), which sets senderType 1, stores
                // the picker dates and clears the repeat flags; any selected day sets senderType 2
                // and drops the dates.
                setRepeatType(1)
            } else {
                setRepeatType(2)
            }

            // Update status description
            updateStatusDescription()
        }
    }
}
