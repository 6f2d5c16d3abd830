/*
 * Shows the user's subscription history as a table and, when the introductory offer for the
 * twelve-month SKU applies, a promo block with its price and a sale countdown. onCreate inflates
 * the binding, wires the toolbar, cancellation link and buttons, then observes two
 * BillingViewModel streams: dashboard lists rebuild the table and then decide the promo, and
 * billing results show dialogs and call refresh. Promo eligibility and price are computed in a
 * coroutine on the IO scope, with view changes switched to Main. The countdown is started through
 * a main-looper Handler. The progress spinner shown at startup is hidden only when a dashboard
 * list arrives.
 */
package com.zalneren.callsautoresponder.screen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.snackbar.Snackbar
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.keywordmarketingautoresponder.R
import app.billing.BillingUtils.Dialogs as BillingDialogs
import billing.BillingItem as BillingResult
import billing.BillingState as BillingStatus
import utils.DisplayHelper
import com.zalneren.callsautoresponder.data.SettingsHandler as Prefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.DashboardItem
import app.listeners.DialogClickListener
import billing.BillingViewModel
import app.binding.ActivityKeywordDashboardBinding
import logging.Logger
import kotlin.coroutines.CoroutineContext

class KeywordDashboard : AppCompatActivity(), DialogClickListener, CoroutineScope {

    companion object {
        private const val TAG = "KeywordDashboard"
    }

