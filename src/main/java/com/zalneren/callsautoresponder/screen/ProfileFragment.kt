/*
 * Shows the user's responder profiles in a RecyclerView and lets them switch one profile or all
 * profiles on or off, and mark profiles for deletion. Profile lists arrive from
 * ProfileListViewModel LiveData and are loaded into the adapter's SortedList. Switching a profile
 * on runs a chain of checks: keyword subscriptions, contacts, notification listener, exact alarms,
 * write settings or notification policy, and posting notifications. Any step that has to show a
 * dialog or a settings screen ends the chain, and its button or result callback starts it again
 * with adjusted flags. The chain ends in activateProfileEnd, which activates the selected profile
 * or every waiting one. The checked-change listeners set selectedProfile and turnAllProfiles
 * before the chain starts, and the chain reads them on every pass.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.format.DateFormat
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback
import billing.BillingViewModel
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.data.SettingsHandler
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils
import com.zalneren.keywordmarketingautoresponder.R
import app.ui.Constants
import app.ui.UiUtils
import app.binding.ProfileFragmentBinding
import app.binding.ProfileItemBinding
import app.dialogs.AlertDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.listeners.DialogClickListener
import logging.Logger
import app.data.model.ProfileDetails
import app.data.model.ProfilesData
import animation.AnalyticsLogger
import animation.CardFlipAnimator
import animation.PreferenceData
import animation.ScheduleUtils
import utils.ViewVisibility
import app.viewmodel.ItemActivation
import app.viewmodel.ProfileListViewItemDataEvent
import app.viewmodel.ProfileListViewModel
import app.viewmodel.SendingMessagesViewModel
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext

/**
 * The fragment is its own coroutine scope, so a bare launch here runs on Main under the Job made
 * in onCreateView. It is also the listener for the AlertDialogFragment that asks for more
 * subscriptions.
 */
