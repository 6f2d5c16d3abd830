/*
 * Shows the keywords the user already holds and lets them buy one of three plans. BillingViewModel
 * LiveData supplies the product prices and the purchase parameters, which go straight to
 * BillingManager.launchBillingFlow. BillingManager's purchaseStateFlow reports outcomes; its
 * finished states show a dialog and reset the manager. The billing repository's three purchase
 * flows are combined into the owned-keyword rows. selectedItem, set by select, decides which
 * purchase the claim button starts, and the yearly plan is selected at start.
 */
package com.zalneren.callsautoresponder.screen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import animation.KeywordUtils
import app.billing.BillingUtils
import app.binding.BuyKeywordFragmentBinding
import app.binding.KeywordSubscriptionsBinding
import app.binding.OldOrTrialSubscriptionBinding
import app.binding.SubscriptionItemBinding
import app.dialogs.PromoDialog
import billing.BillingItem
import billing.BillingManager
import billing.BillingState
import billing.BillingViewModel
import com.android.billingclient.api.ProductDetails
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.keywordmarketingautoresponder.R
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import logging.Logger

/**
 * The keyword purchase screen: the keywords the user has now (trial, promo codes, purchases) and the
 * plans to buy (yearly and monthly keyword subscription, lifetime). Extras `openSpecialDeal` /
 * `showSpecialDialog` also show the special offer.
 */
class BuyKeywords : AppCompatActivity() {

    private lateinit var binding: KeywordSubscriptionsBinding
    private lateinit var content: BuyKeywordFragmentBinding
    private lateinit var billingManager: BillingManager
    /**
     * Holds one of the three plan bindings, compared by identity in select and buySelected; it is
     * null only until onCreate selects the yearly plan.
     */
    private var selectedItem: SubscriptionItemBinding? = null

