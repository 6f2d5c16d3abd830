/*
 * Drives the app's main screen. It builds the toolbar, the navigation drawer and the shortcut
 * tiles, then runs a one-time startup sequence that may open another screen and finish instead.
 * That sequence runs in an IO coroutine after a short delay, and the splash screen stays up until
 * the sequence reaches its last branch. Three observed signals (menu state, subscription details,
 * lifetime details) must all arrive before updateScreen runs, and startupDone lets it run only
 * once. updateScreen then takes at most one path, in order: what's-new dialog, promo-notification
 * purchase, promo dialog or trial dialog. Billing results from the billing manager become dialogs
 * and purchase updates.
 */
package com.zalneren.callsautoresponder.screen

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Telephony
import android.text.TextUtils
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import app.ui.MenuData
import app.ui.MenuType
import billing.BillingItem
import billing.BillingManager
import billing.BillingState
import app.billing.BillingUtils
import com.android.billingclient.api.ProductDetails
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.data.SettingsHandler
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils
import com.zalneren.callsautoresponder.callreceiver.UpdateReceiver
import com.zalneren.callsautoresponder.service.NotificationReceiver
import com.zalneren.callsautoresponder.worker.PatchWorker
import com.zalneren.keywordmarketingautoresponder.R
import app.dialogs.PromoDialog
import app.dialogs.PromoDialogFragment
import dialogs.TrialDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.promo.PromoNotificationHandler
import app.promo.PromoUtils
import billing.BillingViewModel
import billingflow.BillingFlowParamsWrapper
import animation.AnalyticsLogger
import animation.TrialUtils
import app.viewmodel.InitState
import app.viewmodel.MainDataEvent
import app.viewmodel.MainViewModel
import viewmodel.PromoViewModel
import kotlin.coroutines.CoroutineContext

class MainActivity : AppCompatActivity(), CoroutineScope {
    /**
     * Coroutines started with launch in this activity run on the main thread under job. Because
     * job is a SupervisorJob, a failing child does not cancel its siblings, and cancelling job in
     * onDestroy stops them all.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
    /**
     * The three ready flags are set by separate observers in whatever order their data arrives.
     * startupDone makes sure updateScreen is launched once, whichever of onMenuStateChanged or
     * startIfReady sees the last flag set.
     */
    private var billingReady = false
    private var productsReady = false
    private var dataReady = false
    private var startupDone = false

    /**
     * Assigned at the start of onCreate. It must exist before anything reads coroutineContext.
     */
    private lateinit var job: Job
    private var lastStatus: Int = -1
    private lateinit var billingClientLifecycle: BillingManager
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var settings : SettingsHandler
    private var analyticsTracker: AnalyticsLogger? = null
    private var actionBar: ActionBar? = null
    private var drawerToggle: ActionBarDrawerToggle? = null

    private var helpSubMenu: Array<String>? = null
    private var helpSubMenuLinks: Array<String>? = null
    private var helpTypes: Array<String>? = null

    // Create drawer menu
    private var drawerLayout: DrawerLayout? = null
    private var menuList: ExpandableListView? = null

    private var createLayout: View? = null
    private var setTimeLayout: View? = null
    private var activateLayout: View? = null

    private var reportsImage: View? = null
    private var helpImage: View? = null
    private var buyCreditsImage: View? = null
    private var marketingImage: View? = null

    private var loadingProgressBar: View? = null

    private val purchaseViewModel: BillingViewModel by viewModels{
        BillingViewModel.factory(application as CallsAutoresponderApplication)
    }
    /**
     * Separate IO scope for the startup sequence. It is not a child of job, so onDestroy cancels
     * it on its own.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val promoViewModel: PromoViewModel by viewModels{
        PromoViewModel.factory(application as CallsAutoresponderApplication)
    }
    private val statusViewModel: MainViewModel by viewModels{
        MainViewModel.initializer
         }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                Logger.info(TAG, "Night MODE YES")
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                Logger.info(TAG, "Night MODE NO")
            }
        }
    }
    /**
     * setupToolbar must run before setupDrawer, because setupDrawer dereferences actionBar, which
     * only setupToolbar assigns.
     */
    private fun initViews() {
        setContentView(R.layout.main)

        setupToolbar(-1, null)
        setupDrawer()

        createLayout = findViewById(R.id.create_layout)
        setTimeLayout = findViewById(R.id.set_time_layout)
        activateLayout = findViewById(R.id.activate_layout)
        reportsImage = findViewById(R.id.reports_image)
        helpImage = findViewById(R.id.help_image)
        buyCreditsImage = findViewById(R.id.keywords_buy_credits_image)
        marketingImage =  findViewById(R.id.marketing_image)

        loadingProgressBar = findViewById<View>(R.id.loadingProgressBar)

        setupClickListeners()
    }