    private lateinit var binding: ActivityKeywordDashboardBinding
    /**
     * Created lazily on first access through the factory, so the cast throws ClassCastException if
     * the application object is not a CallsAutoresponderApplication.
     */
    private val viewModel: BillingViewModel by viewModels {
        BillingViewModel.createFactory(application as CallsAutoresponderApplication)
    }
    private lateinit var job: Job
    /**
     * Reads the lateinit job, so launching on this activity's own scope before onCreate assigns it
     * throws UninitializedPropertyAccessException.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
    /**
     * A separate IO scope that is not built on job; initFamiliarLayout launches its work here.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun onCreate(bundle: Bundle?) {
        // Assigned first so coroutineContext is usable from the very start of creation.
        job = Job()
        super.onCreate(bundle)

        binding = ActivityKeywordDashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.spinnerProgress.visibility = View.VISIBLE

        setupToolbar()
        setupCancellationLink()
        bindClickListeners()

        // Both observers are bound to this activity's lifecycle; every new dashboard list clears
        // and rebuilds the table.
        viewModel.getDashboardItems().observe(this) { list -> initDashboardData(list) }
        viewModel.getBillingResult().observe(this) { billingItem -> notifyBillingResult(billingItem) }

        getIntent()?.let {
            // A missing extra yields -1, and only positive values are used as a string resource
            // id, so 0 or an absent extra shows no snackbar.
            val snackbarStrId = it.getIntExtra("snackbarStr", -1)
            Logger.d(TAG, "onCreate snackbarStrId=$snackbarStrId")
            if (snackbarStrId > 0) {
                Snackbar.make(findViewById(android.R.id.content), snackbarStrId, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    private fun setupToolbar() {
        // If the layout has no R.id.toolbar, no action bar is set up at all.
        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            if (getSupportActionBar() != null) {
                getSupportActionBar()!!.setTitle(R.string.menu_keyword_dashboard)
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
                getSupportActionBar()!!.setDisplayShowHomeEnabled(true)
                // The navigation icon is the up arrow enabled just above, tinted white here.
                val overflowIcon = toolbar.getNavigationIcon()
                if (overflowIcon != null) {
                    overflowIcon.setTint(getResources().getColor(R.color.white))
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home finishes the activity but still returns the superclass result rather than true.
        if (item.getItemId() == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupCancellationLink() {
        val cancellationLink = findViewById<TextView>(R.id.subscription_cancellation_link)
        val text = getResources().getString(R.string.subscription_cancellation)
        val href = getResources().getString(R.string.subscription_cancellation_href)
        // Tapping anywhere in the text opens the href string from resources with ACTION_VIEW.
        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                Logger.d(TAG, "Click on link=\$href")
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(href)))
            }
        }
        val spannableStringBuilder = SpannableStringBuilder()
            .append(text)
        // The span runs from 0 to the full length, so the whole text is one link;
        // LinkMovementMethod below is what lets a ClickableSpan receive taps.
        spannableStringBuilder.setSpan(
            clickableSpan2,
            0,
            spannableStringBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        cancellationLink.setText(spannableStringBuilder)
        cancellationLink.setLinksClickable(true)
        cancellationLink.setMovementMethod(LinkMovementMethod.getInstance())
    }

    // ---- DASHBOARD ----

    private fun initDashboardData(list: List<DashboardItem>?) {
        // Runs on every emission, so rows from an earlier list are always removed before new ones
        // are added.
        binding.spinnerProgress.visibility = View.GONE
        clearSubscriptionRows(binding.subscriptionsTable)

        var familiarMonthUnlimited = false
        // For a null or empty list the flag stays false, so the promo can still be shown.
        if (list == null || list.isEmpty()) {
            Logger.d(TAG, "initDashboardData : empty list")
            binding.emptySubscriptionsMessage.visibility = View.VISIBLE
        } else {
            Logger.d(TAG, "initDashboardData : list size=${list.size}")
            val evenBgColor = getResources().getColor(R.color.selected_light_bg)
            val oddBgColor = getResources().getColor(R.color.selected_bg)

            binding.emptySubscriptionsMessage.visibility = View.GONE
            // i serves both as insert index (after the first child) and for striping: row 1 gets
            // oddBgColor, row 2 evenBgColor, and so on.
            var i = 1
            for (item in list) {
                val bgColor = if (i % 2 == 0) evenBgColor else oddBgColor
                addSubscriptionRow(binding.subscriptionsTable, i++, item, bgColor)

                Logger.d(TAG, " -- next $item")

                // Any one item with this product id is enough to hide the promo.
                if ("keywordmarketingautoresponder_lifetime" == item.getProduct().getProductId()) {
                    familiarMonthUnlimited = true
                }
            }
        }

        initFamiliarLayout(familiarMonthUnlimited)
    }

    @Synchronized
    private fun clearSubscriptionRows(layout: TableLayout) {
        // Keeps the first child at index 0 and removes the rest; with childCount 4 it removes 3
        // views starting at index 1.
        val childCount = layout.childCount
        Logger.d(TAG, "cleanTable childCount=${childCount}")
        if (childCount > 1) {
            layout.removeViews(1, childCount - 1)
        }
    }

    @Synchronized
    private fun addSubscriptionRow(layout: TableLayout, i: Int, dashboardItem: DashboardItem, bgColor: Int) {
        Logger.d(TAG, "addNextDataRaw $dashboardItem")
        // Builds one row of two cells, the formatted start date and the formatted period
        // start-to-end, inserted at index i.
        val tableRow = TableRow(this)
        val lp = TableRow.LayoutParams(
            TableRow.LayoutParams.MATCH_PARENT,
            TableRow.LayoutParams.WRAP_CONTENT
        )
        tableRow.setLayoutParams(lp)
        addCell(tableRow, bgColor, DisplayHelper.formatDate(this, dashboardItem.getSubscription().getStartDate()))
        addCell(
            tableRow,
            bgColor,
            DisplayHelper.formatPeriod(
                this,
                dashboardItem.getSubscription().getPeriodStart(),
                dashboardItem.getSubscription().getPeriodEnd()
            )
        )
        layout.addView(tableRow, i)
    }

    @Synchronized
    protected fun addCell(tableRow: TableRow, bgColor: Int, str: String) {
        val lp = TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT)
        // Margins and padding are raw pixel values, not dp.
        lp.setMargins(3, 3, 3, 3)

        val textView = TextView(this)
        textView.setBackgroundColor(bgColor)
        textView.setPadding(20, 10, 10, 10)
        textView.setLayoutParams(lp)
        textView.setText(str)

        tableRow.addView(textView)
    }

    // ---- FAMILIA LAYOUT / INTRO ----

    @Suppress("PrivatePropertyName")
    private val SKU_12MONTH_UNLIMITED: String = "keywordmarketingautoresponder.12month.unlimited.intro.v2"

    /**
     * Preference key for the sale end time in epoch milliseconds, as updateCountdown subtracts
     * System.currentTimeMillis() from it.
     */
    @Suppress("PrivatePropertyName")
    private val END_OF_SALE_TRIAL_TIME_KEY: String = "end_of_sale_trial_time"

