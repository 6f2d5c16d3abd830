/*
 * Shows the app's about screen, with the version, an optional website link and two hidden entries
 * unlocked by repeated taps. Taps on the image lead to a promo-code dialog, and taps on the
 * version number lead to a form that turns on debug logging. Both entries share one countdown
 * counter. While the "db_server_log" preference is true, a debug panel lets the user send logs,
 * write the log to a file picked through the system document picker, or turn debug off. Results
 * come back from PromoCodeViewModel and ServerRequestViewModel as LiveData events observed in
 * onCreate, and coroutines launched here run on the main dispatcher under a SupervisorJob.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.DocumentsContract
import android.provider.Settings
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import animation.AnalyticsLogger
import app.binding.AboutBinding
import app.dialogs.AlertDialogFragment
import com.zalneren.callsautoresponder.data.SettingsHandler
import app.ui.Constants
import app.ui.UiUtils
import app.viewmodel.CompletionStatus
import app.viewmodel.FlashLogEvent
import app.viewmodel.PromoCodeDataEvent
import app.viewmodel.PromoCodeViewModel
import app.viewmodel.RequestState
import app.viewmodel.ServerRequestViewModel
import app.viewmodel.TaskState
import app.viewmodel.UploadLogDataEvent
import com.google.android.material.snackbar.Snackbar
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.NotificationHandler
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils
import com.zalneren.callsautoresponder.service.WriteLogService
import com.zalneren.keywordmarketingautoresponder.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.listeners.DialogClickListener
import logging.Logger

/**
 * Implementing DialogClickListener lets AlertDialogFragment buttons call back doPositiveClick or
 * doNegativeClick with the numeric id the dialog was built with. Implementing CoroutineScope lets
 * the plain launch calls below use coroutineContext.
 */
class About : AppCompatActivity(), DialogClickListener, CoroutineScope {

    private lateinit var binding: AboutBinding
    /**
     * Created at the start of onCreate. coroutineContext reads it, so a launch before onCreate
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var job: Job
    private var preferences: SettingsHandler? = null
    private var analytics: AnalyticsLogger? = null

    /**
     * Taps still needed before a hidden dialog opens. The image and the version number decrement
     * the same counter, so taps on either one count toward whichever entry brings it to zero.
     */
    private var devHitCountdown = 0
    private var handler: Handler? = null
    /**
     * Time of the latest tap that left 1 to 4 taps remaining. The delayed reset check reads it to
     * tell whether a newer tap has come since.
     */
    private var lastHitTime: Long = 0
    /**
     * Kept in one field so that each new message can dismiss the one still on screen.
     */
    private var snackbar: Snackbar? = null
    private var aboutUrl: String? = null

    /**
     * The form values are held here between the debug dialog and startDebugMode, which clears them
     * after use.
     */
    private var userName: String? = null
    private var userEmail: String? = null
    private var bugDescription: String? = null

    /**
     * Both view models come from factories built on the application object, and viewModels keeps
     * the same instances across configuration changes.
     */
    private val promoViewModel: PromoCodeViewModel by viewModels {
        PromoCodeViewModel.create((application as CallsAutoresponderApplication))
    }

    private val debugViewModel: ServerRequestViewModel by viewModels {
        ServerRequestViewModel.create((application as CallsAutoresponderApplication))
    }

    /**
     * Seven taps are needed. The counter is reset after every dialog button, after the timeout,
     * and when debug is already on.
     */
    protected fun resetDevHitCountdown() {
        devHitCountdown = 7
    }