    /**
     * The help arrays and actionBar are loaded only when the layout contains a toolbar. Later
     * calls that use them with !! depend on this.
     */
    private fun setupToolbar(actionBarLabel:Int, subtitle: String?) {
        Logger.debug(TAG, "initToolBar")
        val myToolbar = findViewById<Toolbar>(R.id.toolbar)

        if (myToolbar != null) {
            // Set the support ActionBar
            setSupportActionBar(myToolbar)

            // Get the support ActionBar
            actionBar = supportActionBar
            // The default call passes -1, so no label resource is applied.
            if (actionBarLabel > 0) {
                actionBar!!.setTitle(actionBarLabel)
            }
            // A non-empty subtitle goes through setTitle as well, so it replaces any title set
            // from actionBarLabel.
            if (!TextUtils.isEmpty(subtitle)) {
                actionBar!!.setTitle(subtitle)
            }
            // The first promo window (argument 4) is checked before the second (argument 6), so
            // the toolbar shows at most one promo code.
            if (PromoUtils.isPromoDialogTime(this, 4)) {
                bindPromoCodeView(myToolbar, 1, R.string.promo_code_first)
            } else if(PromoUtils.isPromoDialogTime(this, 6)){
                bindPromoCodeView(myToolbar, 2, R.string.promo_code_second)
            } else {
                myToolbar.findViewById<TextView>(R.id.promo_code).setVisibility(View.GONE)
            }

            // get help menus
            helpSubMenu = resources.getStringArray(R.array.help_sub_menu)
            // These three arrays are read in parallel by the index that showHelperDialog receives,
            // so their entries must line up.
            helpSubMenuLinks = resources.getStringArray(R.array.help_sub_menu_links)
            helpTypes = resources.getStringArray(R.array.help_type)
        }

    }
    /**
     * Tapping the visible code opens the same PromoDialog that handlePromoDialogs shows for that
     * index.
     */
    private fun bindPromoCodeView(myToolbar: Toolbar, promoCodeId: Int, promoCodeRes: Int) {
        val promoCodeView = myToolbar.findViewById<TextView>(R.id.promo_code)
        promoCodeView.setVisibility(View.VISIBLE)
        promoCodeView.text = resources.getString(promoCodeRes)
        promoCodeView.setOnClickListener {
            showPromoDialog(promoCodeId)
        }
    }
    /**
     * Returns true for no default messenger, and for a package listed by NotificationReceiver as
     * SMS-capable or replyable. Any other package returns false.
     */
    private fun isImplementedMessenger(pkgName:String?): Boolean{

        if (pkgName.isNullOrEmpty()) {
            // if no messenger is set as the default app, allow using it
            return true
        }
        if (NotificationReceiver.getSmsPackages().contains(pkgName)
            || NotificationReceiver.getReplyablePackages().contains(pkgName)
        ){
            return true
        }
        return false
    }

    /**
     * Clears the stored check flag first, so the default-messenger check in checkExistingMessenger
     * runs only once per time the flag is set.
     */
    private fun hasInstalledImplementedMessenger(): Boolean {
        settings.saveBoolean("check_existing_implemented_sms_messanger", false, true)

        // The platform returns null when no default SMS app is set. isImplementedMessenger accepts
        // that case.
        val defaultSmsAppPackage = Telephony.Sms.getDefaultSmsPackage(this)

        Logger.info(TAG, "defaultSmsAppPackage ${defaultSmsAppPackage}")

        // An unsupported default app is logged to analytics with its package name before returning
        // false.
        if(!isImplementedMessenger(defaultSmsAppPackage)) {
            Logger.info(TAG, "hasInstalledImplementedMessenger $defaultSmsAppPackage is NOT implemented messenger app")
            reportUnsupportedSmsPackage(defaultSmsAppPackage)
            return false
        }
        Logger.info(TAG, "hasInstalledImplementedMessenger $defaultSmsAppPackage is implemented messenger app")
        return true
    }

    /**
     * Reads the per-index flag "promo_shown_N" that handlePromoDialogs writes after showing promo
     * N.
     */
    private fun isPromoShown(promoIndex: Int): Boolean {
        return settings.getBoolean("promo_shown_" + promoIndex, false)
    }

    private fun showPromoDialog(index: Int) {
        PromoDialog.newInstance(index)
            .show(supportFragmentManager, "alertdialog")
    }

    /**
     * One of the three startup signals. It arrives through onPurchaseDetailsLoaded once
     * subscription details are non-null.
     */
    private fun markBillingReady() {
        billingReady = true
        startIfReady()
    }