open class ProfileFragment : Fragment(),
    CoroutineScope,
    DialogClickListener {
    /**
     * Only assigned in onCreateView; reading binding before that makes the !! throw.
     */
    private var _binding: ProfileFragmentBinding? = null
    private val binding: ProfileFragmentBinding
        get() = _binding!!

    /**
     * Created in onCreateView and cancelled through cancel() in onDestroy. Reading
     * coroutineContext before onCreateView throws, because the lateinit is still unset.
     */
    private lateinit var job: Job
    override val coroutineContext: CoroutineContext
        get() = job.plus(Dispatchers.Main)

    /**
     * Created in onViewCreated; calls made through ?. do nothing before that.
     */
    private var mProfilesAdapter: ProfileAdapter? = null
    private var mSettings: SettingsHandler? = null

    // set by the touch listeners so that only user toggles of the switches are handled
    private var isTouched: Boolean = false
    private var isAllTouched: Boolean = false

    /**
     * Stays -1 until onViewCreated sets it to 3. It is then passed to removeAllProfiles and
     * activeAllProfiles.
     */
    private var currentType: Int = -1
    private var mAnalytics: AnalyticsLogger? = null
    /**
     * Set by casting the host activity in onViewCreated and cleared in onDestroy. onBindViewHolder
     * skips binding while it is null.
     */
    var parentActivity: SetProfile? = null
        private set
    /**
     * Changed only through turnDeleteMode. The back callback, row clicks and markItemAsDeleted
     * read it.
     */
    private var isDeleteMode: Boolean = false

    @JvmField
    protected var unlockDefaultProfilePrice: String? = null
    @JvmField
    protected var unlockAllPrice: String? = null
    /**
     * Filled in onViewCreated from the system 12/24-hour setting and read by bindResponderView
     * when it formats times.
     */
    protected var is24Format: Boolean = false
    /**
     * Set by a row switch's checked-change listener before turnProfile runs. The single-profile
     * path of the activation chain, openSetScreen() and isNeedVibrateOff all read it.
     */
    protected var selectedProfile: ProfileDetails? = null

    protected var showUnlockFunctionalityDialog: Boolean = false
    /**
     * A row shows its alarm icon only when this is true and the profile has an alarm and is not
     * the default.
     */
    var alarmUnlocked: Boolean = false
    /**
     * Read once from the fragment arguments in onCreate, with 0 when absent. It is passed on when
     * the status editor is opened.
     */
    var type: Int = 0
        private set
    private var uiUtils: UiUtils? = null
    private var _profileList: ListView? = null
    /**
     * The row highlighted while its context menu is open, so onContextMenuClosed can restore its
     * background.
     */
    private var _menuSelectedView: View? = null

    /**
     * Every dialog here is built lazily on first use, so requireContext runs only once the
     * fragment is attached. OK restarts the chain with describeDoNotDisturb and
     * checkWriteSettingsAccess both false. showWriteSettingsAccess then returns false, and
     * activation goes on without opening the notification policy screen.
     */
    private val missingNotificationPolicyAccessAlertDialog: AlertDialog? by lazy {
        val dialogBuilder = AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.warning)
            setMessage(R.string.notification_policy_access_description)
            setPositiveButton(R.string.btn_ok) { dialog: DialogInterface, _ ->
                activateProfile(false, false, true)
                dialog.dismiss()
            }
        }
        dialogBuilder.create()
    }

    /**
     * OK restarts the chain with checkWriteSettingsAccess true. On the next pass,
     * showWriteSettingsAccess takes its second branch and opens the system screen for the missing
     * access.
     */
    private val missingWriteSettingsAccessAlertDialog: AlertDialog? by lazy {
        val dialogBuilder = AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.warning)
            setMessage(R.string.write_settings_access_description)
            setPositiveButton(R.string.btn_ok) { dialog: DialogInterface, _ ->
                activateProfile(false, true, true)
                dialog.dismiss()
            }
        }
        dialogBuilder.create()
    }

    /**
     * Information only. It is shown after the user comes back from the exact alarm settings screen
     * and exact alarms are still not allowed.
     */
    private val missingScheduleExactAlarmAlertDialog: AlertDialog? by lazy {
        val dialogBuilder = AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.warning)
            setMessage(R.string.need_schedule_exact_alarm_settings_desc1)
            setPositiveButton(R.string.btn_ok) { dialog: DialogInterface, _ ->
                dialog.dismiss()
            }
        }
        dialogBuilder.create()
    }
    /**
     * Shown by askAlarmManagerPermission, which only runs the check on API 31+. The version test
     * guards the call that opens the exact alarm settings screen.
     */
    private val alarmManagerPermissionAlertDialog: AlertDialog? by lazy {
        val dialogBuilder = AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.warning)
            setMessage(R.string.need_schedule_exact_alarm_settings_desc1)
            setPositiveButton(R.string.btn_ok) { dialog: DialogInterface, _ ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    openSetScheduleExactAlarmSettingsScreen()
                }
                dialog.dismiss()
            }
            setNegativeButton(R.string.btn_cancel) { dialog: DialogInterface, _ ->
                dialog.dismiss()
            }
        }
        dialogBuilder.create()
    }
    /**
     * OK opens the notification listener settings.
     * openNotificationPermissionsSettingsScreenForResult handles the return.
     */
    private val notificationPermissionAlertDialog: AlertDialog? by lazy {
        val dialogBuilder = AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.warning)
            setMessage(R.string.need_notification_settings_desc)
            setPositiveButton(R.string.btn_ok) { dialog: DialogInterface, _ ->
                openGetNotificationPermissionsSettingsScreen()
                dialog.dismiss()
            }
            setNegativeButton(R.string.btn_cancel) { dialog: DialogInterface, _ ->
                dialog.dismiss()
            }
        }
        dialogBuilder.create()
    }

    /**
     * Shown when the system asks for a rationale before POST_NOTIFICATIONS. OK makes the request
     * on API 33+, where that runtime permission exists. Later just closes the dialog, so
     * activation stops there.
     */
    private val requestNotificationPermissionRationaleDialog: AlertDialog? by lazy {
        val dialogBuilder = AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.get_notified_title)
            setIcon(R.mipmap.ic_launcher)
            setMessage(R.string.get_notification_permissions_rationale)
            setPositiveButton(R.string.btn_ok) { dialog: DialogInterface, _ ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestShowNotificationPermission()
                }
                dialog.dismiss()
            }
            setNegativeButton(R.string.btn_later) { dialog: DialogInterface, _ ->
                dialog.dismiss()
            }
        }
        dialogBuilder.create()
    }

    /**
     * Shown by activateProfile(ProfilesData, …) when a profile's start has already passed. OK
     * opens the editor for selectedProfile so a new time can be set.
     */
    private val statusResponderInPastAlertDialog: AlertDialog? by lazy {
        val dialogBuilder = AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.warning)
            setMessage(R.string.responder_activated_in_past)
            setPositiveButton(R.string.btn_ok) { dialog: DialogInterface, _ ->
                openSetScreen()
                dialog.dismiss()
            }
            setNegativeButton(R.string.btn_cancel) { dialog: DialogInterface, _ ->
                dialog.dismiss()
            }
        }
        dialogBuilder.create()
    }

    /**
     * A scope on the IO dispatcher that is not tied to the job. markItemAsDeleted uses it to hop
     * to Main before it leaves delete mode.
     */
    val uiScope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Working profiles get the selected background; all others get the plain one. view must be
     * non-null.
     */
    private fun setProfileBackground(view: View?, isWorking: Boolean) {
        if (isWorking) {
            view!!.setBackgroundColor(resources.getColor(R.color.selected_light_bg))
            return
        }
        view!!.setBackgroundResource(R.color.light_bg)
    }

    fun getRunnable(f: () -> Unit): Runnable {
        return Runnable { f() }
    }

    /**
     * The back callback is bound to this fragment's lifecycle. In delete mode, Back leaves delete
     * mode. Otherwise the callback disables itself and forwards Back to the activity, so the
     * dispatcher moves on to the next handler. It stays disabled after that.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAnalytics = AnalyticsLogger(requireContext())
        mSettings = SettingsHandler.getInstance(requireContext())
        type = arguments?.getInt(PARAM_TYPE, 0) ?: 0
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isDeleteMode) {
                    mProfilesAdapter?.exitDeleteMode()
                } else if (isEnabled) {
                    isEnabled = false
                    requireActivity().onBackPressed()
                }
            }

        })
    }


    /**
     * Default, working and active profiles get an info dialog instead of a menu, and the menu
     * stays empty. Other rows are highlighted and remembered in _menuSelectedView so the highlight
     * can be removed when the menu closes.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        Logger.debug(TAG, "onCreateContextMenu currentType=$type id=" + v.id)
        val info = menuInfo as AdapterView.AdapterContextMenuInfo?
        val profileData = mProfilesAdapter!!.getProfile(info!!.position)

        // The default-profile check comes first, so a default profile that is also active gets the
        // default-profile message.
        if (profileData.profilesData.isDefault == 1 || profileData.profilesData.working == 1 || profileData.profilesData.isActive()) {
            Logger.debug(TAG, "context menu cannot be shown")
            if (profileData.profilesData.isDefault == 1) {
                showCannotDeleteDefaultProfileDialog()
            } else {
                showCannotDeleteActiveOrWorkingDialog()
            }
        } else {
            info.targetView
                .setBackgroundColor(resources.getColor(R.color.selected_light_bg))
            _menuSelectedView = info.targetView
            val inflater = parentActivity!!.menuInflater
            if (profileData.profilesData.isDefault == 1) {
                inflater.inflate(R.menu.profile_menu_with_default, menu)
            } else {
                inflater.inflate(R.menu.profile_menu, menu)
            }
        }
    }

    /**
     * Returns false when the fragment is not user-visible, so other handlers can take the event.
     * The known menu ids consume the event after the row background is restored.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        val isParentSelected = userVisibleHint
        Logger.debug(TAG, "onContextItemSelected parent selected=$isParentSelected")
        if (!isParentSelected) {
            return false
        }
        Logger.debug(TAG, "onContextItemSelected id=" + item.itemId)
        val info = item.menuInfo as AdapterView.AdapterContextMenuInfo
        info.targetView.setBackgroundResource(R.color.light_bg)
        when (item.itemId) {
            R.id.useAsDefault -> {
                return true
            }

            R.id.editProfile -> {
                return true
            }

            R.id.deleteProfile -> {
                return true
            }

            else -> return super.onContextItemSelected(item)
        }
    }

    /**
     * Restores the highlight set in onCreateContextMenu and forgets the row so it is not reset
     * twice.
     */
    fun onContextMenuClosed(menu: Menu) {
        if (_menuSelectedView != null) {
            _menuSelectedView!!.setBackgroundResource(R.color.light_bg)
            _menuSelectedView = null
        }
    }

    /**
     * Each new view gets a fresh Job, so coroutineContext is usable from here on.
     */
    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        job = Job()
        _binding = ProfileFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * cancel() comes from CoroutineScope and cancels job, which stops any launch still pending
     * from the activation chain.
     */
    override fun onDestroy() {
        Logger.debug(TAG, "onDestroy")
        parentActivity = null
        _profileList = null
        _menuSelectedView = null
        super.onDestroy()

        cancel()
    }

    /**
     * Stable ids rely on getItemId, which returns each profile's rowId. Both LiveData observers
     * use viewLifecycleOwner, so updates stop when the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentActivity = activity as SetProfile
        uiUtils = UiUtils(requireContext())
        mProfilesAdapter = ProfileAdapter().also { it.setHasStableIds(true) }
        binding.profilesList.adapter = mProfilesAdapter

        currentType = 3
        val frameworkTimeFormat = DateFormat.is24HourFormat(requireContext())
        is24Format = frameworkTimeFormat
        profileListViewModel.items
            .observe(viewLifecycleOwner) { profileListData -> updateProfileList(profileListData) }

        profileListViewModel.eventsLiveData
            .observe(viewLifecycleOwner) { profileViewItemEvent -> onProfileListViewEvent(profileViewItemEvent!!) }

        initToolBar()
        // The touch listener sets isAllTouched before the checked change fires. Programmatic
        // isChecked changes in updateProfileList therefore never call turnAllProfiles. Returning
        // false lets the switch still handle the touch.
        binding.switchAllButton.setOnTouchListener { _: View?, _: MotionEvent? ->
            isAllTouched = true
            false
        }
        binding.switchAllButton.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            Logger.debug(
                TAG,
                "switchAllButton onCheckedChanged isChecked=$isChecked"
            )
            if (isAllTouched) {
                isAllTouched = false
                turnAllProfiles(binding.switchAllButton.isChecked)
            }
        }
    }

    /**
     * The delete and mark-all buttons start hidden; turnDeleteMode shows them while delete mode is
     * on.
     */
    private fun initToolBar() {
        parentActivity?.setSupportActionBar(binding.toolbar.toolbar)
        parentActivity?.supportActionBar?.setTitle(resources.getString(R.string.profiles_title))
        parentActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        parentActivity?.supportActionBar?.setDisplayShowHomeEnabled(true)
        binding.toolbar.toolbar.navigationIcon?.setTint(resources.getColor(R.color.white))

        binding.toolbar.btnDelete.visibility = View.GONE
        binding.toolbar.btnMarkAll.visibility = View.GONE

        // Deletion is requested first, and then delete mode ends, which clears the marked ids.
        // deleteMarkedItems copies the ids before that happens.
        binding.toolbar.btnDelete.setOnClickListener {
            Logger.info(TAG, "delete marked items")
            deleteMarkedAsDeletedItems()
            mProfilesAdapter?.exitDeleteMode()
        }
        binding.toolbar.btnMarkAll.setOnClickListener {
            Logger.info("ReportsList", "mark all items for delete")
            mProfilesAdapter?.markAllForDelete()
        }
    }

    private fun deleteMarkedAsDeletedItems() {
        mProfilesAdapter?.deleteMarkedItems()
    }

    /**
     * If StatusHandlerUtils reports this id as the running profile, it is stopped before its row
     * and its messages are deleted.
     */
    private fun deleteProfile(id: Int, type: Int) {
        Logger.debug(TAG, "deleteProfile id=$id")
        if (StatusHandlerUtils.getCurrentProfileId() == id) {
            StatusHandlerUtils.removeProfile(false, requireContext(), id)
        }
        profileListViewModel.removeProfileById(id)
        sendingMessagesViewModel.deleteMessages(id, type)
    }

    /**
     * A null list leaves the adapter untouched but still hides the switch-all control. The control
     * is shown only for two or more profiles: one profile gives GONE, three give VISIBLE.
     */
    @Synchronized
    private fun updateProfileList(profileListData: List<ProfileDetails>?) {
        Logger.debug(TAG, "updateProfileList profileListData=$profileListData")
        if (profileListData != null) {
            mProfilesAdapter?.setProfileListData(profileListData)
        }
        var switchAllVisibility = View.GONE
        if ((profileListData?.size ?: 0) > 1) {
            switchAllVisibility =
                View.VISIBLE
        }
        Logger.debug(
            TAG,
            "updateProfileList switchAllVisibility=$switchAllVisibility"
        )

        binding.switchAllButton.visibility = switchAllVisibility
        binding.switchAllDelim.visibility = switchAllVisibility

        // The switch-all state changes only when the list is uniform; a mix of on and off keeps
        // the previous state. With an empty list both checks return true, so the switch is set on
        // and then off, and ends off.
        val adapter = mProfilesAdapter
        if (adapter != null) {
            if (adapter.areAllActive()) {
                binding.switchAllButton.isChecked = true
            }
            if (adapter.areAllInactive()) {
                binding.switchAllButton.isChecked = false
            }
        }
    }

    /**
     * Both handled states activate the profile the same way, with -1 when the event has no id.
     * Every other state is ignored.
     */
    private fun onProfileListViewEvent(event: ProfileListViewItemDataEvent) {
        when (event.itemState) {
            ItemActivation.ITEM_SAVED_AND_ACTIVATE -> {
                StatusHandlerUtils.activateProfile(
                    false,
                    requireContext(),
                    event.profileId ?: -1
                )
            }

            ItemActivation.ITEM_ACTIVATE -> {
                StatusHandlerUtils.activateProfile(
                    false,
                    requireContext(),
                    event.profileId ?: -1
                )
            }
        }
    }

    /**
     * Always true, so switching all profiles on always passes through the exact alarm check.
     */
    private fun hasExactTimeProfileInAll(): Boolean {
        return true
    }

    /**
     * Activates the waiting profiles, off the Main thread, as long as the keyword subscriptions cover their cost.
     * Rows of profiles that do not fit are reset; then every status is refreshed and, when some profile did not
     * fit, the need-more-subscriptions dialog is shown.
     */
    protected open suspend fun activeAllProfiles(type: Int) {
        Logger.debug(TAG, "activeAllProfiles")
        val subscribed = withContext(Dispatchers.IO) {
            // The profiles of the list that are not on yet.
            val allProfilesForActivation = profileListViewModel.profiles?.filter { !it.profilesData.isActive() }
            Logger.debug("ProfileFragment", "activeAllProfiles $allProfilesForActivation")
            var isAllActivated = true
            // Cost of the profiles activated so far.
            var alreadyActivated = 0
            // Worked example: 5 available and three waiting profiles costing 2 each. The first two
            // fit (2, then 4). The third would reach 6, so its row is reset and the dialog is
            // shown afterwards.
            val availSubscription = billingViewModel.availableSubscriptions()
                .toInt()
            if (allProfilesForActivation != null) {
                val allProfilesIndices = allProfilesForActivation.listIterator()
                while (allProfilesIndices.hasNext()) {
                    val nextProfile = allProfilesIndices.next()
                    Logger.debug("ProfileFragment", "activate next profile $nextProfile")

                    val profileCost = billingViewModel.profileCost(nextProfile)
                    if (alreadyActivated + profileCost <= availSubscription) {
                        // Runs on the IO dispatcher with showPastDialog false, so no dialog is
                        // shown from this thread for a profile whose start has passed.
                        val activated = activateProfile(nextProfile.profilesData, false, false)
                        // A profile left off (its start has passed) costs nothing.
                        if (activated) alreadyActivated += profileCost
                        Logger.debug(
                            "ProfileFragment", "activeAllProfiles profile id=" +
                                    "${nextProfile.profilesData.rowId} activated=$activated"
                        )
                    } else {
                        isAllActivated = false
                        // The adapter change has to run on Main, so each reset hops back from the
                        // IO block.
                        withContext(Dispatchers.Main) {
                            val profileIdInt =
                                nextProfile.profilesData.rowId
                            if (profileIdInt != null) {
                                mProfilesAdapter?.resetProfileState(profileIdInt)
                            }
                        }
                    }
                }
            }

            isAllActivated
        }
        // The refresh is sent once, after every waiting profile has been tried, whether or not all
        // of them fit.
        withContext(Dispatchers.Main) {
            StatusHandlerUtils.sendRefreshAll(false, CallsAutoresponderApplication.appContext)
            if (!subscribed) {
                showNeedMoreSubscriptionsDialog()
            }
        }
    }

    /**
     * If access is granted, the chain starts again with every check on. If it is refused,
     * activation stays stopped.
     */
    private val readContactRequestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) activateProfile(true, true, true)
    }

    /**
     * When the permission is missing, this starts the system request and returns false, so the
     * caller stops. The launcher callback starts the chain again. The function never suspends.
     */
    private suspend fun hasReadContactsPermissions(): Boolean {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            readContactRequestPermissionLauncher.launch(Manifest.permission.READ_CONTACTS)
            return false
        }
        return true
    }

    /**
     * Entry point of the activation chain. Every step that shows UI returns from the coroutine;
     * the dialog buttons and result launchers above call back in with flags that skip steps
     * already explained. The flags are: describeDoNotDisturb (explain the write-settings or policy
     * need in a dialog first), checkWriteSettingsAccess (open the system screen for it), and
     * checkWhiteList.
     */
    protected open fun activateProfile(
        describeDoNotDisturb: Boolean,
        checkWriteSettingsAccess: Boolean,
        checkWhiteList: Boolean,
    ) {
        Logger.debug(
            TAG, "activateProfile turnAllProfiles=$turnAllProfiles"
                    + " describeDoNotDisturb=$describeDoNotDisturb checkWriteSettingsAccess="
                    + checkWriteSettingsAccess +
                    " checkWhiteList=" + checkWhiteList
        )

        // Single-profile mode needs a selected profile; without one, nothing runs.
        if (!turnAllProfiles && selectedProfile == null) {
            return
        }
        launch {
            // The subscription check here covers only a single profile. In all-profiles mode,
            // activeAllProfiles checks the cost of each profile.
            if (!turnAllProfiles) {
                if (showKeywordDialogs()) {
                    val id = selectedProfile?.profilesData?.rowId
                    if (id != null) {
                        mProfilesAdapter?.resetProfileState(id)
                    }
                    return@launch
                }
            }
            // async followed at once by await runs on the same Main context, so this behaves like
            // a direct call.
            val hasContactsPermission = async { hasReadContactsPermissions() }.await()
            if (!hasContactsPermission) return@launch

            if (askNotificationPermission()) return@launch

            Logger.debug(
                TAG,
                "activateProfile HAS notification permissions"
            )

            var needExactAlarmPermission = false
            // For one profile, only scheduled profiles need exact alarms: hasExactTime excludes
            // the default profile and sender type three.
            if (turnAllProfiles) {
                needExactAlarmPermission = hasExactTimeProfileInAll()
            } else {
                needExactAlarmPermission =
                    hasExactTime(selectedProfile!!.profilesData)
            }
            Logger.debug(
                TAG,
                "needExactAlarmPermission=$needExactAlarmPermission"
            )
            if (needExactAlarmPermission && askAlarmManagerPermission()) return@launch

            Logger.debug(
                TAG,
                "activateProfile HAS AlarmManager permissions"
            )
            val writeSettingsAccessShown = async {
                showWriteSettingsAccess(describeDoNotDisturb, checkWriteSettingsAccess)
            }.await()
            if (writeSettingsAccessShown) return@launch

            // Last step of the chain; it continues through checkNotificationEnabled to
            // activateProfileEnd.
            checkAutoResetPermissions()

        }
    }

    /**
     * Activation needs this app to be in the system list of enabled notification listeners. When
     * it is missing, the explanation dialog is shown and true tells the caller to stop.
     */
    private fun askNotificationPermission(): Boolean {
        val enabledListenersSet =
            NotificationManagerCompat.getEnabledListenerPackages(requireContext())
        Logger.debug(TAG, "askNotificationPermission enabledListenersSet:$enabledListenersSet")
        if (!enabledListenersSet.contains(requireActivity().applicationContext.packageName)) {
            Logger.debug(
                TAG,
                "activateProfile No notification permissions"
            )
            notificationPermissionAlertDialog?.show()
            return true
        }
        return false
    }

    /**
     * The stored flag only matters on API 30+. Both paths go on to checkNotificationEnabled.
     */
    private suspend fun checkAutoResetPermissions() {
        Logger.info(TAG, "checkAutoResetPermissions")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (mSettings?.getBoolean("show_remove_auto_reset_permissions_dialog", false) ?: false) {
                checkNotificationEnabled()
                return
            }
        }
        checkNotificationEnabled()
    }

    /**
     * Below API 33, isNotificationEnabled is always true, so activation finishes at once. On 33+
     * without the permission, the rationale dialog or the system request is shown instead.
     * Activation then resumes only through the request's result callback.
     */
    private fun checkNotificationEnabled() {
        val isEnabled = isNotificationEnabled()
        Logger.info(TAG, "checkNotificationEnabled isEnabled:$isEnabled")
        if (!isEnabled) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                Logger.info(
                    TAG,
                    "shouldShowRequestPermissionRationale for POST_NOTIFICATIONS"
                )
                requestNotificationPermissionRationaleDialog?.show()
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestShowNotificationPermission()
                return
            }
        }
        activateProfileEnd()
    }

    /**
     * Only a granted result finishes activation; a denial leaves the chain stopped.
     */
    private val requestNotificationPermission =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { permission ->
            Logger.info(
                TAG, "Notification permission result is $permission"
            )
            if (permission) {
                activateProfileEnd()
            }
        }

    private fun isNotificationEnabled(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val notificationManager =
                NotificationManagerCompat.from(requireContext())
            return notificationManager.areNotificationsEnabled()
        }
        return true
    }

    /**
     * Whatever the result, returning from the unused-app-restrictions screen goes on with the
     * notification check.
     */
    private var editUnusedAppRestrictionsResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            checkNotificationEnabled()
        }

    /**
     * Opens the system screen for this package's unused-app restrictions; the launcher above
     * handles the return.
     */
    private fun handleRestrictions()
    {
        val intent = IntentCompat.createManageUnusedAppRestrictionsIntent(
            requireContext(),
            requireActivity().applicationContext.packageName
        )
        editUnusedAppRestrictionsResultLauncher.launch(intent)
    }

    /**
     * Returns true when it showed a dialog or opened a settings screen, so the caller stops. It
     * returns false straight away when Constants reports no support, or when show_write_settings
     * is false. That flag is saved as false once the screen has been opened. Trace for variant 12
     * with access missing: (true,true,true) shows the explanation dialog. OK gives
     * (false,true,true), which opens the system screen. RESULT_OK gives (false,false,true), which
     * returns false.
     */
    private suspend fun showWriteSettingsAccess(
        describeDoNotDisturb: Boolean,
        checkWriteSettingsAccess: Boolean,
    ): Boolean {
        if (!Constants.isWriteSettingsSupported(requireContext())) {
            return false
        }
        val needVibrateOff = isNeedVibrateOff()
        var showWriteSettingsAccess = true
        val mSetsSettings =
            mSettings
        if (mSetsSettings != null) {
            showWriteSettingsAccess =
                mSetsSettings.getBoolean("show_write_settings", true)
        }
        Logger.debug(
            TAG,
            "activateProfile needVibrateOff=$needVibrateOff showWriteSettingsAccess=$showWriteSettingsAccess"
        )
        // The variant values pick the kind of access: 12 uses write settings and 11 uses
        // notification policy. Any other variant shows nothing but still returns true.
        if (showWriteSettingsAccess) {
            if (describeDoNotDisturb && !isNeedOrHasWriteSettingsOrWhiteListPermissionsByProfileId(
                    needVibrateOff
                )
            ) {
                if (CallsAutoresponderApplication.getVariant() == 12) {
                    missingWriteSettingsAccessAlertDialog?.show()
                } else if (CallsAutoresponderApplication.getVariant() == 11) {
                    missingNotificationPolicyAccessAlertDialog?.show()
                }
                return true
            }
            if (checkWriteSettingsAccess && !isNeedOrHasWriteSettingsOrWhiteListPermissionsByProfileId(
                    needVibrateOff
                )
            ) {
                if (CallsAutoresponderApplication.getVariant() == 12) {
                    addWriteSettingsPermissions()
                } else if (CallsAutoresponderApplication.getVariant() == 11) {
                    addNotificationManagerPermissions()
                }
                mSettings?.saveBoolean("show_write_settings", false, true)
                return true
            }
        }
        return false
    }

    /**
     * In single-profile mode, only the selected profile's PreferenceData counts, and a profile
     * without a rowId counts as false. In all-profiles mode, or with no selection, any profile in
     * the list that needs vibrate off makes this true.
     */
    private suspend fun isNeedVibrateOff(): Boolean {
        if (!turnAllProfiles) {
            val profileInfo = selectedProfile
            if (profileInfo != null) {
                if (profileInfo.profilesData.rowId != null) {
                    val pref = PreferenceData(
                        requireContext(),
                        selectedProfile!!.profilesData.rowId!!
                    )
                    return pref.needVibrateOff
                }
                return false
            }
        }
        // The profiles of currentType are the ones this list shows.
        val list = withContext(Dispatchers.IO) {
            profileListViewModel.profiles ?: emptyList()
        }
        for (pi in list) {
            val id = pi.profilesData.rowId
            if (id != null) {
                val pref = PreferenceData(
                    requireContext(),
                    id
                )
                if (pref.needVibrateOff) {
                    return true
                }
            }
        }
        return false
    }

    private fun isNotOrAllowedDefault(profile: ProfilesData): Boolean {
        return !profile.isDefault()
    }

    /**
     * Reads the stored silent_on_status flag, false when unset. When it is false, notification
     * policy access is reported as not needed.
     */
    protected open fun isNeedSilentMode(): Boolean {
        val needSilentMode = mSettings!!.getBoolean("silent_on_status", false)
        Logger.info(TAG, "isNeedSilentMode $needSilentMode")
        return needSilentMode
    }

    /**
     * An exception from the platform check is logged and treated as no permission.
     */
    protected open fun isHasWriteSettingsPermissionsAPI23(): Boolean {
        try {
            val hasWriteSettingsPermission = Settings.System.canWrite(requireContext())
            Logger.info(
                TAG,
                "isHasWriteSettingsPermissionsAPI23 hasWriteSettingsPermission=$hasWriteSettingsPermission"
            )
            return hasWriteSettingsPermission
        } catch (e: Exception) {
            Logger.error(
                TAG,
                "isHasWriteSettingsPermissionsAPI23 exception " + e.message, e
            )
        }
        return false
    }

    /**
     * Opens the write-settings screen for this package; its result comes back in
     * addWriteSettingsPermissionsForResult. True means the screen was launched, and false means
     * launching threw.
     */
    protected open fun addWriteSettingsPermissions(): Boolean {
        try {
            Logger.info(TAG, "addWriteSettingsPermissions GET_WRITE_SETTINGS_ACCESS")
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            intent.data = Uri.parse("package:" + requireActivity().applicationContext.packageName)
            addWriteSettingsPermissionsForResult.launch(intent)

            return true
        } catch (e: Exception) {
            Logger.error(TAG, "addWriteSettingsPermissions exception:" + e.message, e)
        }
        return false
    }

    /**
     * Only RESULT_OK restarts the chain, with both prompts off, so the chain does not ask again
     * right away.
     */
    private val getNotificationPolicyAccessForResult =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            fun(result: ActivityResult) {
                if (result.resultCode == Activity.RESULT_OK) {
                    activateProfile(false, false, true)
                }
            })

    private val addWriteSettingsPermissionsForResult =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            fun(result: ActivityResult) {
                if (result.resultCode == Activity.RESULT_OK) {
                    activateProfile(false, false, true)
                }
            })

    /**
     * The notification listener setting is read again on return. When this package is now enabled,
     * the chain restarts with every check on. Otherwise it stays stopped.
     */
    private val openNotificationPermissionsSettingsScreenForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            val enabledListenersSet = NotificationManagerCompat.getEnabledListenerPackages(
                requireContext()
            )
            Logger.info(
                TAG,
                "openNotificationPermissionsSettingsScreenForResult enabledListenersSet=$enabledListenersSet"
            )
            if (enabledListenersSet.contains(requireActivity().applicationContext.packageName)) {
                activateProfile(true, true, true)
            }
        }

    /**
     * When silent mode is not wanted, no policy access is needed, so this reports true without
     * asking the system.
     */
    protected open fun isHasNotificationManagerPermissionsAPI23(): Boolean {
        if (!isNeedSilentMode()) {
            return true
        }

        try {
            val notificationManager =
                requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val hasNotificationPermission = notificationManager.isNotificationPolicyAccessGranted

            Logger.info(
                TAG,
                "isHasNotificationManagerPermissionsAPI23 hasNotificationPermission=$hasNotificationPermission"
            )
            return hasNotificationPermission
        } catch (e: Exception) {
            Logger.error(
                TAG,
                "isHasNotificationManagerPermissionsAPI23 exception " + e.message, e
            )
        }
        return false
    }

    /**
     * On API 23 with a manufacturer string starting with the two letters checked below, the
     * interruption filter is set directly and false is returned, because no screen was opened.
     * Other devices open the notification policy access screen, and the result comes back through
     * getNotificationPolicyAccessForResult.
     */
    protected open fun addNotificationManagerPermissions(): Boolean {
        try {
            val manufacturer = Build.MANUFACTURER.uppercase(Locale.getDefault())
            val api = Build.VERSION.SDK_INT
            Logger.info(
                TAG,
                "addNotificationManagerPermissions MANUFACTURER=$manufacturer SDK_INT=$api"
            )

            if (api == 23 && Build.MANUFACTURER.uppercase(Locale.getDefault())
                    .startsWith("LG")
            ) {
                Logger.info(TAG, "addNotificationManagerPermissions setInterruptionFilter")
                val notificationManager =
                    requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE)
                return false
            } else {
                Logger.info(
                    TAG,
                    "addNotificationManagerPermissions GET_NOTIFICATION_POLICY_ACCESS"
                )
                val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                getNotificationPolicyAccessForResult.launch(intent)
                return true

            }
        } catch (e: Exception) {
            Logger.error(TAG, "addNotificationManagerPermissions exception:" + e.message, e)
        }
        return false
    }

    /**
     * True means nothing more is needed: either vibrate-off is not required, or the access for
     * this variant is already granted. Variant 11 checks notification policy access; every other
     * variant checks write settings.
     */
    protected open fun isNeedOrHasWriteSettingsOrWhiteListPermissionsByProfileId(isNeedVibrateOff: Boolean): Boolean {
        if (!isNeedVibrateOff) {
            return true
        }
        if (CallsAutoresponderApplication.getVariant() == 11) {
            return isHasNotificationManagerPermissionsAPI23()
        }
        return isHasWriteSettingsPermissionsAPI23()
    }

    /**
     * Exact alarm permission exists only from API 31. On older versions this returns false, and
     * the chain goes on.
     */
    protected open fun askAlarmManagerPermission(): Boolean {
        Logger.debug(
            TAG,
            "askAlarmManagerPermission"
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val am = requireActivity().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (!am.canScheduleExactAlarms()) {
                Logger.debug(
                    TAG,
                    "activateProfile No alarmManager canScheduleExactAlarms permissions"
                )
                alarmManagerPermissionAlertDialog?.show()
                return true
            }
        }
        return false
    }

    /**
     * Default profiles and sender type three have no schedule, so they need no exact alarm.
     */
    private fun hasExactTime(profileData: ProfilesData): Boolean {
        return profileData.isDefault != 1 && !profileData.isSenderTypeThree()
    }

    /**
     * Returns the next start and end in milliseconds (indices 0 and 1) from the current time. They
     * are logged as dates.
     */
    private fun getResponderNextDay(profile: ProfilesData): LongArray {
        val nextDay = ScheduleUtils.getProfileNextRunTime(profile, System.currentTimeMillis())
        val start = Date(nextDay[0])
        val end = Date(nextDay[1])
        Logger.debug(TAG, "getResponderNextDay start=$start end=$end")
        return nextDay
    }

    /**
     * Moves the profile's start date to its next run and saves it. The profile is not set active
     * here.
     */
    private fun startProfileInFeature(profile: ProfilesData?, nextDay: LongArray) {
        if (profile == null) {
            Logger.debug(TAG, "Can not startProfileInFeature. Selected profile NULL")
            return
        }
        val nextTimeStart = Date(nextDay[0])
        val nextTimeEnd = Date(nextDay[1])
        Logger.debug(TAG, "startProfileInFeature nextTimeStart=$nextTimeStart nextTimeEnd=$nextTimeEnd")
        ScheduleUtils.setStartDate(profile, nextDay[0])
        profileListViewModel.saveProfile(profile)
    }

    /**
     * Dialog id 99 has no listener, so its only button just closes it.
     */
    private fun showCannotDeleteActiveOrWorkingDialog() {
        val dialog = AlertDialogFragment.newInstanceWithButtons(
            99,
            R.string.info_title,
            R.string.cannot_remove_working_profile_msg,
            0,
            R.string.btn_close,
        )
        dialog.show(
            parentFragmentManager, "cannot_delete_working_profile"
        )
    }

    private fun showCannotDeleteDefaultProfileDialog() {
        val dialog = AlertDialogFragment.newInstanceWithButtons(
            99,
            R.string.info_title,
            R.string.cannot_remove_default_profile_msg,
            0,
            R.string.btn_close,
        )
        dialog.show(
            parentFragmentManager, "cannot_delete_default_profile"
        )
    }

    private val billingViewModel by viewModels<BillingViewModel> {
        BillingViewModel.provideFactory(requireActivity().application as CallsAutoresponderApplication)
    }

    /**
     * True means the dialog was shown and activation must stop. No selected profile, or enough
     * subscriptions, gives false.
     */
    private suspend fun showKeywordDialogs(): Boolean {
        Logger.info(TAG, "showKeywordDialogs selectedProfile:" + selectedProfile)
        val profileInfo = selectedProfile ?: return false

        if (!billingViewModel.hasEnoughSubscriptions(profileInfo)) {
            showNeedMoreSubscriptionsDialog()
            return true
        }
        return false
    }

    protected open fun showBuyDefaultProfileDialog() {
    }

    /**
     * The fragment is the listener, so the buy button reaches doPositiveClick with id 69.
     */
    private fun showNeedMoreSubscriptionsDialog() {
        Logger.debug(
            TAG,
            "showNeedMoreSubscriptionsDialog"
        )
        val dialog = AlertDialogFragment.newInstanceWithButtons(
            69,
            R.string.warning_title,
            R.string.keyword_add_subscription,
            R.string.btn_buy,
            R.string.btn_close,
        ).setListener(this)
        dialog.show(parentFragmentManager, "keyword_more_subscription")
    }

    /**
     * Restarts the chain with every prompt flag off, so showWriteSettingsAccess returns false at
     * once.
     */
    fun canNotOpenAppInUnrestrictedDataUsageSettings() {
        activateProfile(false, false, false)
    }

    /**
     * Only the subscription dialog (69) reacts; it opens the keyword purchase screen with the
     * special-dialog extra.
     */
    override fun doPositiveClick(dialogId: Int, needRequestAgain: Boolean) {
        Logger.debug(TAG, "doPositiveClick id=$dialogId")
        when (dialogId) {
            69 -> {
                val i = Intent(requireContext(), BuyKeywords::class.java)
                i.putExtra("showSpecialDialog", true)
                startActivity(i)
            }
        }
    }

    override fun doNegativeClick(dialogId: Int) {
        Logger.debug(TAG, "doNegativeClick id=$dialogId")
    }

    override fun doNeutraleClick(dialogId: Int, needRequestAgain: Boolean) {
        Logger.debug(TAG, "doNeutraleClick id=$dialogId")
    }

    private val shortAnimationDuration = 1000
    private val profileListViewModel by viewModels<ProfileListViewModel> {
        ProfileListViewModel.factory
    }

    private val sendingMessagesViewModel by viewModels<SendingMessagesViewModel> {
        SendingMessagesViewModel.initializer
    }
    /**
     * Set by turnAllProfiles(true) and cleared by turnProfile and activateProfileEnd. It has to
     * survive the trips through the settings screens, because each restarted pass of the chain
     * reads it again.
     */
    private var turnAllProfiles = false

    inner class ProfileViewHolder(itemBinding: ProfileItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        val root: View = itemBinding.root
        val profileLayout: View = itemBinding.layout
        val editStatus: ImageView = itemBinding.editStatus
        val editTime: ImageView = itemBinding.editTime
        val typeImage: ImageView = itemBinding.typeImage
        val profileMarked: ImageView = itemBinding.profileMarked
        val hasAlarm: ImageView = itemBinding.hasAlarm
        val profileSettings: ImageView = itemBinding.profileSettings
        val statusName: TextView = itemBinding.statusName
        val time: TextView = itemBinding.time
        val fromTxt: TextView = itemBinding.fromTxt
        val toTxt: TextView = itemBinding.toTxt
        val fromDate: TextView = itemBinding.fromDate
        val toDate: TextView = itemBinding.toDate
        val switchButton: SwitchCompat = itemBinding.switchButton
        val repeatLayout: View = itemBinding.repeatDataShow.root
        private val repeatData: View = itemBinding.repeatDataShow.repeatData
        /**
         * The array order runs from Sunday to Saturday; bindProfileDays receives it in this order.
         */
        val repeatDays: Array<TextView> = arrayOf(
            itemBinding.repeatDataShow.sunday,
            itemBinding.repeatDataShow.monday,
            itemBinding.repeatDataShow.tuesday,
            itemBinding.repeatDataShow.wednesday,
            itemBinding.repeatDataShow.thursday,
            itemBinding.repeatDataShow.friday,
            itemBinding.repeatDataShow.saturday
        )
        val repeatWeeklyImg: ImageView = itemBinding.repeatDataShow.repeatWeeklyImg
        val loadingProgressBar: ProgressBar = itemBinding.loadingProgressBar
    }

    /**
     * Keeps profiles in a SortedList ordered by rowId and handles delete-mode marking. Marks live
     * in two places that are kept in step at bind time: the id list _markedAsDeleted and each
     * item's markedAsDeleted flag.
     */
    inner class ProfileAdapter : RecyclerView.Adapter<ProfileViewHolder>() {

        private val sortedListCallback =
            object : SortedListAdapterCallback<ProfileDetails>(this@ProfileAdapter) {
                override fun onMoved(fromPosition: Int, toPosition: Int) {
                    this@ProfileAdapter.notifyItemMoved(fromPosition, toPosition)
                }

                override fun onInserted(position: Int, count: Int) {
                    this@ProfileAdapter.notifyItemRangeInserted(position, count)
                }

                override fun onRemoved(position: Int, count: Int) {
                    this@ProfileAdapter.notifyItemRangeRemoved(position, count)
                }

                // Sorts by rowId in ascending order. Both items must have a rowId, or the !! calls
                // throw.
                override fun compare(data1: ProfileDetails, data2: ProfileDetails): Int {
                    val id1 = data1.profilesData.rowId
                    val result = if (id1 != null) id1.compareTo(data2.profilesData.rowId!!) else null
                    return result!!
                }

                // Two items with the same non-null rowId count as unchanged. setProfileListData
                // clears the list first, though, so every load arrives as inserts.
                override fun areContentsTheSame(oldItem: ProfileDetails, newItem: ProfileDetails): Boolean {
                    val id = oldItem.profilesData.rowId
                    return id != null && id == newItem.profilesData.rowId
                }

                override fun areItemsTheSame(item1: ProfileDetails, item2: ProfileDetails): Boolean {
                    return item1.profilesData.rowId == item2.profilesData.rowId
                }
            }

        private var _differ = SortedList(ProfileDetails::class.java, sortedListCallback)

        /**
         * Ids of rows marked for deletion. The contains checks before each add keep it free of
         * duplicates.
         */
        private var _markedAsDeleted = ArrayList<Int>()

        fun getProfile(position: Int): ProfileDetails {
            return _differ.get(position)
        }

        private fun isMarkedForDelete(id: Int?): Boolean {
            return id in _markedAsDeleted
        }

        /**
         * The flip animation can leave a rotation on a reused view; the view is straightened
         * before the next flip.
         */
        private fun resetRotation(view: View?) {
            if (view != null) {
                if (view.rotationY != 0f) {
                    view.rotationY = 0f
                }
            }
        }

        /**
         * Marking a default or active profile shows an info dialog and returns before any flag or
         * animation changes. When the last mark is removed in delete mode, delete mode ends on
         * Main, which also clears the marks. flipIn and flipOut must be non-null.
         */
        private fun markItemAsDeleted(
            profileData: ProfileDetails,
            flipOut: View?,
            flipIn: View?,
            isDeleted: Boolean,
        ) {
            Logger.info(TAG, "markItemAsDeleted $profileData ")
            if (isDeleted) {
                if (profileData.profilesData.isDefault == 1) {
                    showCannotDeleteDefaultProfileDialog()
                    return
                }
                if (profileData.profilesData.isActive()) {
                    showCannotDeleteActiveOrWorkingDialog()
                    return
                }
                val id = profileData.profilesData.rowId
                if (id != null && !_markedAsDeleted.contains(id)) {
                    _markedAsDeleted.add(id)
                }
            } else {
                _markedAsDeleted.remove(profileData.profilesData.rowId)
            }

            if (_markedAsDeleted.isEmpty() && isDeleteMode) {
                uiScope.launch(Dispatchers.Main) {
                    turnDeleteMode(false)
                }
            }
            // The flag is set whether or not the id was added, so the bind check in
            // onBindViewHolder can later compare it against the id list.
            profileData.markedAsDeleted = isDeleted

            resetRotation(flipIn)
            flipIn?.alpha = 1.0f
            val flipAnimatorHolder = CardFlipAnimator()
            flipAnimatorHolder.flip(requireContext(), flipIn!!, flipOut!!, isDeleted)
        }

        /**
         * Visits indices 0 through size-1 once; an empty list does nothing. Example: with the
         * default profile at 0, an active profile at 1 and an inactive one at 2, only row 2's id
         * is added. notifyItemChanged then rebinds it, and the bind check flips its icon.
         */
        fun markAllForDelete() {
            val count = _differ.size() - 1
            if (count >= 0) {
                var ii = 0
                while (true) {
                    val profileData = _differ.get(ii)
                    if (!profileData.markedAsDeleted && profileData.profilesData.isDefault == 0 && !profileData.profilesData.isActive()) {
                        val id = profileData.profilesData.rowId
                        if (id != null && !_markedAsDeleted.contains(id)) {
                            _markedAsDeleted.add(id)
                            notifyItemChanged(ii)
                        }
                    }
                    if (ii == count) {
                        break
                    }
                    ii++
                }
            }
        }

        /**
         * Replaces all rows: clear sends removals, and addAll inserts the new list sorted by
         * rowId.
         */
        @Synchronized
        fun setProfileListData(profileListData: List<ProfileDetails>) {
            _differ.clear()
            _differ.addAll(profileListData)
        }

        /**
         * A linear scan over item ids. It returns null when no row has this rowId.
         */
        private fun findPosition(id: Int): Int? {
            val jj = _differ.size()
            for (ii in 0 until jj) {
                if (getItemId(ii) == id.toLong()) {
                    return ii
                }
            }

            return null
        }

        /**
         * Turns the row's switch back off by changing only the in-memory item and rebinding it.
         * Nothing is saved here.
         */
        fun resetProfileState(id: Int) {
            val position = findPosition(id)
            if (position != null) {
                val profileData = _differ.get(position)
                profileData.profilesData.active = 0
                notifyItemChanged(position)
            }
        }

        /**
         * Rows without a rowId get -1 as their id.
         */
        override fun getItemId(position: Int): Long {
            return (_differ.get(position)).profilesData.rowId?.toLong() ?: -1L
        }

        override fun getItemCount(): Int {
            return _differ.size()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder {
            val binding = ProfileItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ProfileViewHolder(binding)
        }

        /**
         * An empty list gives true here and in areAllInactive.
         */
        fun areAllActive(): Boolean {
            val count = _differ.size()
            for (ii in 0 until count) {
                val profileData = _differ.get(ii)
                if (!profileData.profilesData.isActive()) {
                    return false
                }
            }
            return true
        }

        fun areAllInactive(): Boolean {
            val count = _differ.size()
            for (ii in 0 until count) {
                val profileData = _differ.get(ii)
                if (profileData.profilesData.isActive()) {
                    return false
                }
            }
            return true
        }

        /**
         * resolveStatusType picks the layout. Types 1 and 3 show a start–end time of day (3 adds
         * the weekday row and a weekly icon for repeating profiles). Type 2 shows the start and
         * end dates, with the time row ending up hidden. Type 4 shows only the name. Example: for
         * type 1 with start [9, 0] and end [17, 30], the time text is formatTimeOfDay(9,0)
         * followed by " - " and formatTimeOfDay(17,30).
         */
        private fun bindResponderView(
            holder: ProfileViewHolder,
            profileData: ProfileDetails,
            startTimeArray: IntArray,
            endTimeArray: IntArray,
            startDateArray: IntArray,
            endDateArray: IntArray
        ) {
            val builderPeriodText = StringBuilder()

            val repeatType = SetStatus.resolveStatusType(profileData.profilesData)
            Logger.info(TAG, "bindResponderView repeatType:$repeatType")
            when (repeatType) {
                1 -> {
                    ViewVisibility.show(holder.statusName, holder.time)
                    ViewVisibility.hide(
                        holder.fromTxt,
                        holder.toTxt,
                        holder.fromDate,
                        holder.toDate,
                        holder.repeatLayout
                    )

                    builderPeriodText.append(
                        ScheduleUtils.formatTimeOfDay(
                            startTimeArray[0],
                            startTimeArray[1],
                            is24Format
                        )
                    )
                        .append(
                            " - " + ScheduleUtils.formatTimeOfDay(
                                endTimeArray[0],
                                endTimeArray[1],
                                is24Format
                            )
                        )
                }
                2 -> {
                    ViewVisibility.show(
                        holder.statusName,
                        holder.time,
                        holder.fromTxt,
                        holder.toTxt,
                        holder.fromDate,
                        holder.toDate
                    )
                    ViewVisibility.hide(holder.time, holder.repeatLayout)

                    holder.fromDate.text = ScheduleUtils.formatTimeAndDate(
                        startTimeArray,
                        startDateArray,
                        is24Format
                    )
                    holder.toDate.text = ScheduleUtils.formatTimeAndDate(
                        endTimeArray,
                        endDateArray,
                        is24Format
                    )
                }
                3 -> {
                    ViewVisibility.show(holder.statusName, holder.time, holder.repeatLayout)
                    ViewVisibility.hide(holder.fromTxt, holder.toTxt, holder.fromDate, holder.toDate)

                    builderPeriodText.append(
                        ScheduleUtils.formatTimeOfDay(
                            startTimeArray[0],
                            startTimeArray[1],
                            is24Format
                        )
                    )
                        .append(
                            " - " + ScheduleUtils.formatTimeOfDay(
                                endTimeArray[0],
                                endTimeArray[1],
                                is24Format
                            )
                        )

                    holder.repeatWeeklyImg.visibility =
                        if (profileData.profilesData.isRepeat()) View.VISIBLE else View.INVISIBLE
                }
                4 -> {
                    ViewVisibility.show(holder.statusName)
                    ViewVisibility.hide(
                        holder.fromTxt,
                        holder.toTxt,
                        holder.time,
                        holder.fromDate,
                        holder.toDate,
                        holder.repeatLayout
                    )
                    if (profileData.profilesData.isDefault()) {
                        ViewVisibility.hide(holder.editTime)
                        holder.switchButton.isClickable = true
                    }
                }
            }

            // Only types 1 and 3 fill the builder. The other types keep whatever text the reused
            // holder had, but they hide the time view anyway.
            if (!builderPeriodText.isEmpty()) {
                holder.time.text = builderPeriodText.toString()
            }

            // Active profiles cannot be edited, so all three edit icons are hidden. Default
            // profiles have no time to edit.
            if (profileData.profilesData.isActive()) {
                ViewVisibility.hide(holder.profileSettings, holder.editStatus, holder.editTime)
            } else if (profileData.profilesData.isDefault()) {
                ViewVisibility.hide(holder.editTime)
                ViewVisibility.show(holder.profileSettings, holder.editStatus)
            } else {
                ViewVisibility.show(holder.profileSettings, holder.editStatus, holder.editTime)
            }
            if (alarmUnlocked && profileData.profilesData.hasAlarm != 0
                && profileData.profilesData.isDefault != 1
            ) {
                ViewVisibility.show(holder.hasAlarm)
                return
            }
            ViewVisibility.hide(holder.hasAlarm)
        }

        override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
            val profileData = _differ.get(position)
            Logger.debug(TAG, "onBindViewHolder position $position $profileData")
            // Rows whose statusId is -1, and rows bound while the host activity is unset, keep the
            // views as they are.
            if (profileData.profilesData.statusId == -1) {
                return
            }

            if (parentActivity == null) {
                return
            }
            val isWorking = profileData.profilesData.working == 1

            setProfileBackground(holder.profileLayout, isWorking)

            holder.profileLayout.alpha = 1f

            holder.loadingProgressBar.visibility = View.GONE

            val activeSwitch = holder.root.findViewById<SwitchCompat>(R.id.switchbutton)

            // Each value is split on ":". Index 0 and 1 of a time are used as hour and minute. The
            // dates are passed whole to formatTimeAndDate.
            val startTimeArray = ScheduleUtils.parseIntArray(profileData.profilesData.startTime, ":")
            val endTimeArray = ScheduleUtils.parseIntArray(profileData.profilesData.endTime, ":")
            val startDateArray = ScheduleUtils.parseIntArray(profileData.profilesData.startDate, ":")
            val endDateArray = ScheduleUtils.parseIntArray(profileData.profilesData.endDate, ":")

            val sendType = profileData.profilesData.senderType

            holder.statusName.text = profileData.statusesDetails.status.name

            Logger.debug(
                TAG,
                "Profile=" + profileData.profilesData.describe() + " sendType=" + sendType
            )

            bindResponderView(holder, profileData, startTimeArray, endTimeArray, startDateArray, endDateArray)


            activeSwitch?.isChecked = profileData.profilesData.isActive()

            if (profileData.profilesData.isDefault == 0 && !profileData.profilesData.isSenderTypeThree()) {
                uiUtils?.bindProfileDays(
                    profileData.profilesData,
                    null,
                    holder.repeatDays,
                    isWorking
                )
            }

            // MUST BE DO AFTER SETCHECKED TO TRUE !!!
            activeSwitch.setOnTouchListener { _: View?, _: MotionEvent? ->
                this@ProfileFragment.isTouched = true
                false
            }

            // Every checked change records the row's profile as selectedProfile and passes it to
            // the activity. Only a change that follows a touch calls turnProfile, because
            // isTouched stays false when isChecked is set from code.
            activeSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                selectedProfile = profileData
                parentActivity?.setListener(profileData)
                if (this@ProfileFragment.isTouched) {
                    this@ProfileFragment.isTouched = false
                    turnProfile(isChecked)
                }
            }

            // Sender type three has no settings button, so its click listener is left unset.
            if (sendType == 3) {
                holder.profileSettings.visibility = View.GONE
            } else {
                holder.profileSettings.setOnClickListener(
                    ProfileSettingsClickListener(
                        profileData,
                        this@ProfileFragment,
                        holder
                    )
                )
            }

            holder.editStatus.setOnClickListener {
                parentActivity!!.openEditStatus(
                    profileData.profilesData.rowId, profileData.profilesData.statusId, this@ProfileFragment.type
                )
            }
            // A profile's time cannot be edited while it is active.
            holder.editTime.isEnabled = !profileData.profilesData.isActive()

            holder.editTime.setOnClickListener {
                editProfile(
                    profileData.profilesData.rowId, profileData.profilesData.statusId, profileData.profilesData.senderType
                )
            }

            val needTime: Boolean = profileData.profilesData.isDefault != 1 &&
                    !profileData.profilesData.isSenderTypeThree()
            val timeSettingsResourceId: Int =
                if (needTime) R.drawable.ic_timelapse else R.drawable.ic_touch_app
            holder.typeImage.setBackgroundResource(timeSettingsResourceId)
            // The mark icon starts hidden on every bind. The check below flips it in when the
            // item's flag and the id list disagree, for example after a rebind from
            // markAllForDelete or clearMarkedItems.
            holder.profileMarked.alpha = 0.0f

            if (profileData.markedAsDeleted != isMarkedForDelete(profileData.profilesData.rowId)) {
                markItemAsDeleted(profileData, holder.typeImage, holder.profileMarked, isDeleteMode)
            }
            val adapter = this
            // A long click enters delete mode and toggles this row's mark. After that, plain
            // clicks toggle marks until delete mode ends.
            holder.profileLayout.setOnLongClickListener(View.OnLongClickListener {
                turnDeleteMode(true)
                adapter.markItemAsDeleted(profileData, holder.typeImage, holder.profileMarked, !profileData.markedAsDeleted)
                return@OnLongClickListener true
            })
            holder.profileLayout.setOnClickListener {
                if (isDeleteMode) {
                    adapter.markItemAsDeleted(profileData, holder.typeImage, holder.profileMarked, !profileData.markedAsDeleted)
                }
            }
        }

        /**
         * notifyDataSetChanged rebinds every row. Rows whose flag is still set then no longer
         * match the empty id list, and the bind check flips them back.
         */
        fun clearMarkedItems() {
            _markedAsDeleted.clear()
            notifyDataSetChanged()
        }

        fun exitDeleteMode() {
            turnDeleteMode(false)
            clearMarkedItems()
        }

        fun deleteMarkedItems() {
            // A copy: exitDeleteMode clears the marked list before the delete reads it.
            val _markedAsDeleted = ArrayList(_markedAsDeleted)
            profileListViewModel.deleteItemsById(_markedAsDeleted)
        }
    }

    /**
     * Turning delete mode off also clears every mark, so the toolbar buttons and the rows go back
     * to normal together.
     */
    private fun turnDeleteMode(mode: Boolean) {
        Logger.info(TAG, "turnDeleteMode " + mode)
        this.isDeleteMode = mode
        binding.toolbar.btnDelete.visibility = if (mode) View.VISIBLE else View.GONE
        binding.toolbar.btnMarkAll.visibility = if (mode) View.VISIBLE else View.GONE
        if (!this.isDeleteMode) {
            mProfilesAdapter?.clearMarkedItems()
        }
    }

    /**
     * Switching all off stops every profile of currentType at once, with no checks. Switching all
     * on sets the all-profiles flag and runs the full chain.
     */
    private fun turnAllProfiles(active: Boolean) {
        Logger.debug(TAG, "turnAllProfiles active=$active")
        if (!active) {
            StatusHandlerUtils.removeAllProfiles(false, requireContext(), currentType)
            return
        }
        turnAllProfiles = true
        activateProfile(true, true, true)
    }

    /**
     * selectedProfile must already be set; the checked listener does that just before this call.
     * Nothing happens when the stored state already matches the switch. Turning a profile on runs
     * the chain, and turning it off stops the profile by id.
     */
    open fun turnProfile(active: Boolean) {
        Logger.debug(
            TAG,
            "turnProfile active=$active selectedProfile.getIsActive="
                    + selectedProfile!!.profilesData.isActive()
        )
        if (selectedProfile!!.profilesData.isActive() != active) {
            if (active) {
                Logger.debug(
                    TAG,
                    "process turn status ON id=" + selectedProfile!!.profilesData.rowId
                )
                turnAllProfiles = false
                activateProfile(true, true, true)
            } else {
                Logger.debug(
                    TAG,
                    "turn status OFF id=" + selectedProfile!!.profilesData.rowId
                )
                val id = selectedProfile!!.profilesData.rowId
                if (id != null) {
                    StatusHandlerUtils.removeProfile(false, requireContext(), id)
                }
            }
        }
    }

    private fun editProfile(id: Int?, statusId: Int, type: Int) {
        Logger.debug(
            TAG,
            "editProfile id:$id statusId:$statusId type:$type"
        )
        if (id != null) {
            openSetScreen(id, statusId)
        }
    }

    /**
     * The edit activity class comes from CallsAutoresponderApplication. The ids travel as
     * profile_id and status_id extras.
     */
    private fun openSetScreen(profileId: Int?, statusId: Int) {
        val setClass = CallsAutoresponderApplication.getSetStatusClass(
            requireContext()
        )
        Logger.debug(
            TAG,
            "openSetScreen profileId=$profileId statusId=$statusId"
        )
        val resIntent = Intent(requireContext(), setClass)
        resIntent.putExtra("profile_id", profileId)
        resIntent.putExtra("status_id", statusId)
        startActivity(resIntent)
    }

    /**
     * Needs selectedProfile; it is reached from the past-start dialog shown for that profile.
     */
    private fun openSetScreen() {
        Logger.debug(
            TAG,
            "openSetScreen"
        )
        val id = selectedProfile!!.profilesData.rowId
        openSetScreen(id, selectedProfile!!.profilesData.statusId)
    }

    /**
     * Default profiles and sender type three are set active at once and logged to analytics.
     * Scheduled profiles get their dates fixed and saved first, and are then placed against now:
     * in range is set active now; a future start is set active too; a passed start shows the past
     * dialog and returns false, except type 2, which is moved to its next run. False means nothing
     * was activated.
     */
    protected open fun activateProfile(profile: ProfilesData, showPastDialog: Boolean, notifyChange: Boolean): Boolean {
        val id = profile.rowId
        val name = profile.describe()
        Logger.debug(TAG, "activateProfile id=$id $name")
        var saveIt = true
        if (profile.isDefault != 1 && !profile.isSenderTypeThree()) {
            Logger.debug(TAG, "Looking for correct dates.")
            val nextDay = ScheduleUtils.getProfileNextRunTime(profile, System.currentTimeMillis())
            // Type 1 is saved only when correctEndDay accepts its end. Any type other than 1 and 2
            // is never saved here.
            if (profile.senderType == 1) {
                if (!ScheduleUtils.correctEndDay(profile)) {
                    saveIt = false
                }
            } else if (profile.senderType == 2) {
                val start = Date(nextDay[0])
                val end = Date(nextDay[1])
                Logger.debug(
                    TAG,
                    "setStartAndEnd to SENDER_TYPE_REPEAT responder start=$start end=$end"
                )
                val nextStart = nextDay[0]
                // A non-positive next start leaves saveIt false. A non-repeating profile still
                // gets its end date set, and saveIt goes back to true.
                if (nextStart > 0L) {
                    ScheduleUtils.setStartDate(profile, nextStart)
                    // The next end once more, from the start date just set: a range past midnight ends the next day.
                    nextDay[1] = ScheduleUtils.getProfileNextRunTime(profile, System.currentTimeMillis())[1]
                    saveIt = true
                } else {
                    saveIt = false
                }
                if (!profile.isRepeat()) {
                    ScheduleUtils.setEndDate(profile, nextDay[1])
                    saveIt = true
                }
            } else {
                saveIt = false
            }
            Logger.debug(TAG, "saveIt=$saveIt")
            if (saveIt) {
                profileListViewModel.saveProfile(profile)
            }
            // The dates are read after the branches above, which fill in those of a time-range or weekday profile.
            val startTime = ScheduleUtils.parseIntArray(profile.startTime, ":")
            val startDate = ScheduleUtils.parseIntArray(profile.startDate, ":")
            val endTimeParts = profile.splitEndTime()
            val endDateParts = profile.splitEndDate()
            val startTimeAndDate = ScheduleUtils.toDate(startTime[0], startTime[1], startDate[0], startDate[1], startDate[2])
            val currentTimeMillis = System.currentTimeMillis()
            val now = Date(currentTimeMillis)
            Logger.debug(TAG, "startTimeAndDate=$startTimeAndDate now=$now")
            val endDate = ScheduleUtils.toDate(endTimeParts[0], endTimeParts[1], endDateParts[0], endDateParts[1], endDateParts[2])
            // Type 1 uses its own stored start. Other types use the next start computed above.
            val startMillis = if (profile.senderType == 1) profile.getStartMillis() else nextDay[0]
            if (ScheduleUtils.isNowInRange(profile.startTime, profile.endTime, startMillis, endDate.time, currentTimeMillis)) {
                Logger.debug(TAG, "responder now = start -> run now")
                val profileId = profile.rowId
                if (profileId != null) {
                    profileListViewModel.setActive(profileId, true, notifyChange)
                }
            } else if (startTimeAndDate.time < currentTimeMillis) {
                if (profile.senderType != 2) {
                    if (showPastDialog) {
                        statusResponderInPastAlertDialog?.show()
                    }
                    return false
                }
                startProfileInFeature(profile, getResponderNextDay(profile))
            } else {
                val profileId = profile.rowId
                if (profileId != null) {
                    profileListViewModel.setActive(profileId, true, notifyChange)
                }
            }
            return true
        }
        val profileId = profile.rowId
        if (profileId != null) {
            profileListViewModel.setActive(profileId, true, notifyChange)
        }
        val label = if (profile.isDefault == 1) "default_profile" else "manual_profile"
        mAnalytics?.logContentSelection("ui_action", label, "turn_on")
        return true
    }

    /**
     * Opens the notification listener settings by action string. On return, the launcher checks
     * the listener list again.
     */
    protected open fun openGetNotificationPermissionsSettingsScreen() {
        val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
        openNotificationPermissionsSettingsScreenForResult.launch(intent)
    }

    private fun requestShowNotificationPermission() {
        Logger.info(
            TAG,
            "requestShowAlarmPermission"
        )
        requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Final step of the chain. In all-profiles mode it launches activeAllProfiles on Main and goes
     * on without waiting. Clearing the flag at once is safe because activeAllProfiles never reads
     * it. In single mode, a false result (start already passed) stops here, before analytics and
     * the support prompt.
     */
    open fun activateProfileEnd() {
        Logger.debug(
            TAG,
            "activateProfileEnd"
        )
        if (turnAllProfiles) {
            launch {
                activeAllProfiles(currentType)
            }
        } else {
            val profileInfo = selectedProfile ?: return

            if (!activateProfile(profileInfo.profilesData, true, true)) {
                return
            }
        }
        turnAllProfiles = false
        mAnalytics?.logContentSelection(
            "ui_action",
            "profile",
            "turn_on"
        )
        initSupportUsDialog()
    }

    /**
     * On return, exact alarm permission is checked again. If granted, the chain restarts with
     * every check on; if not, the information dialog is shown.
     */
    private val openSetScheduleExactAlarmSettingsScreenForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            Logger.info(TAG, "openSetScheduleExactAlarmSettingsScreenForResult " + it.resultCode)
            val am = parentActivity?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (am.canScheduleExactAlarms()) {
                activateProfile(true, true, true)
            } else {
                Logger.info(
                    TAG,
                    "requestScheduleExactAlarmLauncher show missingScheduleExactAlarmAlertDialog"
                )
                missingScheduleExactAlarmAlertDialog?.show()
            }
        }

    protected open fun openSetScheduleExactAlarmSettingsScreen() {
        Logger.info(TAG, "openSetScheduleExactAlarmSettingsScreen")
        val intent = Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM")
        openSetScheduleExactAlarmSettingsScreenForResult.launch(intent)
    }

    /**
     * Counts completed activations until done_share_us is set, and opens the support screen on the
     * 15th, 30th and 45th. Example: a stored 14 becomes 15 and opens the screen. A stored 45
     * becomes 46, which is above 45, so done_share_us is saved and the counting stops.
     */
    private fun initSupportUsDialog() {
        if (!Constants.isSupportUsEnabled(requireContext())) {
            return
        }
        if (mSettings?.getBoolean("done_share_us", false) != true) {
            var showedTimes = mSettings?.getInt("count_share_us", 0) ?: 0
            showedTimes++
            mSettings?.saveInt("count_share_us", showedTimes, true)
            val times = "15,30,45".split(",").toTypedArray()
            for (time in times) {
                if (time.toInt() == showedTimes) {
                    startActivity(Intent(requireContext(), SupportUs::class.java))
                    return
                }
            }
            if (showedTimes > times[times.size - 1].toInt()) {
                mSettings?.saveBoolean("done_share_us", true, true)
            }
        }
    }

    companion object {
        private const val TAG = "ProfileFragment"
        protected const val PARAM_RES_ID: String = "resId"
        protected const val PARAM_TYPE: String = "type"

        /**
         * The type stored here is read back in onCreate and defaults to 0 when absent.
         */
        fun newInstance(type: Int, resId: Int): ProfileFragment {
            val fragment = ProfileFragment()
            val bundle = Bundle()
            bundle.putInt(PARAM_TYPE, type)
            bundle.putInt(PARAM_RES_ID, resId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
