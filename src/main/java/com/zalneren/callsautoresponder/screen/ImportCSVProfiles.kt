/*
 * Lets the user pick a CSV file and passes it to ImportCsvViewModel, which imports profiles from
 * it, then shows per-line errors and a final success dialog. The import button runs
 * askAllPermissionsAndPickFile. When both checkboxes are ticked, it first gates on contacts
 * permission, notification listener access and permission to post notifications. Any gate that
 * needs the user stops the chain, and a launcher or dialog callback resumes the remaining checks
 * before pickCsvFile. Results arrive through LiveData in onItemUpdated. A conflict pauses the
 * import until the conflict dialog's buttons call startImport again with the saved fileUri and
 * conflictLineNumber.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Annotation
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.binding.ImportCsvProfilesBinding
import app.dialogs.AlertDialogFragment
import app.listeners.DialogClickListener
import logging.Logger
import app.ui.Constants
import app.viewmodel.ImportCsvViewItemDataEvent
import app.viewmodel.ImportCsvViewModel
import app.viewmodel.ItemUpdateResult
import app.viewmodel.LineConflictError
import com.zalneren.keywordmarketingautoresponder.R

class ImportCSVProfiles : AppCompatActivity(), DialogClickListener {

    private lateinit var binding: ImportCsvProfilesBinding
    /**
     * Error text collected across result events, one message per line.
     */
    private var messageLog: String? = null
    /**
     * The four error templates below are read from resources in onCreate, each holding a %s for
     * the line number; onItemUpdated dereferences them with !!.
     */
    private var parsingLineError: String? = null
    private var insertError: String? = null
    private var generalError: String? = null
    private var paidError: String? = null
    /**
     * Kept after picking so a resumed import after a conflict reads the same file.
     */
    private var fileUri: Uri? = null
    /**
     * Line index of the latest conflict event, passed back to startImport when the user overrides
     * or skips.
     */
    private var conflictLineNumber: Int = 0

    /**
     * Scoped to this activity by viewModels, so the same instance is returned across calls within
     * the activity.
     */
    private val viewModel: ImportCsvViewModel by viewModels { ImportCsvViewModel.getInitializer() }

    /**
     * Built on first show and reused afterwards.
     */
    private val rationaleDialog: AlertDialog? by lazy {
        createRationaleDialog()
    }

    private fun createRationaleDialog(): AlertDialog {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.get_notified_title)
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setMessage(R.string.get_notification_permissions_rationale)
        // OK goes on to the system POST_NOTIFICATIONS request, which exists only from TIRAMISU on;
        // on older versions OK just closes the dialog.
        builder.setPositiveButton(R.string.btn_ok) { dialog, _ ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestShowAlarmPermission()
            }
            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.btn_later) { dialog, _ ->
            dialog.dismiss()
        }
        return builder.create()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.d(TAG, "onCreate")
        binding = ImportCsvProfilesBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)

        setupToolbar()
        setupDescription()

        binding.btnImportCsvProfiles.setOnClickListener {
            askAllPermissionsAndPickFile()
        }

        findViewById<Button>(R.id.btn_cancel)
            .setOnClickListener {
                finish()
            }

        // Loaded before the observer below is registered, so the templates are set by the time
        // onItemUpdated runs.
        parsingLineError = resources.getString(R.string.import_db_from_csv_parsing_line_error)
        insertError = resources.getString(R.string.import_db_from_csv_insert_message_not_respond)
        generalError = resources.getString(R.string.import_db_from_csv_general_error)
        paidError = resources.getString(R.string.import_db_from_csv_profile_run_paid_error)

        viewModel.getResultLiveData().observe(this) {
            onItemUpdated(it)
        }
    }

    /**
     * Turns the <annotation> span whose value is "help_link" in the description string into a
     * clickable URL span covering the same characters.
     */
    private fun setupDescription() {
        val textView = findViewById<TextView>(R.id.description_text)
        val spannable = SpannableString(getText(R.string.import_csv_profile_description))
        for (annotation in spannable.getSpans(0, spannable.length, Annotation::class.java)) {
            if (annotation.value == "help_link") {
                val url = resources.getString(R.string.help_link)
                spannable.setSpan(
                    URLSpan(url),
                    spannable.getSpanStart(annotation),
                    spannable.getSpanEnd(annotation),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        textView.text = spannable
        // Without LinkMovementMethod the URLSpan would be drawn but would not react to taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = resources.getString(R.string.import_profilers_csv_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        // Tints the up arrow so it stays visible on the toolbar background.
        binding.toolbar.navigationIcon?.setTint(resources.getColor(R.color.white))
    }

    /**
     * Dispatches one view model result: success ends the progress bar and shows the dialog, while
     * each line error appends a templated message or, for a conflict, asks the user how to
     * continue.
     */
    private fun onItemUpdated(event: ImportCsvViewItemDataEvent) {
        Logger.d(TAG, "onImportCsvViewEvent itemState:${event.itemState}")
        when (event.itemState) {
            ItemUpdateResult.ITEM_UPDATE_SUCCESSFULLY -> {
                Logger.d(TAG, "CheckImportListener.onUpdateSuccessfully")
                hideProgress()
                showSuccessDialog()
            }
            ItemUpdateResult.ITEM_UPDATE_ERROR -> {
                when (event.errorStateData?.errorState) {
                    LineConflictError.ERROR_ON_LINE_PARSE_ERROR -> {
                        Logger.d(TAG, "onLineParsingError lineNumber=${event.errorStateData?.lineNumber}")
                        appendMessage(Regex("%s").replaceFirst(parsingLineError!!, (event.errorStateData!!.lineNumber + 1).toString()))
                    }
                    LineConflictError.ERROR_ON_LINE_CONFLICT -> {
                        conflictLineNumber = event.errorStateData!!.lineNumber
                        var message = resources.getString(R.string.import_conflict_message)
                        // The first %s gets the status name and the second the line number. For
                        // example, status "Busy" at lineNumber 2 fills the template with "Busy"
                        // then "3". The name is escaped because $ or \ in it would otherwise be
                        // read as replacement syntax.
                        message = Regex("%s").replaceFirst(
                            message,
                            Regex.escapeReplacement(event.errorStateData!!.statusName ?: "")
                        )
                        message = Regex("%s").replaceFirst(message, (conflictLineNumber + 1).toString())
                        // Id 98 marks this conflict dialog in the click callbacks: positive
                        // overrides, neutral skips, negative stops, and the checkbox applies the
                        // choice to all later conflicts.
                        AlertDialogFragment.newInstanceWithMessageResources(
                            98,
                            R.string.warning_title, message, R.string.btn_override,
                            R.string.btn_cancel, R.string.btn_skip, R.string.do_this_for_all
                        ).setListener(this@ImportCSVProfiles)
                            .show(supportFragmentManager, "onLineConflictDialog")
                    }
                    LineConflictError.ERROR_ON_LINE_STATUS_PARAMS_ERROR -> {
                        Logger.d(TAG, "onLineStatusParamsError lineNumber=${event.errorStateData?.lineNumber}")
                        appendMessage(Regex("%s").replaceFirst(insertError!!, (event.errorStateData!!.lineNumber + 1).toString()))
                    }
                    LineConflictError.ERRORON_LINE_GENERAL_ERROR -> {
                        Logger.d(TAG, "onLineGeneralError lineNumber=${event.errorStateData?.lineNumber}")
                        appendMessage(Regex("%s").replaceFirst(generalError!!, (event.errorStateData!!.lineNumber + 1).toString()))
                    }
                    LineConflictError.ERROR_ON_LINE_PROFILE_RUN_PAID_ERROR -> {
                        Logger.d(TAG, "onLineProfileRunPaidError lineNumber=${event.errorStateData?.lineNumber}")
                        appendMessage(Regex("%s").replaceFirst(paidError!!, (event.errorStateData!!.lineNumber + 1).toString()))
                    }
                    // A missing errorStateData also lands here, because the safe call yields null;
                    // nothing is shown to the user.
                    null -> {
                        Logger.d(TAG, "Import Csv Unknown error.")
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the file picker was launched directly. A false return means a
     * permission prompt or dialog is pending, and its callback continues the chain.
     */
    private fun askAllPermissionsAndPickFile() : Boolean {
        Logger.d(TAG, "askAllPermissionsAndPickFile")
        // Permissions are requested only when profiles are both created and run; otherwise the
        // picker opens at once.
        if (binding.createProfileCheckbox.isChecked) {
            if (binding.runProfileCheckbox.isChecked) {
                // check Contacts
                if (ContextCompat.checkSelfPermission(this.applicationContext, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                    requestPermissionLauncher.launch(Manifest.permission.READ_CONTACTS)
                    return false
                }
                // Checked in this order: listener access, then posting notifications; each returns
                // true when it has shown something to the user.
                if (askNotificationPermission()) return false
                if (askShowNotificationPermissions()) return false
            }
        }
        pickCsvFile()
        return true
    }

    /**
     * Launchers are registered as property initializers, so they exist before the activity starts,
     * as registerForActivityResult requires.
     */
    private val requestPostNotificationLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                isGranted: Boolean -> onNotificationPermissionResult(isGranted)
        }

    private var settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult -> onNotificationSettingsResult(result) }

    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                isGranted: Boolean -> onRequestPermissionResult(isGranted)
        }


    /**
     * Returns true when this package lacks notification listener access and the explanatory dialog
     * (id 91) was shown; its positive button opens the listener settings screen.
     */
    private fun askNotificationPermission(): Boolean {
        val enabledListenersSet = NotificationManagerCompat.getEnabledListenerPackages(this)
        Logger.i(TAG, "askNotificationPermission enabledListenersSet:$enabledListenersSet")

        if (enabledListenersSet.contains(packageName)) {
            return false
        } else {
            Logger.d(TAG, "activateProfile No notification permissions")
            AlertDialogFragment.newInstanceWithResources(
                91,
                R.string.warning, R.string.need_notification_settings_desc, R.string.btn_ok,
                R.string.btn_cancel
            ).setListener(this@ImportCSVProfiles)
                .show(supportFragmentManager, "need_notification_permissions_desc_dialog")
            return true
        }
    }

    /**
     * Returns true when a prompt was shown. Below TIRAMISU isNotificationsEnabled reports true, so
     * this returns false and never prompts.
     */
    private fun askShowNotificationPermissions() : Boolean {
        val isEnabled = isNotificationsEnabled()
        Logger.i(TAG, "askShowNotificationPermisions isEnabled:$isEnabled")

        if (!isEnabled) {
            // If the user denied before, the rationale dialog is shown first; otherwise the system
            // request is launched directly.
            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                Logger.i(TAG, "shouldShowRequestPermissionRationale for POST_NOTIFICATIONS")
                rationaleDialog?.show()
                return true
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestShowAlarmPermission()
                    return true
                }
            }
        }
        return false
    }

    private fun isNotificationsEnabled(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val notificationManagerCompat = NotificationManagerCompat.from(this)
            notificationManagerCompat.areNotificationsEnabled()
        } else {
            true
        }
    }

    private fun openNotificationSettings() {
        // The listener-access settings screen is opened by its action string, and its result
        // returns to onNotificationSettingsResult.
        val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
        settingsLauncher.launch(intent)
    }

    /**
     * The result code is only logged; access is re-read from the system, and the picker opens only
     * if access is now granted and no further notification prompt was needed.
     */
    private fun onNotificationSettingsResult(result: ActivityResult) {
        Logger.i(TAG, "GetNotificationPermissionsSettings resultCode:${result.resultCode}")
        val enabledListenersSet = NotificationManagerCompat.getEnabledListenerPackages(this)
        Logger.i(TAG, "enabledListenersSet:$enabledListenersSet")
        if (enabledListenersSet.contains(packageName)) {
            if (!askShowNotificationPermissions()) {
                pickCsvFile()
            }
        }
    }

    private fun pickCsvFile() {
        Logger.d(TAG, "pickCsvFile")
        // including all .csv files into pick list to let user find and select specific file
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // The wildcard type with EXTRA_MIME_TYPES lets pickers that honour the extra narrow the
        // list to the two CSV types.
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("text/comma-separated-values", "text/csv"))

        pickFileLauncher.launch(intent)
    }

    private var pickFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult -> onPickFileResult(result) }

    private fun onPickFileResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val data: Intent? = result.data
            fileUri = data?.data
            Logger.d(TAG, "PICKFILE_REQUEST_CODE fileUri=$fileUri")
            showProgress()
            startImport(fileUri, 0, false, false, isSkipChecked = false, isOverrideChecked = false)
        }
    }

    private fun onNotificationPermissionResult(isGranted: Boolean) {
        Logger.i(TAG, "Notification permission result is $isGranted")
        if (isGranted) {
            pickCsvFile()
        }
    }

    /**
     * Contacts permission result. When granted, the chain continues with the two notification
     * checks; when denied, an error dialog names the app.
     */
    private fun onRequestPermissionResult(isGranted: Boolean) {
        Logger.i(TAG, "requestPermission isGranted:$isGranted")
        if (isGranted) {
            if (!askNotificationPermission() && !askShowNotificationPermissions()) {
                pickCsvFile()
            }
        } else {
            val appName: String = getString(R.string.app_name)
            var message = getString(R.string.no_permissions_for_activate_profile)
            // Unlike the templates above, replace fills every %s with the app name.
            message = message.replace("%s", appName)
            AlertDialogFragment.newInstanceWithMessageResources(
                79,
                R.string.error, message, R.string.btn_close,
                -1
            ).setListener(this@ImportCSVProfiles)
                .show(supportFragmentManager, "alertdialog")
        }
    }

    private fun requestShowAlarmPermission() {
        Logger.i(TAG, "requestShowAlarmPermission")
        requestPostNotificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun appendMessage(message: String) {
        // The first message is stored as is; later ones follow LINE_SEPARATOR, e.g. "a" then "b"
        // gives "a", LINE_SEPARATOR, "b".
        messageLog = if (!TextUtils.isEmpty(messageLog) )messageLog + Constants.LINE_SEPARATOR + message else message
        runOnUiThread {
            binding.importErrorText.text = messageLog
            // Scrolls to the bottom so the newest message is visible.
            binding.scrollView.fullScroll(View.FOCUS_DOWN)
        }
    }


    private fun showSuccessDialog() {
        AlertDialogFragment.newInstanceWithResources(
            96, 0,
            R.string.import_csv_db_sucess, R.string.btn_close
        ).setListener(this@ImportCSVProfiles)
            .show(supportFragmentManager, "alertdialog")
    }

    private fun showProgress() {
        binding.progressBar.visibility = View.VISIBLE
        binding.progressBar.progress = 0
    }

    private fun hideProgress() {
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Used both for the first run and to resume after a conflict; the two "All" flags carry the
     * dialog checkbox, and the other two say which button was pressed.
     */
    private fun startImport(uri: Uri?, conflictLineNumber: Int, isSkipAllChecked: Boolean,
        isOverrideAllChecked: Boolean, isSkipChecked: Boolean,
        isOverrideChecked: Boolean
    ) {
        // Clears the shown error text, but messageLog keeps its contents, so the next appended
        // message redisplays the earlier ones too.
        binding.importErrorText.text = ""
        // Checkbox states are read at call time, so a resumed import uses whatever is ticked when
        // the dialog button is pressed.
        val createProfiles = binding.createProfileCheckbox.isChecked
        val runProfiles = binding.runProfileCheckbox.isChecked

        try {
            // Blocks the calling thread for one second before handing off to the view model.
            Thread.sleep(1000)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        viewModel.importProfilesFromCsvFile(
            this, isSkipAllChecked, isOverrideAllChecked, isSkipChecked, isOverrideChecked,
            createProfiles, runProfiles, conflictLineNumber, uri.toString()
        )
    }

    override fun doNegativeClick(id: Int) {
        Logger.d(TAG, "doNegativeClick id=$id")
        // Cancelling the conflict dialog only hides the progress bar; the import is not resumed.
        if (id == 98) {
            hideProgress()
        }
    }

    override fun doPositiveClick(id: Int, checkBox: Boolean) {
        Logger.d(TAG, "doPositiveClick id=$id checkBox=$checkBox")
        when (id) {
            98 -> {
                // Override: resumes at the conflicting line with isOverrideChecked set, and the
                // dialog checkbox becomes override-all.
                startImport(fileUri, conflictLineNumber, false, checkBox, isSkipChecked = false, isOverrideChecked = true)
            }
            91 -> {
                // Positive on the listener-access dialog opens the settings screen, whose result
                // continues the permission chain.
                openNotificationSettings()
            }
        }
    }

    override fun doNeutraleClick(id: Int, checkBox: Boolean) {
        Logger.d(TAG, "doNeutraleClick id=$id checkBox=$checkBox")
        if (id == 98) {
            // Skip: resumes at the conflicting line with isSkipChecked set, and the dialog
            // checkbox becomes skip-all.
            startImport(fileUri, conflictLineNumber, checkBox, false, isSkipChecked = true, isOverrideChecked = false)
        }
    }

    companion object {
        private const val TAG = "ImportCSVProfiles"
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes this screen; the call still falls through to the
        // superclass.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