    /**
     * Only the last branch of the startup coroutine lets the splash screen go and marks the view
     * model initialized. Every other branch opens another screen and finishes this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.debug(TAG, "onCreate")
        job = SupervisorJob()
        // The splash screen is installed before super.onCreate, as the splash-screen library
        // requires.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        // A local flag captured by the keep-on-screen lambda. The splash stays visible until the
        // startup coroutine sets it to false.
        var startupRequested = true
        // keep the splash screen until startup finishes
        splashScreen.setKeepOnScreenCondition { startupRequested }

        settings = SettingsHandler.getInstance(this)
        analyticsTracker = AnalyticsLogger(this)

        // The instance Firebase.analytics returns, taken without the default FirebaseApp (none is set up here).
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // With FLAG_NO_CREATE, getBroadcast returns null when no matching pending broadcast
        // exists. The 28-day alarm below is therefore scheduled only when none is pending.
        PatchWorker.schedule(this)
        // the update check (UpdateReceiver type 2, request code 4000) sets its next alarm itself: the first is set here
        if (PendingIntent.getBroadcast(this, 4000, Intent(this, UpdateReceiver::class.java),
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE) == null)
            UpdateReceiver.scheduleUpdateAlarm(this, AlarmManager.INTERVAL_DAY * 28, 2)

        // Each state event marks dataReady. If billing and products are already ready, the event's
        // own itemState is passed to updateScreen.
        statusViewModel.state.observe(this) { item ->
            onMenuStateChanged(item)
        }
        promoViewModel.menuList.observe(this) { menus ->
            handleMenuList(menus)
        }

        billingClientLifecycle = (application as CallsAutoresponderApplication).billingClientLifecycle

        lifecycle.addObserver(billingClientLifecycle)

        // A non-null product emitted here starts the Play billing flow right away through the
        // billing manager.
        purchaseViewModel.productToBuy.observe(this) { product ->
            onBillingProductChanged(product)
        }

        initViews()
        // The progress bar is hidden right after the views are built. Nothing else on this screen
        // shows it again.
        loadingProgressBar!!.visibility = View.GONE

        setupBackNavigation()
        // run_status drives startup. A value of 1 (the default when unset) routes to backup
        // restore, 3 routes to the first-start help, and 4 lets startup finish here.
        val statusRun = settings.getInt("run_status", 1)

        val showHelp = settings.getBoolean("show_help_on_main_screen", false)

        Logger.debug(TAG, "initialization initStatus:$statusRun")
        // A one-shot flag: the help dialog opens if the help arrays and drawer are in place, and
        // the flag is cleared either way.
        if(showHelp){
            showHelperSubmenu(resources.getString(R.string.menu_help))
            settings.saveBoolean("show_help_on_main_screen", false, true)
        }

        // With run_status 1 the billing observers are never registered. billingReady and
        // productsReady stay false and updateScreen never runs, but that branch finishes the
        // activity anyway.
        if (statusRun != 1) {
            billingClientLifecycle.purchaseStateFlow.asLiveData().observe(this) { purchaseItem ->
                onBillingResultReceived(purchaseItem)
            }
            purchaseViewModel.subscriptionDetails.observe(this) { product ->
                onPurchaseDetailsLoaded(product)
            }
            purchaseViewModel.lifetimeDetails.observe(this) { product ->
                onProductDetailsLoaded(product)
            }
        }

        scope.launch {
            // The 500 ms delay runs on the IO scope before any check, so the checks below do not
            // run inside onCreate.
            delay(500)

            // here we check if current messenger supported by app
            if(checkExistingMessenger()){
                Logger.info(TAG, "Show existing implemented messenger error")
                finish()
                return@launch
            }

            // Only this branch switches to the main thread before starting an activity and
            // finishing.
            if(statusRun == 1) {
                withContext(Dispatchers.Main) {
                    startBackupRestore()
                    finish()
                }
                return@launch
            }

            // isFirstStartHelpNeeded writes run_status 4 itself. This branch then writes 3 before
            // finishing.
            if (isFirstStartHelpNeeded()) {
                settings.saveInt("run_status", 3, true)
                Logger.info(TAG, "Show help screen")
                finish()
                return@launch
            }

            // start trial if needed
            if(checkStartTrial()) {
                finish()
            }
            else {
                // Reached when a trial is already recorded, or when an existing purchase was found
                // in checkStartTrial.
                Logger.info(TAG, "RUN_STATUS set RUN_STATUS_DONE")
                settings.saveInt("run_status", 4, true)
                // Releases the splash-screen condition set up above.
                startupRequested = false
                statusViewModel.setInitialized()
                statusViewModel.initKeywordSettingsAndNotifications(applicationContext)
            }
        }

    }

    /**
     * Handles results for the SetProfile screen that openActivateView starts with REQUEST_CODE.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Logger.debug(TAG, "onActivityResult requestCode=$requestCode resultCode=$resultCode")

        // A SetProfile result of RESULT_CLOSE_YOURSELF closes the main screen too. Other codes are
        // ignored.
        if (requestCode == REQUEST_CODE && RESULT_CLOSE_YOURSELF == resultCode) {
            finish()
            return
        }
    }

    /**
     * The adapter is detached before the references go, and both coroutine scopes are cancelled so
     * no pending startup or dialog code runs after destruction.
     */
    override fun onDestroy() {
        menuAdapter?.detach()
        menuAdapter = null
        job.cancel()
        scope.cancel()
        super.onDestroy()
    }

