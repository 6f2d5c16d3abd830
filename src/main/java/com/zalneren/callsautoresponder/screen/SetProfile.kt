/*
 * Shows the responder profile list screen: a profile fragment, a floating button that opens the
 * add-profile screen, and start-up dialogs picked once per new activity instance. onCreate may
 * first send the user to the tutorial and finish. Otherwise it launches a main-thread coroutine
 * that shows at most one dialog: keyword turn-off, keyword warning, activation description, or
 * update prompt. Each is gated by flags in SettingsHandler that are cleared or set once used. The
 * Buy button in dialogs 67 and 68 opens BuyKeywords, and the coroutine job lives from onCreate to
 * onDestroy.
 */
package com.zalneren.callsautoresponder.screen

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils
import com.zalneren.keywordmarketingautoresponder.R
import animation.AnalyticsLogger
import animation.ExportStatus
import app.binding.SetProfileBinding
import app.data.model.ProfileDetails
import app.dialogs.AlertDialogFragment
import com.zalneren.callsautoresponder.data.SettingsHandler
import app.ui.Constants
import app.ui.UiUtils
import billing.BillingViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import app.listeners.DialogClickListener
import logging.Logger
import java.io.Serializable
import java.util.Arrays
import java.util.Date

/**
 * Takes several listener roles: dialog fragment button callbacks, status messages from
 * StatusHandlerUtils while started, and spinner selection, whose callbacks here do nothing.
 */