    private fun bindClickListeners() {
        binding.unblockFamiliarMonthButton.setOnClickListener { v ->
            onUnblockFamiliarMonthClick(v)
        }
        binding.buyAdditionalKeywordsButton.setOnClickListener { v ->
            onBuyKeywordsClick(v)
        }
        binding.shareBtn.setOnClickListener { v ->
            onShareClick(v)
        }
    }

    private fun onUnblockFamiliarMonthClick(v: View) {
        Logger.d(TAG, "unblockFamiliarMonthButton.onClick")
        // The outcome arrives later through the getBillingResult observer, which calls
        // notifyBillingResult.
        viewModel.startPurchase(this, SKU_12MONTH_UNLIMITED)
    }

    private fun onBuyKeywordsClick(v: View) {
        Logger.d(TAG, "buyAdditionalKeywordsButton.onClick")
        startActivity(Intent(this, BuyKeywords::class.java))
    }

    private fun onShareClick(view: View) {
        Logger.d(TAG, "shareBtn.onClick")
        // Both share strings get the literal "%s" replaced by the share URL and are joined with no
        // separator into one text/plain ACTION_SEND, started directly without a chooser.
        val twitterShareString: String =
            getText(R.string.share_string).toString().replace(
                "%s",
                CallsAutoresponderApplication.getShareUrl(this)
            )
        val emailShareString: String =
            getText(R.string.share_string2).toString().replace(
                "%s",
                CallsAutoresponderApplication.getShareUrl(this)
            )
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, twitterShareString + emailShareString)
        intent.type = "text/plain"
        startActivity(intent)
    }

    private fun initFamiliarLayout(hasLifeTime: Boolean) {
        Logger.d(TAG, "#### initFamilierLayout hasLifeTime=$hasLifeTime")
        scope.launch {
            val app = CallsAutoresponderApplication.instance
            val statesStore = app.getStatesStore()

            val isIntroPriceActive = hasIntroPriceOffer()
            // All three must hold; because of short-circuiting, statesStore is queried only when
            // there is no lifetime item and the intro offer exists.
            val isFamilierBillingActive = !hasLifeTime &&
                isIntroPriceActive &&
                statesStore.isOfferAvailable(SKU_12MONTH_UNLIMITED)

            Logger.d(TAG, "#####familiarBillingActive=$isFamilierBillingActive")

            // View properties are changed on Main, since this coroutine runs on IO.
            withContext(Dispatchers.Main) {
                binding.familiarLayout.visibility =
                    if (isFamilierBillingActive) View.VISIBLE else View.GONE
            }

            // When not eligible the layout is already hidden, so price lookup and countdown are
            // skipped.
            if (!isFamilierBillingActive) {
                return@launch
            }

            val currentPrice = getCurrentPriceBySku(SKU_12MONTH_UNLIMITED)
            Logger.d(TAG, "##### currentPrice=$currentPrice")

            withContext(Dispatchers.Main) {
                binding.familiarPrice.text = currentPrice
            }

            val prefs = Prefs.getInstance(applicationContext)
            // Defaults to 0 when never stored, which makes the remaining time in updateCountdown
            // negative.
            val endOfSaleTrialTime = prefs.getLong(END_OF_SALE_TRIAL_TIME_KEY, 0L)
            Logger.d(TAG, "#### endOfSaleTrialTime=$endOfSaleTrialTime")

            val handler = Handler(Looper.getMainLooper())
            Logger.d(TAG, "#### postDelayed")
            // The countdown view must be touched on the main thread, so the start is posted to the
            // main looper after 50 ms.
            handler.postDelayed({ updateCountdown(endOfSaleTrialTime) }, 50L)
        }
    }

    private fun updateCountdown(endOfSaleTrialTime: Long) {
        // With an end of 1,000,000 and a current time of 940,000, millisInFuture is 60,000; a past
        // or missing end gives a negative value that is passed on unchanged.
        val millisInFuture = endOfSaleTrialTime - System.currentTimeMillis()
        Logger.d(TAG, "#### millisInFuture=$millisInFuture")
        binding.saleCountdown.start(millisInFuture)
    }

    /**
     * Returns the formattedPrice of the first pricing phase of the first offer, or an empty string
     * when the product details are null or that phase is null.
     */
    fun getCurrentPriceBySku(sku: String): String {
        Logger.info(TAG, "getCurrentPriceBySku:$sku")
        val productDetails = viewModel.getProductDetails(sku)
        Logger.info(TAG, "#### productDetails:$productDetails")
        var formattedPrice = ""
        if (productDetails != null) {
            Logger.info(TAG, "#### 1111111")
            if (productDetails.subscriptionOfferDetails != null &&
                productDetails.subscriptionOfferDetails!![0] != null
            ) {
                val firstOfferDetails = productDetails.subscriptionOfferDetails?.get(0)
                Logger.info(TAG, "#### firstOfferDetails $firstOfferDetails")
                if (firstOfferDetails != null &&
                    firstOfferDetails.pricingPhases != null &&
                    firstOfferDetails.pricingPhases.pricingPhaseList[0] != null
                ) {
                    Logger.info(TAG, "#### 22222")
                    formattedPrice = firstOfferDetails.pricingPhases.pricingPhaseList[0].formattedPrice
                    Logger.info(TAG, "#### formattedPrice $formattedPrice")
                }
            }
        }
        Logger.info(TAG, "#### return formattedPrice $formattedPrice")
        return formattedPrice
    }

    /**
     * True only when the first offer has a non-null first pricing phase and that offer's offerId
     * equals "introprice".
     */
    private fun hasIntroPriceOffer(): Boolean {
        val skuDetailsNew = viewModel.getProductDetails(SKU_12MONTH_UNLIMITED)
        return skuDetailsNew
            ?.subscriptionOfferDetails
            ?.get(0)
            ?.pricingPhases
            ?.pricingPhaseList
            ?.get(0) != null &&
            skuDetailsNew.subscriptionOfferDetails?.get(0)?.offerId == "introprice"
    }

    /**
     * DONE shows the success dialog, ALREADY_OWNED shows the owned dialog and marks the item
     * owned, and ERROR shows the failure dialog; each then calls refresh, and every other state is
     * ignored.
     */
    private fun notifyBillingResult(billingItem: BillingResult) {
        Logger.info(TAG, "notifyBillingResult billingItem=$billingItem")
        Logger.d("BuyKeywordsFragment", "notifyBillingResult $billingItem")
        val fm = supportFragmentManager
        when (billingItem.state) {
            BillingStatus.DONE -> {
                BillingDialogs.showFinishInAppBillingDialog(fm, billingItem.productId, true)
                viewModel.refresh()
            }

            BillingStatus.ALREADY_OWNED -> {
                BillingDialogs.showOnlyOwnedDialog(fm)
                viewModel.markOwned(billingItem)
                viewModel.refresh()
            }

            BillingStatus.ERROR -> {
                BillingDialogs.showFinishInAppBillingDialog(fm, billingItem.productId, false)
                viewModel.refresh()
            }
            else -> {}
        }
    }

    /**
     * The DialogClickListener callbacks here only log the dialog id, and the neutral one does
     * nothing.
     */
    override fun doPositiveClick(dialogId: Int, isDialogCancelable: Boolean) {
        Logger.d(TAG, "doPositiveClick id=$dialogId")
    }

    override fun doNeutraleClick(dialogId: Int, isDialogCancelable: Boolean) {
    }

    override fun doNegativeClick(dialogId: Int) {
        Logger.d(TAG, "doNegativeClick id=$dialogId")
    }
}
