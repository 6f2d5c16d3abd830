package billing

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import animation.KeywordUtils
import app.data.model.ProfileDetails
import billingflow.BillingFlowParamsWrapper
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import com.zalneren.keywordmarketingautoresponder.R
import kotlinx.coroutines.flow.combine
import logging.Logger
import model.DashboardItem
import org.json.JSONException

/**
 * The screens' view of billing, over [BillingManager] (Play Billing) and
 * [BillingRepository][app.billing.BillingRepository] (the purchases and keyword grants kept in the database):
 * product details, the purchase to launch, and the keyword allowance checks.
 */
class BillingViewModel(private val application: CallsAutoresponderApplication) : ViewModel() {

    private val billingManager = application.billingManager
    private val billingRepository = application.billingRepository

    private val _billingParams = MutableLiveData<BillingFlowParamsWrapper?>()

    /** The purchase to launch: the screen hands it to [BillingManager.launchBillingFlow]. */
    val billingParams: LiveData<BillingFlowParamsWrapper?>
        get() = _billingParams
    val productToBuy: LiveData<BillingFlowParamsWrapper?>
        get() = _billingParams

    /** The keyword subscription ("keyword_autoresponder"). */
    val keywordDetails: LiveData<ProductDetails> = billingManager.keywordDetails

    /** The regular lifetime product; the promo dialog strikes its price through. */
    val subscriptionDetails: LiveData<ProductDetails> = billingManager.lifetimeDetails

    /** The discounted lifetime product ("25off_lifetime") the promotions sell. */
    val lifetimeDetails: LiveData<ProductDetails> = billingManager.twentyFiveOffLifetimeDetails

    private fun productDetailsOf(productId: String): ProductDetails? = when (productId) {
        "keyword_autoresponder" -> billingManager.keywordDetails.value
        "keywordmarketingautoresponder_lifetime" -> billingManager.lifetimeDetails.value
        "25off_lifetime" -> billingManager.twentyFiveOffLifetimeDetails.value
        "keywordmarketingautoresponder.12month.unlimited.intro.v2" -> billingManager.twelveMonthIntroV2Details.value
        else -> null
    }