class SetProfile : AppCompatActivity(), AdapterView.OnItemSelectedListener,
    StatusHandlerUtils.StatusListener,
    DialogClickListener, CoroutineScope {

    /**
     * The factory runs on first access, which in this class is the keyword count check inside the
     * start-up coroutine.
     */
    private val viewModel by viewModels<BillingViewModel> { createViewModelFactory() }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        return BillingViewModel.createFactory(application as CallsAutoresponderApplication)
    }

    private fun createProfileFragment(): ProfileFragment {
        return ProfileFragment.newInstance(3,R.string.add_responder_profile)
    }

   /**
    * Priority order: keyword dialogs win, then the activation description, then the update prompt.
    * need_update is cleared only when the update dialog is actually shown, so a launch that shows
    * another dialog leaves it set for a later start.
    */
   private suspend fun checkActivateDialogs() {
        if (showKeywordDialogsOnStart()) return

        if (needShowActivateDescrDialog()) {
            showActivateDescrDialog()
        } else if (preferences?.getBoolean("need_update", false) == true) {
            updateDialog.show()
            preferences?.saveBoolean("need_update", false, true)
        }
    }

    /**
     * showActivateDescr comes from the launching intent, while the opt-out flag is written when
     * the info dialog is built, so after its first display it is not offered again.
     */
    private fun needShowActivateDescrDialog(): Boolean {
        val dontShowActivateDescription = preferences?.getBoolean("dont_show_activate_descr", false) ?: false
        Logger.d(TAG, "needShowActivateDescrDialog showActivateDescrDialog=" + showActivateDescr + " dontShowActivateDescription=" + dontShowActivateDescription)
        return (showActivateDescr && !dontShowActivateDescription)
    }

    private lateinit var binding: SetProfileBinding

    private var listener: ProfileDetails? = null
    /**
     * Both dialogs are built lazily on first show, so their builders run at most once per activity
     * instance.
     */
    private val updateDialog: AlertDialog by lazy { createUpdateDialog() }
    private val infoDialog: AlertDialog by lazy { createInfoDialog() }
    private var helpShown = false
    private var showActivateDescr = false
    private var freeKeywords = ArrayList<String>()

    /**
     * Stays -1 until onCreate reads the status_type extra, which defaults to 3.
     */
    private var statusType = -1

    /**
     * Sent to the tracker in onStart only when it holds text.
     */
    private val actionLog = StringBuilder()
    private var preferences: SettingsHandler? = null
    private var tracker: AnalyticsLogger? = null

    /**
     * An instance field, so a recreated activity, for example after rotation, starts with true
     * again and repeats the dialog check.
     */
    private var firstStart = true
    private lateinit var job: Job
    /**
     * Binds launched coroutines to the main thread and to job, so cancelling job in onDestroy
     * stops them. job must be set in onCreate before any launch, or reading this property throws.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private fun createInfoDialog(): AlertDialog {
        val infoBuilder = AlertDialog.Builder(this)
        infoBuilder.setTitle(R.string.info_title)
        val infoView = layoutInflater.inflate(R.layout.keyword_info_dialog, null)
        val supportedMessengers = infoView.findViewById<TextView>(R.id.supported_messengers)
        val htmlString = resources.getString(R.string.activate_description1)
        val link = resources.getString(R.string.first_supported_messenger_market_link)
        // The link spans the trailing messenger name. For a 40-character description ending in an
        // 8-character name, the range is 32 to 40.
        val beginIndex = htmlString.length - resources.getString(R.string.first_supported_messenger).length
        UiUtils.setLinkText(this, supportedMessengers, false, htmlString, link, beginIndex, htmlString.length)
        infoBuilder.setView(infoView)
        infoBuilder.setPositiveButton(R.string.btn_ok) { dialog, which -> dismissDialog(dialog, which) }

        // Runs when the dialog is built, which the lazy property delays until its first show.
        preferences?.saveBoolean("dont_show_activate_descr", true, true)
        return infoBuilder.create()
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun createUpdateDialog(): AlertDialog {
        val updateBuilder = AlertDialog.Builder(this)
        updateBuilder.setTitle(R.string.update_dialog_title)
        updateBuilder.setMessage(R.string.update_dialog_main_message)
        updateBuilder.setPositiveButton(R.string.btn_update) { dialog, which -> onUpdateConfirmed(dialog, which) }
        updateBuilder.setNegativeButton(R.string.btn_later) { dialog, which -> onUpdateLater(dialog, which) }
        return updateBuilder.create()
    }

    private fun onUpdateConfirmed(dialog: DialogInterface, which: Int) {
        openMarketPage()
        dialog.dismiss()
    }

    private fun onUpdateLater(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    fun setListener(listener: ProfileDetails) {
        this.listener = listener
    }

    private fun onFloatingButtonClick(view: View) {
        Logger.d(TAG, "floatingActionButton onClick")
        openAddProfileScreen()
    }

    /**
     * The target class is chosen at runtime by the application. The extra tells that screen it was
     * opened from here.
     */
    private fun openAddProfileScreen() {
        val openClass = CallsAutoresponderApplication.getAddProfileClass(this)
        Logger.d(TAG, "openAddProfileScreen addProfileClass=" + openClass.name)
        val addProfile = Intent(this, openClass)

        addProfile.putExtra("FromSetProfile", true)
        startActivity(addProfile)

    }

    private fun showActivateDescrDialog() {
        Logger.d(TAG, "showActivateDescrDialog")
        infoDialog.show()
    }

    override fun showMessage(info: String) {
        Snackbar.make(findViewById<View>(android.R.id.content), info, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Returns true only when it has shown a dialog, which tells checkActivateDialogs to stop. The
     * turn-off flag is cleared after showing, so that dialog appears once per setting.
     */
    private suspend fun showKeywordDialogsOnStart(): Boolean {
        val turnedOff = preferences?.getBoolean("show_keyword_turn_off_dlg", false) ?: false
        Logger.d(TAG, "showKeywordDialogsOnStart turnedOff=$turnedOff")
        if (turnedOff) {
            showKeywordTurnOffDialog()
            preferences?.saveBoolean("show_keyword_turn_off_dlg", false, true)
            return true
        }
        val ifPaidKeywordCountIsOk = viewModel.isKeywordCountOk(null)
        Logger.d(TAG, "showKeywordDialogsOnStart ifPaidKeywordCountIsOk=$ifPaidKeywordCountIsOk")
        if (!ifPaidKeywordCountIsOk) {
            // This local shadows the nullable field with a non-null instance, so the calls below
            // need no safe operator.
            val preferences = SettingsHandler.getInstance(this)
            val warningTimeStart = preferences.getLong("warninng_time_start", 0)
            val currentTime = System.currentTimeMillis()
            // Records when the warning was first shown; a zero or negative value means not yet.
            // Both branches show the same dialog. The key's spelling must match wherever else it
            // is read.
            if (warningTimeStart <= 0) {
                Logger.d(TAG, "showKeywordDialogsOnStart warningTimeStart=$warningTimeStart")
                preferences.saveLong("warninng_time_start", currentTime, true)
                showKeywordWarningDialog()
            } else {
                Logger.d(TAG, "showKeywordDialogsOnStart warningTimeStart=" + Date(warningTimeStart))
                showKeywordWarningDialog()
            }
            return true
        }
        return false
    }

    private fun showKeywordTurnOffDialog() {
        // The ids 67 and 68 are the values doPositiveClick matches on, so they must stay in step.
        val dialogFragment = AlertDialogFragment.newInstanceWithResources(68, R.string.warning_title, R.string.keyword_turn_off_msg, R.string.btn_buy, R.string.btn_close)
            .setListener(this)
        dialogFragment.show(supportFragmentManager, "keyword_turn_off")
    }

    private fun showKeywordWarningDialog() {
        val dialogFragment = AlertDialogFragment.newInstanceWithResources(67, R.string.warning_title, R.string.keyword_warning_msg, R.string.btn_buy, R.string.btn_close)
            .setListener(this)
        dialogFragment.show(supportFragmentManager, "keyword_worning")
    }

    override fun doNegativeClick(id: Int) {
        Logger.d(TAG, "doNegativeClick id=$id")
    }

    override fun doNeutraleClick(id: Int, checked: Boolean) {
        Logger.d(TAG, "doNeutraleClick id=$id")
    }

    /**
     * Only dialogs 67 and 68 react, both opening the purchase screen; other ids are just logged.
     */
    override fun doPositiveClick(id: Int, checked: Boolean) {
        Logger.d(TAG, "doPositiveClick id=$id")
        when (id) {
            // keyword warning (67) and keyword turn-off (68) dialogs
            67, 68 -> {
                val intent = Intent(this, BuyKeywords::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * The cast lets a null profile id be stored as a Serializable extra, which an Int parameter
     * alone could not carry.
     */
    fun openEditStatus(profileId: Int?, statusId: Int, currentType: Int) {
        val intent = Intent(this, EditResponderStatus::class.java)
        intent.putExtra("open_add", false)
        intent.putExtra("profile_id", profileId as Serializable?)
        intent.putExtra("status_id", statusId)
        intent.putExtra("status_type", currentType)
        Logger.d(TAG, "open edit status for status id $statusId")
        startActivity(intent)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()

        helpShown = false
        Logger.d(TAG, "onCreate")
        preferences = SettingsHandler.getInstance(this)
        tracker = AnalyticsLogger(this)
        val intent = intent
        statusType = intent.getIntExtra("status_type", 3)
        showActivateDescr = intent.getBooleanExtra("show_activate_dialog", false)
        Logger.d(TAG, "initialization currentType=" + statusType + " showActivateDescrDialog=" + showActivateDescr)
        // When the tutorial is needed and the run status is 3, it opens Help, moves the status to
        // 4 so this branch is not taken again, and finishes before any layout is inflated.
        val runStatus = preferences?.getInt("run_status", 1)
        if (Constants.isTutorialNeeded(this) == true && runStatus == 3) {
            helpShown = true
            val help = Intent(this, Help::class.java)
            help.putExtra("first_start", true)
            startActivity(help)
            preferences?.saveInt("run_status", 4, true)
            finish()
            return
        }

        binding = SetProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Create the ProfileFragment
        val profileFragment = createProfileFragment()

        // After recreation the fragment manager restores the earlier fragment, so adding again
        // would show two lists. The instance created above is then simply discarded.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.profiles_container, profileFragment)
                .commit()
        }

        binding.dataBinding.floatingActionButton.bringToFront()
        binding.dataBinding.floatingActionButton.setOnClickListener { onFloatingButtonClick(it) }

        val keywordsString = resources.getString(R.string.free_keywords)
        // Splits without trimming, so "a, b" gives "a" and " b".
        freeKeywords = ArrayList(Arrays.asList(*keywordsString.split(",").toTypedArray()))

        if (firstStart) {
            firstStart = false

            // Runs on the main dispatcher through coroutineContext, so the dialogs are shown on
            // the UI thread.
            launch {
                checkActivateDialogs()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow closes the screen, and the item is still passed to the superclass.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started and cleared in onStop, so status messages never reach a
        // stopped activity.
        StatusHandlerUtils.setStatusListener(this)

        if (actionLog.toString().isNotEmpty()) {
            tracker?.logContentSelection("warning_action", "menu_press", actionLog.toString())
        }
    }

    override fun onStop() {
        StatusHandlerUtils.clearListener()
        super.onStop()
    }

    override fun onDestroy() {
        // Cancels any start-up coroutine still running so it cannot show dialogs on a destroyed
        // activity.
        job.cancel()
        super.onDestroy()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {}

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * Any exception from opening the market page is logged and swallowed, so a failure leaves the
     * user on this screen.
     */
    private fun openMarketPage() {
        try {
            ExportStatus(this).open()
        } catch (e: Exception) {
            Logger.e(TAG, "Error open market : " + e.message, e)
        }
    }

    companion object {
        private const val TAG = "SetProfile"
    }
}