    private val viewModel: BillingViewModel by viewModels {
        BillingViewModel.factory(application as CallsAutoresponderApplication)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = KeywordSubscriptionsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbarInfo.btnDelete.visibility = View.GONE
        binding.toolbarInfo.btnMarkAll.visibility = View.GONE
        setSupportActionBar(binding.toolbarInfo.toolbar)
        supportActionBar?.setTitle(R.string.buy_keywords_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        content = BuyKeywordFragmentBinding.inflate(layoutInflater, binding.buyKeywordsFragment, true)

        billingManager = (application as CallsAutoresponderApplication).billingManager
        // Registers the shared manager for this activity's lifecycle events.
        lifecycle.addObserver(billingManager)
        // A null value means no purchase is pending; each non-null value starts the store's
        // purchase flow from this activity.
        viewModel.billingParams.observe(this) { params ->
            if (params != null) {
                billingManager.launchBillingFlow(this, params)
            }
        }
        // Through asLiveData, states are delivered only while the activity is at least started.
        billingManager.purchaseStateFlow.asLiveData().observe(this) { onBillingResult(it) }

        content.yearlySubscription.subscriptionType.setText(R.string.yearly_plan)
        content.oneMonthSubscription.subscriptionType.setText(R.string.monthly_plan)
        content.lifetimeSubscription.subscriptionType.setText(R.string.lifetime_plan)
        for (item in listOf(content.yearlySubscription, content.oneMonthSubscription, content.lifetimeSubscription)) {
            item.root.setOnClickListener { select(item) }
        }
        select(content.yearlySubscription)
        // Only the yearly row keeps its promo button.
        content.oneMonthSubscription.btnPromo.visibility = View.GONE
        content.lifetimeSubscription.btnPromo.visibility = View.GONE
        // Both subscription base plans come from one ProductDetails object, looked up by base plan
        // id.
        viewModel.keywordDetails.observe(this) { details ->
            showPlanPrice(content.yearlySubscription, details, "12m")
            showPlanPrice(content.oneMonthSubscription, details, "1m")
        }
        // A product without one-time offer details shows an empty lifetime price.
        viewModel.subscriptionDetails.observe(this) { details ->
            content.lifetimeSubscription.subscriptionOfferPrice.text =
                details.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
        }

        content.claimButton.setOnClickListener { buySelected() }
        content.continueButton.setOnClickListener { finish() }
        content.subscriptionCancellation.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.subscription_cancellation_href))))
        }
        showOwnedKeywords()

        val special = intent.getBooleanExtra("openSpecialDeal", false) ||
            intent.getBooleanExtra("showSpecialDialog", false)
        // Only on a fresh start: after recreation the fragment manager restores a dialog that was
        // already shown, so showing it again would stack a second one.
        if (special && savedInstanceState == null) {
            PromoDialog.newInstance(1).show(supportFragmentManager, "promo_dialog")
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun select(item: SubscriptionItemBinding) {
        selectedItem = item
        for (each in listOf(content.yearlySubscription, content.oneMonthSubscription, content.lifetimeSubscription)) {
            // Exactly one row shows its marked icon, and all the others show the unmarked one.
            each.itemMarked.visibility = if (each === item) View.VISIBLE else View.GONE
            each.itemUnmarked.visibility = if (each === item) View.GONE else View.VISIBLE
        }
    }

    /** The price of the base plan [basePlanId] (no offer), and for the year its price per month. */
    private fun showPlanPrice(item: SubscriptionItemBinding, details: ProductDetails, basePlanId: String) {
        // Takes the base plan offer (offerId null) with the requested id and uses its last pricing
        // phase; with no such plan or phase the row keeps its previous text.
        val phase = details.subscriptionOfferDetails
            ?.firstOrNull { it.basePlanId == basePlanId && it.offerId == null }
            ?.pricingPhases?.pricingPhaseList?.lastOrNull() ?: return
        item.subscriptionOfferPrice.text = phase.formattedPrice
        if (basePlanId == "12m") {
            // Converts micros to currency units and splits them over twelve months: 59_990_000
            // micros becomes 59.99, about 4.999 per month, formatted with the currency code.
            val perMonth = phase.priceAmountMicros / 1_000_000.0 / 12
            item.subscriptionMonthPrice.text = getString(R.string.price_per_month, perMonth, phase.priceCurrencyCode)
        }
    }

    private fun buySelected() {
        Logger.d(TAG, "buySelected")
        // when compares with equals, which is identity for these bindings; if selectedItem matches
        // none of them, nothing is bought.
        when (selectedItem) {
            content.yearlySubscription -> viewModel.purchase("12m", "keyword_autoresponder", null, false)
            content.oneMonthSubscription -> viewModel.purchase("1m", "keyword_autoresponder", null, false)
            content.lifetimeSubscription -> viewModel.purchaseProduct("keywordmarketingautoresponder_lifetime")
        }
    }

    /** One row per keyword grant and purchase kept in the database, above the plans. */
    private fun showOwnedKeywords() {
        val repository = (application as CallsAutoresponderApplication).billingRepository
        // Holds the views added by the previous emission, so each new emission removes exactly
        // those rows and leaves the plan views in productList alone.
        val rows = ArrayList<View>()
        lifecycleScope.launch {
            // combine emits only after each of the three flows has emitted once, then again on
            // every change. Trials carry their keyword, week and month counts, purchases carry
            // their plan id, and a null product becomes an empty id.
            combine(
                repository.getTrialProductsFlow(),
                repository.getSubscriptionPurchasesFlow(),
                repository.getOneTimePurchasesFlow()
            ) { trials, subscriptions, oneTime ->
                trials.map { PurchaseData(it.product ?: "", null, null, it.keywordCount, it.weekCount, it.monthCount) } +
                    subscriptions.map { PurchaseData(it.product ?: "", it.planId) } +
                    oneTime.map { PurchaseData(it.product ?: "", it.planId) }
            }.collect { owned ->
                Logger.d(TAG, "showOwnedKeywords $owned")
                rows.forEach { content.productList.removeView(it) }
                rows.clear()
                // The heading is hidden when nothing is owned.
                content.oldOrTrialDesc.visibility = if (owned.isEmpty()) View.GONE else View.VISIBLE
                owned.forEachIndexed { index, data ->
                    val row = OldOrTrialSubscriptionBinding.inflate(layoutInflater, content.productList, false)
                    row.trialText.text = when (data.productId) {
                        "trial.buildin" -> getString(R.string.built_in_trial)
                        "promo" -> getString(R.string.promo_code_keywords)
                        else -> data.productId
                    }
                    row.keywordCount.text = KeywordUtils.getKeywordsCountString(this@BuyKeywords, data)
                    row.keywordPeriod.text = KeywordUtils.getKeywordsPeriodByProductType(this@BuyKeywords, data)
                    // Each row is inserted by index from the top, so the rows come before the
                    // views already in productList, in trial, subscription, one-time order.
                    content.productList.addView(row.root, index)
                    rows.add(row.root)
                }
            }
        }
    }

    private fun onBillingResult(billingItem: BillingItem) {
        Logger.d(TAG, "onBillingResult $billingItem")
        when (billingItem.state) {
            // Nothing is shown while the purchase is idle or still running.
            BillingState.NONE, BillingState.IN_PROCESS -> {
            }
            // Every finished outcome resets the manager after it is handled; only DONE and
            // ALREADY_OWNED post the item to the view model, while ERROR only shows the failure
            // dialog.
            BillingState.DONE -> {
                BillingUtils.Dialogs.showFinishInAppBillingDialog(supportFragmentManager, billingItem.productId, true)
                viewModel.postResult(billingItem)
                billingManager.resetStateCoroutine()
            }
            BillingState.ALREADY_OWNED -> {
                BillingUtils.Dialogs.showOnlyOwnedDialog(supportFragmentManager)
                viewModel.postResult(billingItem)
                billingManager.resetStateCoroutine()
            }
            BillingState.ERROR -> {
                BillingUtils.Dialogs.showFinishInAppBillingDialog(supportFragmentManager, billingItem.productId, false)
                billingManager.resetStateCoroutine()
            }
        }
    }

    companion object {
        private const val TAG = "BuyKeywords"
    }
}