    /**
     * Prepares the purchase of subscription [productId] with the offer tagged [offerTag] (or the base plan
     * of that id, or the offer [offerId]). Nothing happens while the product details are not loaded.
     */
    fun purchase(offerTag: String, productId: String, offerId: String?, isUpgrade: Boolean) {
        val details = productDetailsOf(productId)
        val offer = details?.subscriptionOfferDetails?.firstOrNull {
            offerTag in it.offerTags || (it.basePlanId == offerTag && it.offerId == null) ||
                (offerId != null && it.offerId == offerId)
        }
        Logger.d(TAG, "purchase $productId tag:$offerTag offerId:$offerId found:${offer?.offerId}")
        if (details == null || offer == null) {
            return
        }
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
            .setOfferToken(offer.offerToken)
            .build()
        val builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams))
        val oldPurchaseToken = billingManager.subsPurchasesFlow.value.firstOrNull()?.purchaseToken
        if (isUpgrade && oldPurchaseToken != null) {
            builder.setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(oldPurchaseToken)
                    .setSubscriptionReplacementMode(
                        BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION
                    )
                    .build()
            )
        }
        _billingParams.postValue(BillingFlowParamsWrapper(builder.build(), productId, offer.offerToken, "subs"))
    }

    fun buyBasePlans(offerTag: String, productId: String, isUpgrade: Boolean) =
        purchase(offerTag, productId, null, isUpgrade)

    /** Prepares the purchase of the one-time product [productId]; nothing happens while its details are not loaded. */
    fun purchaseProduct(productId: String) {
        val details = productDetailsOf(productId)
        Logger.d(TAG, "purchaseProduct $productId loaded:${details != null}")
        if (details == null) {
            return
        }
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams)).build()
        _billingParams.postValue(BillingFlowParamsWrapper(params, productId, null, "inapp"))
    }

    fun buyLifetime(productId: String) = purchaseProduct(productId)

    /** Records a finished purchase (DONE or ALREADY_OWNED) in the database. */
    fun postResult(billingItem: BillingItem) = billingRepository.handleBillingItem(billingItem)

    fun updatePurchase(billingItem: BillingItem) = postResult(billingItem)

    suspend fun hasPurchase(): Boolean = billingRepository.hasAnyPurchase()

    /** A purchase is found at the first start: the built-in trial keywords are not needed. */
    fun onPurchaseFound() = billingRepository.useTrialProduct("trial.buildin")

    /** The non-free keywords of the profile's reply status: what activating it costs. */
    fun profileCost(profile: ProfileDetails): Int {
        val keywords = profile.statusesDetails.status.keywords
        if (keywords.isNullOrEmpty()) {
            return 0
        }
        val freeKeywords = ArrayList(application.resources.getString(R.string.free_keywords).split(","))
        return KeywordUtils.countNonFreeKeywords(keywords.split(",").toTypedArray(), freeKeywords)
    }

    /** Keywords that the purchases and grants allow beyond those of the active profiles. */
    suspend fun availableSubscriptions(): Int {
        val total = billingRepository.getTotalKeywordCount()
        if (total == Int.MAX_VALUE) {
            return total
        }
        return total - application.statusesRepository.addFreeKeywords()
    }

    /** True when the keywords of the active profiles, plus those of [profile] if given, are paid for. */
    suspend fun isKeywordCountOk(profile: ProfileDetails?): Boolean {
        val used = application.statusesRepository.addFreeKeywords() + (profile?.let { profileCost(it) } ?: 0)
        return used <= billingRepository.getTotalKeywordCount()
    }

    /** True when [profile] may be activated: an active profile is already counted. */
    suspend fun hasEnoughSubscriptions(profile: ProfileDetails): Boolean =
        isKeywordCountOk(if (profile.profilesData.isActive()) null else profile)

    /** True when the built-in trial keywords were never seeded (or are used up). */
    suspend fun isKeywordSeedNeeded(): Boolean =
        database().purchasedSubscriptionStore.fetchAll().none { it.product == "trial.buildin" }

    suspend fun seedDefaultKeywords() = CallsAutoresponderDataBase.seedBuildInKeywords(database(), application)

    private fun database() = application.database

    // ---- keyword dashboard

    fun getProductDetails(productId: String): ProductDetails? = productDetailsOf(productId)

    /** The purchase-flow results of [BillingManager]. */
    fun getBillingResult(): LiveData<BillingItem> = billingManager.purchaseStateFlow.asLiveData()

    /** Clears the shown purchase result, so that it is not shown again. */
    fun refresh() = billingManager.resetStateCoroutine()

    fun markOwned(billingItem: BillingItem) = postResult(billingItem)

    /** Launches the purchase of subscription [productId] with its first offer; nothing happens while its details are not loaded. */
    fun startPurchase(activity: Activity, productId: String) {
        val details = productDetailsOf(productId)
        val offer = details?.subscriptionOfferDetails?.firstOrNull() ?: return
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
            .setOfferToken(offer.offerToken)
            .build()
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams)).build()
        billingManager.launchBillingFlow(activity, BillingFlowParamsWrapper(params, productId, offer.offerToken, "subs"))
    }

    /** One row per subscription and one-time purchase kept in the database. */
    fun getDashboardItems(): LiveData<List<DashboardItem>> =
        billingRepository.getSubscriptionPurchasesFlow().combine(billingRepository.getOneTimePurchasesFlow()) { subscriptions, oneTime ->
            subscriptions.map { DashboardItem(it.product, it.purchaseTime ?: 0L, periodMonths(it.product, it.planId)) } +
                oneTime.map { DashboardItem(it.product, purchaseTime(it.subscriptionStatusJson), 0) }
        }.asLiveData()

    /** Months of the plan: the base plan ("12m") of the keyword offer [planId], else the product id's ("1month"); 0 = unknown. */
    private fun periodMonths(productId: String?, planId: String?): Int {
        val basePlanId = billingManager.keywordDetails.value?.subscriptionOfferDetails
            ?.firstOrNull { it.offerToken == planId }?.basePlanId
        return Regex("(\\d+)m").find(basePlanId ?: productId ?: "")?.groupValues?.get(1)?.toInt() ?: 0
    }

    /** The purchase time in the purchase's JSON from Play Billing; 0 when it is not kept. */
    private fun purchaseTime(json: String?): Long = try {
        if (json == null) 0L else Purchase(json, "").purchaseTime
    } catch (e: JSONException) {
        0L
    }

    companion object {
        private const val TAG = "BillingViewModel"

        fun factory(application: CallsAutoresponderApplication): ViewModelProvider.Factory =
            viewModelFactory { initializer { BillingViewModel(application) } }

        fun provideFactory(application: CallsAutoresponderApplication) = factory(application)

        fun createFactory(application: CallsAutoresponderApplication) = factory(application)
    }
}