    /**
     * The order matters here: the job comes first for any launch, preferences are loaded before
     * updateDebugStatus reads them, and the binding is inflated before the setup methods touch its
     * views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        job = SupervisorJob()
        super.onCreate(savedInstanceState)

        preferences = SettingsHandler.getInstance(this)
        analytics = AnalyticsLogger(this)
        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // here, so the delayed reset checks run on the UI thread.
        handler = Handler()
        resetDevHitCountdown()

        binding = AboutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Logger.debug("About", "onCreate")

        binding.aboutVersionNumber.text = CallsAutoresponderApplication.getAppVersion(this)
        aboutUrl = resources.getString(R.string.about_url)
        // Only the button is hidden. aboutUrl is still loaded above.
        if (!Constants.isVisitWebEnabled(this)) binding.btnVisitWeb.visibility = View.GONE

        setupToolbar()
        setupPromoCodeEntry()
        setupDebugEntry()
        setupClickListeners()
        // Shows or hides the debug panel according to the stored flag, and wires its buttons.
        updateDebugStatus()

        // The !! means that a null value posted to this LiveData would throw inside the observer.
        promoViewModel.insertResult.observe(this) { event ->
            showPromoCodeResult(event!!)
        }

        promoViewModel.flushResult.observe(this) { event ->
            handleFlashLogState(event!!)
        }

        // Upload progress events from the server request drive the determinate progress bar.
        debugViewModel.progress.observe(this) { updateProgressState(it!!) }
    }

    private fun onBackClicked() {
        finish()
    }

    private fun onSetupVisitWebClicked() {
        val uri = aboutUrl
        // A null or empty URL does nothing. A device with no activity for ACTION_VIEW gets a log
        // entry rather than a crash.
        if (!TextUtils.isEmpty(uri)) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            } catch (e: ActivityNotFoundException) {
                Logger.error(
                    "About",
                    "btn_visit_web.onClick ActivityNotFoundException=" + e.message,
                    e
                )
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        actionBar?.setTitle(resources.getString(R.string.app_label))
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        // Both the binding's toolbar and its icon are null-checked, so the tint is skipped if
        // either is missing.
        binding.toolbar?.navigationIcon?.setTint(resources.getColor(R.color.white))
    }

    private fun setupClickListeners() {
        binding.btnCancel.setOnClickListener { onBackClicked() }

        binding.btnVisitWeb.setOnClickListener { onSetupVisitWebClicked() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home (up) arrow finishes the activity, but the result of super is still
            // returned.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Logger.debug("About", "onRequestPermissionsResult requestCode=$requestCode")
        // 111 is the write storage request issued by isPermissionsGranted
        if (requestCode == 111) {
            // Only the first result is checked because a single permission is requested. On grant
            // the picker opens at once, so the user need not tap the button again. A denial does
            // nothing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCreateFile()
            }
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Launchers must be registered while the activity is being created, which is why they are
     * property initializers. A RESULT_OK result starts debug mode.
     */
    private val debugLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            startDebugMode()
        }
    }
    /**
     * On RESULT_OK, the Uri returned by the document picker is passed on as a string. The !!
     * assumes the picker returned an Intent.
     */
    private val createFileLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            flushLogAndStopDebug(result.data!!.data.toString())
        }
    }

    /**
     * Opens the system create-document picker, with a suggested name made from the app run id plus
     * ".txt". EXTRA_INITIAL_URI is only added from Android Q (API 29) onward.
     */
    private fun launchCreateFile() {
        Logger.info("About", "createFile ")
        val pickerInitialUri = Uri.parse(Environment.DIRECTORY_DOWNLOADS)
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/txt"
            putExtra(Intent.EXTRA_TITLE, CallsAutoresponderApplication.getAppRunId() + ".txt")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri)
            }
        }
        createFileLauncher.launch(intent)
    }

    /**
     * The flush runs in a main-dispatcher coroutine. Its outcome arrives through the flushResult
     * observer, and handleFlashLogState then turns debug mode off.
     */
    private fun flushLogAndStopDebug(fileUri: String) {
        Logger.info("About", "flushLogFileAndStopDebug fileUri:$fileUri")
        launch { promoViewModel.flushLogToFile(fileUri) }
    }

    /**
     * This getter has a side effect. Below Android Q, if WRITE_EXTERNAL_STORAGE is missing, it
     * fires request 111 and returns false, and onRequestPermissionsResult opens the picker once
     * the permission is granted. From Q onward it returns true without checking.
     */
    private val isPermissionsGranted: Boolean
        get() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        111
                    )
                    false
                } else {
                    true
                }
            }
            return true
        }

    private fun setupPromoCodeEntry() {
        Logger.debug("About", "initInsertPromocodeProcess")
        binding.image.setOnClickListener { onAboutImageClicked() }
    }

    private fun setupDebugEntry() {
        binding.aboutVersionNumber.setOnClickListener { onDebugImageClicked() }
    }

    /**
     * Worked example: from 7, the first two taps leave 6 and 5 with no message. Taps three to six
     * leave 4 down to 1, and each shows the count. The seventh tap reaches 0 and opens the
     * promo-code dialog.
     */
    private fun onAboutImageClicked() {
        Logger.debug("About", "click on about image mDevHitCountdown=$devHitCountdown")
        if (devHitCountdown > 0) {
            devHitCountdown--
            when {
                devHitCountdown == 0 -> {
                    snackbar?.dismiss()
                    showPromoCodeDialog()
                }

                // Counts of 5 and 6 fall through the when. They neither show a message nor
                // schedule a reset.
                devHitCountdown in 1..4 -> {
                    lastHitTime = System.currentTimeMillis()
                    // Reset the countdown if no further tap follows within the timeout
                    handler!!.postDelayed({
                        if (System.currentTimeMillis() > lastHitTime + 4000L) {
                            resetDevHitCountdown()
                            snackbar?.dismiss()
                            Logger.debug("About", "Break turn debug On process.")
                        }
                    }, 4000L)
                    snackbar?.dismiss()
                    // The %s in the string resource is replaced with the remaining count, for
                    // example 3.
                    val message = resources.getString(R.string.show_promocode_countdown)
                        .replace("%s", devHitCountdown.toString())
                    snackbar = Snackbar.make(
                        findViewById(android.R.id.content),
                        message,
                        Snackbar.LENGTH_LONG
                    )
                    snackbar!!.show()
                }
            }
        }
    }

    /**
     * This uses the same counter and timeout as the image taps. At zero it checks the stored flag
     * first: if debug is already on, it resets the counter and shows a notice instead of the form.
     */
    private fun onDebugImageClicked() {
        if (devHitCountdown > 0) {
            devHitCountdown--
            when {
                devHitCountdown == 0 -> {
                    snackbar?.dismiss()
                    if (preferences?.getBoolean("db_server_log", false) == true) {
                        resetDevHitCountdown()
                        showDebugAlreadySnackbar()
                    } else {
                        showDebugModeDialog()
                    }
                }

                devHitCountdown in 1..4 -> {
                    lastHitTime = System.currentTimeMillis()
                    // Reset the countdown if no further tap follows within the timeout
                    handler!!.postDelayed(
                        {
                            if (System.currentTimeMillis() > lastHitTime + 4000L) {
                                resetDevHitCountdown()
                                snackbar?.dismiss()
                                Logger.debug("About", "Break turn debug On process.")
                            }
                        }, 4000L
                    )
                    snackbar?.dismiss()
                    val message = resources.getString(R.string.show_debug_countdown)
                        .replace("%s", devHitCountdown.toString())
                    snackbar = Snackbar.make(
                        findViewById(android.R.id.content),
                        message,
                        Snackbar.LENGTH_LONG
                    )
                    snackbar!!.show()
                }
            }
        } else if (devHitCountdown < 0) {
            showDebugAlreadySnackbar()
        }
    }

    private fun showDebugAlreadySnackbar() {
        snackbar?.dismiss()
        snackbar = Snackbar.make(
            findViewById(android.R.id.content),
            R.string.show_debug_already,
            Snackbar.LENGTH_LONG
        )
        snackbar?.show()
    }

    /**
     * The dialog can only be closed by its buttons. Both buttons reset the counter.
     */
    private fun showPromoCodeDialog() {
        val v = layoutInflater.inflate(R.layout.insert_promocode, null)
        val promocode = v.findViewById<EditText>(R.id.promo_code)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.insert_promocode_title)
        builder.setView(v)
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.btn_assign) { _, _ ->
            resetDevHitCountdown()
            val promoCodeAsString = promocode.text.toString()
            Logger.debug("About", "PromocodeDialog click on positive button")
            // The duplicate check runs at once on the main thread. A duplicate opens error dialog
            // 71, and any other code is inserted in a coroutine whose result comes back through
            // insertResult to showPromoCodeResult.
            if (promoViewModel.isPromoCodeUsed(this, promoCodeAsString)) {
                val dialogFragment = AlertDialogFragment.Builder.newInstance(
                    71,
                    R.string.error, R.string.promocode_duplication_error, R.string.btn_close
                ).setListener(this)
                dialogFragment.show(supportFragmentManager, "alertdialog")
            } else {
                launch { promoViewModel.insertPromoCode(promoCodeAsString) }
            }
        }
        builder.setNegativeButton(R.string.btn_cancel) { _, _ ->
            Logger.debug("About", "PromocodeDialog on Button cancel push")
            resetDevHitCountdown()
        }
        builder.setOnCancelListener { Logger.debug("About", "PromocodeDialog cancel dialog") }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * All three fields are required. If any is empty, error dialog 43 appears, and its negative
     * button reopens this form through doNegativeClick.
     */
    private fun showDebugModeDialog() {
        val v = layoutInflater.inflate(R.layout.start_debug_mode, null)
        val userNameEditText = v.findViewById<EditText>(R.id.debug_user_name)
        val userEmailEditText = v.findViewById<EditText>(R.id.debug_user_email)
        val bugDescriptionEditText = v.findViewById<EditText>(R.id.bug_description)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.debug_on_title)
        builder.setView(v)
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.btn_ok) { _, _ ->
            resetDevHitCountdown()
            userName = userNameEditText.text.toString()
            userEmail = userEmailEditText.text.toString()
            bugDescription = bugDescriptionEditText.text.toString()
            // Each single space becomes an underscore, so "a b c" becomes "a_b_c". Other
            // whitespace is kept.
            userName = Regex(" ").replace(userName!!, "_")
            Logger.debug(
                "About",
                "start Debug Mode userName=$userName userEmail=$userEmail bugDescription=$bugDescription"
            )
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userEmail) && !TextUtils.isEmpty(
                    bugDescription
                )
            ) {
                startDebugMode()
            } else {
                val dialogFragment: AlertDialogFragment = AlertDialogFragment.Builder.newInstanceWithButtons(
                        43,
                        R.string.error, R.string.missing_debug_data, null, R.string.btn_close
                    ).setListener(this)
                dialogFragment.show(supportFragmentManager, "alertdialog")

            }
        }
        builder.setNegativeButton(R.string.btn_cancel) { _, _ ->
            Logger.debug("About", "on Button cancel push")
            resetDevHitCountdown()
        }
        builder.setOnCancelListener { Logger.debug("About", "cancel dialog") }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Only id 81 has a positive action: it creates the debug notification channel and then opens
     * that channel's system settings page. Ids 70 and 71 match no branch here or in
     * doNegativeClick.
     */
    override fun doPositiveClick(id: Int, checked: Boolean) {
        Logger.debug("About", "doPositiveClick id=$id")
        when (id) {
            // Debug notification channel dialog
            81 -> {
                val notificationHandler = NotificationHandler.obtain(this)
                notificationHandler.createDebugNotificationChannel()
                showChannelNotificationSettings("debug_channel")
            }
        }
    }

    override fun doNegativeClick(id: Int) {
        when (id) {
            // Missing debug data dialog
            43 -> showDebugModeDialog()
            // Debug enable dialog
            81 -> startDebugMode()
        }
    }

    override fun doNeutraleClick(id: Int, checked: Boolean) {
    }

    /**
     * Turns on debug mode. It stores the flags and the suffixed user name, starts debug logging,
     * sends a "bug" message to the server, refreshes the panel and then clears the form fields.
     */
    private fun startDebugMode() {
        // Example: if the millisecond clock ends in 48213, a user name of "a_b" becomes
        // "a_b48213".
        val fullTime = System.currentTimeMillis().toString()
        // Suffix the user name with the last five digits of the current time
        userName += fullTime.substring(fullTime.length - 5, fullTime.length)
        preferences?.saveBoolean("db_server_log", true, false)
        preferences?.saveString("debug_user_name", userName, false)
        preferences?.saveBoolean("send_log_by_wifi", false, true)
        preferences?.saveLong("debug_mode_start_time", System.currentTimeMillis(), true)
        Logger.startDebugLog(this)
        // Builds one line of the form "appVersion=<v> userName=<n> userEmail=<e>
        // bugDescription=<d> ". That line is both logged and sent to the server.
        val message = StringBuilder()
        message.append("appVersion=").
                append(CallsAutoresponderApplication.getAppVersion(this)). append(" ").
                append("userName=").append(userName).append(" ").
                append("userEmail=").append(userEmail).append(" ").
                append("bugDescription=").append(bugDescription).append(" ")
        Logger.debug("Start Debug Mode", message.toString())
        debugViewModel.sendMessageToServer("bug", message.toString())
        updateDebugStatus()
        snackbar?.dismiss()
        snackbar = Snackbar.make(
            findViewById(android.R.id.content),
            R.string.debug_turned_on,
            Snackbar.LENGTH_LONG
        )
        snackbar!!.show()
        // The fields are cleared so that a later form starts from fresh input.
        userName = null
        userEmail = null
        bugDescription = null
    }

    /**
     * Clears the flag, stops the logger and WriteLogService, and turns off the debug status. It
     * then calls updateDebugStatus, which hides the debug panel.
     */
    private fun stopDebugMode() {
        preferences?.saveBoolean("db_server_log", false, true)
        Logger.stopDebugLog()
        WriteLogService.stop(this@About)
        StatusHandlerUtils.turnOffDebug(false, this@About)
        snackbar = Snackbar.make(
            findViewById(android.R.id.content),
            R.string.debug_turned_off,
            Snackbar.LENGTH_LONG
        )
        snackbar!!.show()
        updateDebugStatus()
    }

    /**
     * Returns true below Android O even though nothing is launched there. It returns false only
     * when no activity handles the channel settings intent.
     */
    private fun showChannelNotificationSettings(channelId: String): Boolean {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent: Intent =
                        Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.packageName)
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
                startActivityForResult(intent, 0x10)
            }
            return true
        } catch (e: ActivityNotFoundException) {
            Logger.info(
                "About",
                "showChannelNotificationSettingsScreen ActivityNotFoundException=" + e.message
            )
            return false
        }
    }

    /**
     * ERROR shows dialog 71, DONE shows a summary dialog, and any other state is only logged.
     */
    private fun showPromoCodeResult(event: PromoCodeDataEvent) {
        when (event.itemState) {
            RequestState.ERROR -> {
                val dialogFragment: AlertDialogFragment = AlertDialogFragment.Builder.newInstance(
                        71,
                        R.string.error, R.string.promocode_insert_error, R.string.btn_close).setListener(this)

                dialogFragment.show(supportFragmentManager, "alertdialog")
            }

            RequestState.DONE -> {
                // The first %s in the success string is replaced with the formatted keyword count,
                // followed by the page title for the months count and a period. Missing promo data
                // counts as 0 for both.
                val message = StringBuilder().append(
                    Regex("%s").replaceFirst(
                        resources.getString(R.string.promocode_inserted_sucessfull),
                        UiUtils.formatKeywordCount(
                            this,
                            event.promoCodeData?.keywordsNumber ?: 0, true
                        )
                    )
                ).append(" ")
                    .append(
                        UiUtils.getPageTitle(
                            this,
                            event.promoCodeData?.monthsCount ?: 0,
                            R.string.unlimited_promocode
                        )
                    ).append(".").toString()

                val dialogFragment = AlertDialogFragment.Builder.newInstanceWithMessage(
                        70,
                        R.string.info_title, message, R.string.btn_ok, 0
                    ).setListener(this)
                dialogFragment.show(supportFragmentManager, "alertdialog")
                // The analytics event is logged only on success.
                analytics?.logContentSelection("rewards_action", "add_promo_code", "sucess")
            }

            else -> {
                Logger.info("About", "PromoCode state " + event.itemState.name)
            }
        }
    }

    /**
     * Both ERROR and DONE end debug mode, so one flush attempt turns debug off whatever its
     * outcome. Other states are only logged.
     */
    private fun handleFlashLogState(event: FlashLogEvent) {
        when (event.itemState) {
            CompletionStatus.ERROR -> {
                showSnackbarOnUi(R.string.flash_log_error)
                stopDebugMode()
            }

            CompletionStatus.DONE -> {
                showSnackbarOnUi(R.string.flash_log_sucess)
                stopDebugMode()
            }

            else -> Logger.info("About", "FlashLog state ${event.itemState.name}")
        }
    }

    /**
     * runOnUiThread lets this be called from any thread. The snackbar stays local, so later
     * messages do not dismiss it through the field.
     */
    private fun showSnackbarOnUi(stringId: Int) {
        runOnUiThread {
            val snackbar = Snackbar.make(
                findViewById(android.R.id.content), stringId, Snackbar.LENGTH_LONG
            )
            snackbar.show()
        }
    }

    /**
     * The listeners are set again on every call. setOnClickListener replaces the earlier listener,
     * so repeated calls do not stack handlers.
     */
    private fun updateDebugStatus() {
        if (preferences?.getBoolean("db_server_log", false) == true) {
            // The name is read at this call and captured by the send-log listener, so the export
            // uses it even after stopDebugMode clears the flag.
            val userName = preferences?.getString("debug_user_name", "unknown") ?: "unknown"
            binding.debugLayout.visibility = View.VISIBLE
            binding.btnSendLog?.setOnClickListener { view: View? ->
                stopDebugMode()
                launch { debugViewModel.exportLogs(userName) }
            }


            binding.btnFlashLogToFile.setOnClickListener { view: View? ->
                if (isPermissionsGranted) {
                    launchCreateFile()
                }
            }
            binding.btnDebugTurnOff?.setOnClickListener { stopDebugMode() }

        } else {
            binding.debugLayout.visibility = View.GONE
        }
    }

    /**
     * A null progress value counts as 0. FINISH and ERROR both hide the bar, and NONE changes
     * nothing.
     */
    private fun updateProgressState(event: UploadLogDataEvent) {
        when (event.itemState) {
            TaskState.NONE -> { }
            TaskState.START -> binding.determinateBar?.visibility = View.VISIBLE
            TaskState.PROGRESS -> binding.determinateBar?.progress = event.progress ?: 0
            TaskState.FINISH -> binding.determinateBar?.visibility = View.GONE
            TaskState.ERROR -> binding.determinateBar?.visibility = View.GONE
        }
    }

    /**
     * With Dispatchers.Main, launched blocks may touch views. With the SupervisorJob, a failing
     * child does not cancel its siblings.
     */
    override val coroutineContext get() = job + Dispatchers.Main

    companion object
}