    /**
     * The launcher is registered when the activity is constructed, so openSettings can launch
     * through it at any later time.
     */
    private var activityResultLauncher =
         registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
             handleActivityResult(result)
        }
    private var menuAdapter: MenuSimpleArrayAdapter? = null

    private fun handleActivityResult(result: ActivityResult) {
        result.resultCode
    }
    /**
     * Returns true only when clickLabel equals the menu_help string and help entries are loaded.
     * The dialog then opens and the drawer closes. Callers fall back to their own handling on
     * false.
     */
    private fun showHelperSubmenu(clickLabel: String?):Boolean {
        if (helpSubMenu != null){
            if(helpSubMenu!!.isNotEmpty()
                && clickLabel != null
                && clickLabel == resources.getString(R.string.menu_help)
            ) {
                showHelperDialog()
                // Needs setupDrawer to have found both drawer views.
                drawerLayout!!.closeDrawer(menuList!!)
                Logger.debug(TAG, "showHelperSubmenu TRUE")
                return true
            }
        }
        Logger.debug(TAG, "showHelperSubmenu FALSE")
        return false
    }

    /**
     * Every terminal state except NONE and IN_PROCESS ends with resetStateCoroutine on the billing
     * manager.
     */
    private fun notifyBillingResult(billingItem: BillingItem) {
        Logger.info(TAG, "notifyBillingResult billingItem=$billingItem")
        val status = billingItem.state
        when(status) {
            BillingState.NONE, BillingState.IN_PROCESS -> {
            }
            // A successful purchase shows the success variant of the finish dialog and records the
            // purchase through the view model.
            BillingState.DONE -> {
                BillingUtils.Dialogs.showFinishInAppBillingDialog(supportFragmentManager, billingItem.productId, true)
                purchaseViewModel.updatePurchase(billingItem)
                billingClientLifecycle.resetStateCoroutine()
            }
            BillingState.ALREADY_OWNED -> {
                BillingUtils.Dialogs.showOnlyOwnedDialog(supportFragmentManager)
                purchaseViewModel.updatePurchase(billingItem)
                billingClientLifecycle.resetStateCoroutine()
            }
            // Errors show the failure variant and do not update the stored purchase.
            BillingState.ERROR -> {
                BillingUtils.Dialogs.showFinishInAppBillingDialog(supportFragmentManager, billingItem.productId, false)
                billingClientLifecycle.resetStateCoroutine()
            }
        }
    }

    /**
     * A null emission leaves billingReady unchanged, so startup waits for a later non-null value.
     */
    private fun onPurchaseDetailsLoaded(purchaseResult: ProductDetails?) {
        if (purchaseResult != null) {
            markBillingReady()
        }
    }

    /**
     * Lifetime product details play the same role for productsReady.
     */
    private fun onProductDetailsLoaded(subResult: ProductDetails?) {
        if (subResult != null) {
            onProductsReady()
        }
    }

    private fun onProductsReady() {
        productsReady = true
        startIfReady()
    }

    private fun onBillingProductChanged(product: BillingFlowParamsWrapper?) {
        if (product != null) {
            billingClientLifecycle.launchBillingFlow(this, product)
        }
    }

    /**
     * The flow value is dereferenced with !!, so a null emission would throw here.
     */
    private fun onBillingResultReceived(billingItem: BillingItem?) {
        notifyBillingResult(billingItem!!)
    }

    /**
     * Example: products and billing are already ready and this event arrives third. startupDone
     * flips to true and updateScreen receives event.itemState. If billing arrives later instead,
     * startIfReady passes INITIALIZED.
     */
    private fun onMenuStateChanged(event: MainDataEvent) {
        dataReady = true
        if (billingReady && productsReady && !startupDone) {
            startupDone = true
            lifecycleScope.launch {
                updateScreen(event.itemState)
            }
        }
    }

    private fun handleMenuList(list: List<MenuData>?) {
        if (list != null) {
            setupMenuAdapter(list = list)
        }
    }

    /**
     * Submenu children pass isSubmenuItem true, so only top-level items of TYPE_MENU are logged to
     * analytics.
     */
    private fun onDrawerItemClick(menu: MenuData, isSubmenuItem: Boolean = false) {
        Logger.debug(TAG, "onDrawerItemClick menu : $menu")

        if(!isSubmenuItem && menu.type == MenuType.TYPE_MENU) {
            analyticsTracker?.logContentSelection("ads_action",
                "menu_press",
                menu.name +" "+menu.link)
        }

        // item for turning off sending debug logs to the server
        if(menu.name == resources.getString(R.string.menu_stop_send_server_logs)){
            // The stop-logs item shows a snackbar and returns before the drawer is closed.
            StatusHandlerUtils.turnOffDebug(false, this)
            Snackbar.make(findViewById(android.R.id.content), R.string.debug_turned_off, Snackbar.LENGTH_LONG).show()
            return
        }

        // The help item is handled entirely by showHelperSubmenu, which closes the drawer itself.
        if(showHelperSubmenu(menu.name)){
            return
        }

        // Open the selected section of the app
        if(!TextUtils.isEmpty(menu.openScreen)){
            val _class = menu.openScreen
            // Any class name starting with this Settings prefix goes through the result launcher.
            // Every other name is loaded by reflection in openScreen.
            if(_class!!.startsWith("com.zalneren.callsautoresponder.screen.Settings")){
                openSettings()
            } else {
                openScreen(menu.openScreen!!)
            }
        } else if(!TextUtils.isEmpty(menu.link)){
            // Items with no screen but a link open it with ACTION_VIEW.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(menu.link)))
        }

        // Reached after a screen or link was opened, or after an item that had neither.
        drawerLayout!!.closeDrawer(menuList!!)
    }

    /**
     * The same readiness check as onMenuStateChanged, reached from the billing and product
     * callbacks. It always passes INITIALIZED.
     */
    private fun startIfReady() {
        if (dataReady && billingReady && productsReady && !startupDone) {
            startupDone = true
            lifecycleScope.launch {
                updateScreen(InitState.INITIALIZED)
            }
        }
    }

    private fun openActivateView(statusType: Int) {
        Logger.debug(TAG, "openActivateView type=$statusType")

        val i = Intent(this, SetProfile::class.java)
        i.putExtra("status_type",statusType)
        i.putExtra("show_activate_dialog",true)
        // The request code lets onActivityResult recognise the close-yourself result from
        // SetProfile.
        startActivityForResult(i, REQUEST_CODE)
    }

    /**
     * statusType is only logged. The editor is opened without it.
     */
    private fun openCreateView(statusType: Int) {
        Logger.debug(TAG, "openCreateView type=$statusType")
        startActivity(Intent(this, EditResponderStatus::class.java))
    }

    /**
     * Turns a fully qualified class name from menu or help data into an explicit intent. A missing
     * class or unresolvable activity is logged and the tap does nothing.
     */
    private fun openScreen(uri:String){
        Logger.info(TAG, "openScreen $uri")
        try {
            startActivity(Intent(this, Class.forName(uri)))
        }
        catch (cnf: ClassNotFoundException){
            Logger.error(TAG, "Error open from menu class $uri", cnf)
        }
        catch (anf: ActivityNotFoundException){
            Logger.error(TAG, "ActivityNotFoundException open from menu class $uri", anf)

        }
    }

    private fun openSetTimeView(statusType: Int) {
        Logger.debug(TAG, "openSetTimeView type=$statusType")
        // The target class comes from the application object rather than being fixed here.
        val set = CallsAutoresponderApplication.getSetTimeActivityClass(this@MainActivity)
        startActivity(Intent(this, set))
    }

    private fun openSettings() {
        val intent = Intent(this@MainActivity,Settings::class.java)
        // Opened through the result launcher, whose callback only reads the result code.
        activityResultLauncher.launch(intent)

    }

    private fun reportUnsupportedSmsPackage(defaultSmsAppPackage: String?) {
        val params = Bundle()
        params.putString("default_sms_package", defaultSmsAppPackage)
        analyticsTracker?.logEvent("unsupported_default_sms_package", params)
    }

    /**
     * Groups with a submenu return false so the ExpandableListView expands or collapses them
     * itself. Leaf groups are handled as clicks and return true.
     */
    private fun setupMenuAdapter(list: List<MenuData>) {
        menuAdapter = MenuSimpleArrayAdapter(this, list)
        menuList!!.setAdapter(menuAdapter)
        menuList!!.setOnGroupClickListener{
                parent, v, groupPosition, id ->
            val md = menuAdapter!!.getGroup(groupPosition) as MenuData
            if(md.hasSubmenu()){
                return@setOnGroupClickListener false
            } else {
                onDrawerItemClick(md)
                return@setOnGroupClickListener true
            }
        }

        // set sub menu listener
        menuList!!.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            val md = menuAdapter!!.getChild(groupPosition, childPosition) as MenuData
            // Child items are dispatched the same way as groups, without analytics.
            onDrawerItemClick(md, true)
            return@setOnChildClickListener true
        }
    }

    /**
     * Binding the drawer toggle to the toolbar shows the drawer icon in the action bar. The
     * actionBar calls assume setupToolbar found a toolbar.
     */
    private fun setupDrawer() {
        val myToolbar = findViewById<Toolbar>(R.id.toolbar)

        // Create the drawer
        drawerLayout = findViewById(R.id.drawer_layout)
        menuList = findViewById(R.id.left_drawer)


        // Without a drawer layout, no toggle is created and the action bar is left unchanged.
        if (drawerLayout != null) {
            // Add drawer shadow
            drawerLayout!!.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START)
            drawerLayout!!.setBackgroundColor(resources.getColor(R.color.light_bg))

            // Bind drawer and toggle on the action bar
            drawerToggle = ActionBarDrawerToggle(
                this, drawerLayout,myToolbar, R.string.drawer_open, R.string.drawer_close)

            drawerLayout!!.setDrawerListener(drawerToggle)

            // Display the hamburger drawable on action bar
            actionBar!!.setHomeAsUpIndicator(R.drawable.ic_drawer)
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            actionBar!!.setHomeButtonEnabled(true)
            actionBar!!.setHomeAsUpIndicator(R.drawable.ic_drawer)
        }
    }

    /**
     * Each tile listener is null-safe, so tiles missing from the layout are skipped. The create,
     * set-time and activate tiles all pass the application's default status type.
     */
    private fun setupClickListeners() {
        createLayout?.setOnClickListener {
            Logger.debug(TAG, "onClick on create")
            openCreateView(CallsAutoresponderApplication.getDefaultStatusType(this))
        }

        setTimeLayout?.setOnClickListener {
            Logger.debug(TAG, "onClick on set time")
            openSetTimeView(CallsAutoresponderApplication.getDefaultStatusType(this))
        }

        activateLayout?.setOnClickListener {
            Logger.debug(TAG, "onClick on activate")
            openActivateView(CallsAutoresponderApplication.getDefaultStatusType(this))
        }

        reportsImage?.setOnClickListener {
            try {
                startActivity(Intent(this, ReportsList::class.java))
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }

        }

        helpImage?.setOnClickListener {
                // Falls back to the Help activity when the help dialog cannot be shown.
                if(!showHelperSubmenu(resources.getString(R.string.menu_help)))
                    startActivity(Intent(this, Help::class.java))
        }
        buyCreditsImage?.setOnClickListener {
            showSuperSalePage(false)
        }
        marketingImage?.setOnClickListener {
            showMarketingScreen()
        }
    }

    /**
     * Only INITIALIZED does anything. The chain stops at the first handler that returns true, so a
     * what's-new dialog suppresses the promo notification and promo dialogs for this launch.
     */
    private suspend fun updateScreen(itemState: InitState) {
        Logger.debug(TAG, "updateScreen itemState=$itemState")

        when (itemState) {
            InitState.INITIALIZED -> {
                if(!showNewInVersionDialogIfNeeded()){
                    if(!handlePromoNotification()){
                        handlePromoDialogs()
                    }
                }
            }
        }
    }

    /**
     * Reads the promo extras from the launching intent. It returns true whenever the
     * promoNotification extra is set, even when a purchase exists and nothing is bought.
     */
    private suspend fun handlePromoNotification():Boolean{
        val promoNotification = intent.getBooleanExtra("promoNotification", false)
        val promoIndex = intent.getIntExtra("promoNotificationIndex", 0)
        Logger.info(TAG, "handlingPromoNotification promoIndex:$promoIndex")
        if(promoNotification){
            PromoNotificationHandler.cancelNotification(this@MainActivity)
            // Runs under the activity's job, with the purchase check and buy calls moved to IO.
            launch{
                withContext(Dispatchers.IO){
                    val hasPurchase = purchaseViewModel.hasPurchase()
                    Logger.info(TAG, "hasPurchase $hasPurchase")
                    // Promo index 1 requests the yearly base plan offer and index 2 the lifetime
                    // offer. Any other index requests nothing.
                    if(!hasPurchase){
                        if (1 == promoIndex) {
                            Logger.info(TAG, "run buyBasePlans for yearly offer")
                            purchaseViewModel.buyBasePlans("off20", "keyword_autoresponder", isUpgrade = false)
                        } else if(2 == promoIndex){
                            Logger.info(TAG, "run buyBasePlans for lifetime offer")
                            purchaseViewModel.buyLifetime("25off_lifetime")
                        }
                    }
                }
            }
            return true
        }

        return false
    }

    private fun showMarketingScreen() {
        Logger.debug(TAG, "showMarketingScreen")
        startActivity(Intent(this, MarketingActivity::class.java))
    }

    private fun showSuperSalePage(override: Boolean) {
        Logger.debug("MainActivity", "showSuperSalePage")
        val buyKeywords = Intent(this, BuyKeywords::class.java)
        buyKeywords.putExtra("openSpecialDeal", override)
        startActivity(buyKeywords)
    }

    /**
     * From API 33 (TIRAMISU) back events go through onBackInvokedDispatcher. Older versions use
     * the AndroidX back-pressed dispatcher bound to this lifecycle.
     */
    private fun setupBackNavigation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Register a callback on the onBackInvokedDispatcher
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                handleBackPress()
            }
        } else {
            // Register a callback on the onBackPressedDispatcher
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackPress()
                }
            })
        }
    }

    /**
     * Back first closes an open drawer. Only when no drawer is open does it finish the activity.
     */
    private fun handleBackPress() {
            if (drawerLayout != null && drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
                drawerLayout?.closeDrawer(GravityCompat.START)
            } else {
                finish()
            }
    }

    /**
     * Because of the && short-circuit, the default messenger is checked only while the stored flag
     * is true. The check clears that flag.
     */
    private fun checkExistingMessenger(): Boolean {
        if (settings.getBoolean("check_existing_implemented_sms_messanger", false) && !hasInstalledImplementedMessenger()){
            startActivity(Intent(this, CheckInstalledMessangersActivity::class.java))
            return true
        }
        return false
    }

    /**
     * new_version and new_version_message are parallel arrays. The message at the index of the
     * first code equal to the stored ver_code is returned, and no match gives null.
     */
    private fun getNewInVersionMessage(): String?{
        val lastVersion = settings.getInt("ver_code", -1)

        Logger.debug(TAG, "getNewInVersionString versionCode=$lastVersion")

        val versionCodesArr = resources.getIntArray(R.array.new_version)
        val versionMessagesArr = resources.getStringArray(R.array.new_version_message)
        // Example: if ver_code equals the second code in new_version, the loop returns the second
        // message.
        for ((index, _) in versionCodesArr.withIndex()) {
            Logger.debug(TAG, "next versionCodesArr[$index]:${versionCodesArr[index]} == ${versionCodesArr[index] == lastVersion}")
            if (versionCodesArr[index] == lastVersion) {
                Logger.debug(TAG, "getNewInVersionString message =" + versionMessagesArr[index])
                return versionMessagesArr[index]
            }
        }
        return null
    }

    private fun showNewInVersionDialogIfNeeded():Boolean{
        val showNewInVersion = settings.getBoolean("show_new_in_version", false)
        Logger.debug(TAG, "showNewInVersionDlgIfNeed needShow=$showNewInVersion")

        if (showNewInVersion) {
            val message = getNewInVersionMessage()
            // A missing or empty message shows no dialog, but the flag is still cleared and true
            // is still returned.
            if(!message.isNullOrEmpty()) {
                PromoDialogFragment.newInstance(message).show(
                    supportFragmentManager, "alertdialog"
                )
            }

            settings.saveBoolean("show_new_in_version", false, true)
            return true
        }
        return false
    }

    /**
     * Shows at most one item: promo 1, else promo 2, else a trial dialog. Each promo is shown
     * once, tracked by its promo_shown flag.
     */
    private fun handlePromoDialogs() {
        Logger.info(TAG, "handlingPromoDialogs")
        val discountedResponderShown = PromoUtils.isPromoDialogTime(this, 4)
        if (discountedResponderShown && !isPromoShown(1)) {
            showPromoDialog(1)
            // The promo_dialog_index is saved with a false third argument, unlike the shown flag
            // saved after it.
            settings.saveInt("promo_dialog_index", 1, false)
            settings.saveBoolean("promo_shown_1", true, true)
            return
        }

        val discountedScriptorShown = PromoUtils.isPromoDialogTime(this, 6)
        if (discountedScriptorShown && !isPromoShown(2)) {
            showPromoDialog(2)
            settings.saveInt("promo_dialog_index", 2, false)
            settings.saveBoolean("promo_shown_2", true, true)
            return
        }

        // if the user has an active purchase, no trial dialog is shown
        launch {
            // Users with a purchase, and users with no recorded trial start (0), see no trial
            // dialog.
            if(!purchaseViewModel.hasPurchase()){
                val trialStartTime = settings.getLong("start_trial", 0L)
                if (trialStartTime > 0L) {
                    val days = TrialUtils.getRemainingTrialDays(trialStartTime)
                    // days>0 - inside trial period
                    if(days > 0){
                        // Reminders are keyed by remaining days. Example: with 3 days left, the
                        // key is "trial_day_3", so the dialog appears once for that count.
                        val alreadyRemindedInCurrentDay = settings.getBoolean("trial_day_" + days, false)

                        // Only the final six days (1 to 6) get reminders.
                        if(days < 7
                            && !alreadyRemindedInCurrentDay){
                            TrialDialog.newInstance(false, days)
                                .show(supportFragmentManager, "reminder_dialog")
                            settings.saveBoolean("trial_day_" + days, true, true)
                        }
                    } else {
                        // show the trial is over dialog if it was not shown yet
                        val trialOverDialogShowed = settings.getBoolean("time_over", false)
                        // The time-over dialog is shown once, tracked by the time_over flag.
                        if (!trialOverDialogShowed) {
                            TrialDialog.newInstance(true)
                                .show(supportFragmentManager, "timeover_dialog")
                            settings.saveBoolean("time_over", true, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when a trial was launched and the caller should finish. A stored trial start
     * time, or an existing purchase, returns false and lets startup complete.
     */
    private suspend fun checkStartTrial(): Boolean {
        val startTrialTime = settings.getLong("start_trial", 0L)
        Logger.info(TAG, "showStartTrial startTrialTime:$startTrialTime")
        if (startTrialTime != 0L) {
            return false
        }
        if (!purchaseViewModel.hasPurchase()) {
            TrialLauncher.startTrial(this)
            return true
        }
        // With a purchase and no trial recorded, the view model is told about the purchase and
        // build_in_keywords_start_time_v2 is reset to 0.
        purchaseViewModel.onPurchaseFound()
        settings.saveLong("build_in_keywords_start_time_v2", 0L, true)
        return false
    }

    /**
     * Run status 3 (also the default when unset) opens the first-start help with its trial extra
     * and advances the stored status to 4.
     */
    private fun isFirstStartHelpNeeded(): Boolean {
        var result = false
        if (settings.getInt("run_status", 3) == 3) {
            val i = Intent(this, Help::class.java)
            i.putExtra("first_start", true)
            i.putExtra("has_trial", true)
            startActivity(i)
            settings.saveInt("run_status", 4, true)
            result = true
        }
        return result
    }

    /**
     * Each tapped index is looked up in the parallel help arrays loaded in setupToolbar. The type
     * decides between an in-app screen and a link.
     */
    private fun showHelperDialog() {
        Logger.info(TAG, "showHelperDialog")
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.main_help)

        builder.setItems(R.array.help_sub_menu)
        { dialog, which ->
            Logger.debug(TAG, "SHOW_HELP_DLG onClick which=$which")
            if(helpTypes!= null && helpSubMenuLinks != null) {

                // Screen items matching the help_manual label get the help resource array ids as
                // extras. Other screen items go through openScreen.
                if ("screen" == helpTypes!![which]) {
                    if(helpSubMenu!![which] == resources.getString(R.string.help_manual)){
                        val cls = Class.forName(helpSubMenuLinks!![which])
                        val mIntent = Intent(this, cls)
                        mIntent.putExtra(HELP_LAYOUT_ARRAY, R.array.help_layout_array)
                        mIntent.putExtra(HELP_IMAGES_ARRAY, R.array.help_images_array)
                        mIntent.putExtra(HELP_TITLE_ARRAY, R.array.help_title_array)
                        mIntent.putExtra(HELP_STRING_ARRAY, R.array.help_string_array)
                        mIntent.putExtra(HELP_IMAGE_BACKGROUND_COLOR, R.array.help_image_background_color)

                        startActivity(mIntent)
                    }
                    else {
                        openScreen(helpSubMenuLinks!![which])
                    }

                    analyticsTracker?.logContentSelection("help_action",
                        "help_quick_start",
                        "open")
                } else {
                    // Non-screen entries are treated as URIs. Analytics labels index 1 as help_faq
                    // and every other index as help_video.
                    val urlHelper = helpSubMenuLinks!![which]
                    try {
                        val uri = Uri.parse(urlHelper)
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } catch (e: android.content.ActivityNotFoundException) {
                        Logger.error(TAG, "btn_visit_web.onClick ActivityNotFoundException=" + e.message, e)
                    }

                    var label = "help_video"
                    if (which == 1) {
                        label = "help_faq"
                    }
                    analyticsTracker?.logContentSelection("help_action",
                        label,
                        "open")
                }
            }
            // The dialog is cancelled after every tap, including when the help arrays were not
            // loaded.
            dialog?.cancel()
        }

        val alert = builder.create()
        alert.show()
    }

    /**
     * Used only for run status 1, after which the startup coroutine finishes this activity.
     */
    private fun startBackupRestore() {
        val intent = Intent(this@MainActivity, BackupRestore::class.java)
        startActivity(intent)
    }

    companion object {
        /**
         * Request code for the SetProfile screen. RESULT_CLOSE_YOURSELF is the result that makes
         * the main screen finish.
         */
        private const val REQUEST_CODE = 65510

        private const val RESULT_CLOSE_YOURSELF = -10

        private const val TAG = "MainActivity"


        /**
         * Extra keys under which the help screen receives resource array ids from
         * showHelperDialog.
         */
        private const val HELP_LAYOUT_ARRAY = "help_layout_array"
        private const val HELP_IMAGES_ARRAY = "help_images_array"

        private const val HELP_TITLE_ARRAY = "help_title_array"

        private const val HELP_STRING_ARRAY = "help_string_array"

        private const val HELP_IMAGE_BACKGROUND_COLOR = "help_image_background_color"

    }

}
