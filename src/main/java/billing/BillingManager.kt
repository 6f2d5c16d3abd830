/*
 * Manages a Google Play Billing connection as a lifecycle-observing singleton. onCreate builds the
 * client and connects, and a successful setup starts the subscription and in-app product detail
 * queries plus a subscription purchase query. Detail results are posted to one LiveData per known
 * product id. Purchase lists, whether from queries or from the purchase flow, pass through
 * handleSubsPurchases or handleInAppPurchases. Each skips a list equal to the previous one, keeps
 * PURCHASED entries with known ids, acknowledges unacknowledged ones on the coroutine scope and
 * emits the kept list. launchBillingFlow records the product being bought, so onPurchasesUpdated
 * can pick out the matching new purchase token.
 */
package billing

import android.app.Activity
import android.content.Context

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import billingflow.BillingFlowParamsWrapper

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Wraps the Google Play Billing client: connects while the observed lifecycle is active,
 * loads product details, acknowledges purchases and exposes the resulting state.
 */
class BillingManager private constructor(
    private val context: Context,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) : DefaultLifecycleObserver,
    PurchasesUpdatedListener,
    BillingClientStateListener,
    ProductDetailsResponseListener,
    PurchasesResponseListener {

    // -------------------------------------------------------------------------
    // State flows
    // -------------------------------------------------------------------------

    private val _purchaseState = MutableStateFlow(BillingItem(BillingState.NONE, null))
    /**
     * Typed as Flow although a StateFlow backs it, so collectors get the current BillingItem
     * first. Writers are setPurchaseState, launchBillingFlow and resetStateCoroutine, and all of
     * them emit from scope coroutines.
     */
    val purchaseStateFlow: Flow<BillingItem>
        get() = _purchaseState.asStateFlow()

    /**
     * Stays NONE until setup returns OK, which sets IN_PROCESS. It becomes DONE only in
     * onQueryPurchasesResponse after an in-app purchases query, and isDone reads it.
     */
    private val _connectionState = MutableStateFlow(BillingConnectionState.NONE)
    val connectionStateFlow: StateFlow<BillingConnectionState>
        get() = _connectionState.asStateFlow()

    /**
     * Holds the product type of the purchase query most recently started; onQueryPurchasesResponse
     * reads it and resets it to NONE. There is one field, so a new query overwrites whatever an
     * earlier one recorded.
     */
    private var queryState = QueryState(QueryPhase.NONE)

    /**
     * The subs list keeps PURCHASED purchases with any id in allProductIds; the in-app list keeps
     * those with any id in inAppProductIds.
     */
    private val _subsPurchases = MutableStateFlow<List<Purchase>>(emptyList())
    private val _inAppPurchases = MutableStateFlow<List<Purchase>>(emptyList())
    val subsPurchasesFlow: StateFlow<List<Purchase>> = _subsPurchases.asStateFlow()
    val inAppPurchasesFlow: StateFlow<List<Purchase>> = _inAppPurchases.asStateFlow()

    // -------------------------------------------------------------------------
    // Product details
    // -------------------------------------------------------------------------

    val keywordDetails = MutableLiveData<ProductDetails>()
    /**
     * Like keywordDetails above, each holds the details for one product id, and within this class
     * only updateProductDetails writes them. postValue lets the billing callback thread set them,
     * and observers receive the value on the main thread.
     */
    val twelveMonthLastMinuteDetails = MutableLiveData<ProductDetails>()
    val twelveMonthIntroV2Details = MutableLiveData<ProductDetails>()
    val twelveMonthSpecialV2Details = MutableLiveData<ProductDetails>()
    val twelveMonthUnlimitedV2Details = MutableLiveData<ProductDetails>()
    val oneMonthOneKeywordDetails = MutableLiveData<ProductDetails>()
    val oneMonthOneKeywordV2Details = MutableLiveData<ProductDetails>()
    val oneMonthUnlimitedDetails = MutableLiveData<ProductDetails>()
    val oneMonthUnlimitedV2Details = MutableLiveData<ProductDetails>()
    val threeMonthUnlimitedV2Details = MutableLiveData<ProductDetails>()
    val lifetimeDetails = MutableLiveData<ProductDetails>()
    val twentyFiveOffLifetimeDetails = MutableLiveData<ProductDetails>()

    /**
     * Assigned in onCreate; any query, launchBillingFlow or onDestroy call before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Set by isSameSubsPurchases and isSameInAppPurchases, and null until a first non-null list
     * arrives. In onPurchasesUpdated, `last?.contains(p) == false` is false while the field is
     * null, so no purchase token is picked on the first update.
     */
    private var lastSubsPurchases: List<Purchase>? = null
    private var lastInAppPurchases: List<Purchase>? = null

    /**
     * Clears the product and its type, so a later OK purchase update matches neither the subs
     * branch nor the inapp branch. The emit happens asynchronously, so a read right after this
     * call may still see the old value.
     */
    fun resetStateCoroutine() {
        scope.launch {
            _purchaseState.emit(BillingItem(BillingState.NONE, null))
        }
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    // Creates the billing client and connects it.
    override fun onCreate(owner: LifecycleOwner) {
        // setListener(this) sends purchase results to onPurchasesUpdated. Calling onCreate again
        // replaces the client without ending the previous one.
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // startConnection reports back through onBillingSetupFinished or
        // onBillingServiceDisconnected on this object.
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
    }

    // Ends the connection if it is open.
    override fun onDestroy(owner: LifecycleOwner) {
        // endConnection is called only on a ready client; a client that is still connecting is
        // left as is.
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    // -------------------------------------------------------------------------
    // Connection — reconnects with growing delays
    // -------------------------------------------------------------------------

    override fun onBillingServiceDisconnected() {
        // Blocks the calling thread while retrying. With (3, 1000, 3), startConnection runs after
        // 1000 ms, again after 3000 ms, and once more immediately, so there are three calls over
        // about 4 s.
        runBlocking {
            retryWithDelay(3, 1_000L, 3) { billingClient.startConnection(this@BillingManager) }
        }
    }

    /**
     * Any non-OK setup result does nothing, and the connection state stays as it was. The three
     * queries run in parallel and their responses may arrive in any order; the subscription
     * purchase query leads on to the in-app one through handleSubsPurchases.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            setConnectionState(BillingConnectionState.IN_PROCESS)
            querySubsProductDetails()
            queryInAppProductDetails()
            querySubsPurchases()
        }
    }

    // -------------------------------------------------------------------------
    // Product Details
    // -------------------------------------------------------------------------

    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: List<ProductDetails>
    ) {
        // Non-OK responses are dropped, and the LiveData keep their previous values.
        val response = BillingResponse(billingResult.responseCode)
        if (response.isOk) {
            handleProductDetails(productDetailsList)
        }
    }

    /**
     * An empty list reaches updateProductDetails, whose loop then does nothing, so both paths
     * leave the LiveData unchanged.
     */
    private fun handleProductDetails(productDetailsList: List<ProductDetails>) {
        if (productDetailsList.isEmpty()) {
            updateProductDetails(emptyList())
            return
        }
        updateProductDetails(productDetailsList)
    }

    // Publishes each product's details to the matching LiveData.
    private fun updateProductDetails(productDetailsList: List<ProductDetails>) {
        // Each detail is matched first by productType and then by productId; ids not listed are
        // ignored.
        for (details in productDetailsList) {
            when (details.productType) {
                "inapp" -> when (details.productId) {
                    "keywordmarketingautoresponder_lifetime" -> lifetimeDetails.postValue(details)
                    "25off_lifetime" -> twentyFiveOffLifetimeDetails.postValue(details)
                }
                "subs" -> when (details.productId) {
                    "keyword_autoresponder" -> keywordDetails.postValue(details)
                    "keywordmarketingautoresponder.12month.unlimited.intro.last_minute" ->
                        twelveMonthLastMinuteDetails.postValue(details)
                    "keywordmarketingautoresponder.12month.unlimited.intro.v2" ->
                        twelveMonthIntroV2Details.postValue(details)
                    "keywordmarketingautoresponder.12month.unlimited.special.v2" ->
                        twelveMonthSpecialV2Details.postValue(details)
                    "keywordmarketingautoresponder.12month.unlimited.v2" ->
                        twelveMonthUnlimitedV2Details.postValue(details)
                    "keywordmarketingautoresponder.1month.1keyword" ->
                        oneMonthOneKeywordDetails.postValue(details)
                    "keywordmarketingautoresponder.1month.1keyword.v2" ->
                        oneMonthOneKeywordV2Details.postValue(details)
                    "keywordmarketingautoresponder.1month.unlimited" ->
                        oneMonthUnlimitedDetails.postValue(details)
                    "keywordmarketingautoresponder.1month.unlimited.v2" ->
                        oneMonthUnlimitedV2Details.postValue(details)
                    "keywordmarketingautoresponder.3month.unlimited.v2" ->
                        threeMonthUnlimitedV2Details.postValue(details)
                }
            }
        }
    }

    /**
     * Requests one "inapp" product per inAppProductIds entry; the results come back to
     * onProductDetailsResponse.
     */
    private fun queryInAppProductDetails() {
        val params = QueryProductDetailsParams.newBuilder()
        params.setProductList(
            inAppProductIds.map { productId ->
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType("inapp")
                    .build()
            }
        )
        billingClient.queryProductDetailsAsync(params.build(), this)
    }

    /**
     * Requests each subsQueryIds entry as "subs". It shares the callback with the in-app query,
     * and updateProductDetails tells the results apart by their productType.
     */
    private fun querySubsProductDetails() {
        val params = QueryProductDetailsParams.newBuilder()
        val products = ArrayList<QueryProductDetailsParams.Product>()
        for (productId in subsQueryIds) {
            val product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType("subs")
                .build()
            products.add(product)
        }
        val builder = params.setProductList(products)
        billingClient.queryProductDetailsAsync(builder.build(), this)
    }

    // -------------------------------------------------------------------------
    // Purchase Updates
    // -------------------------------------------------------------------------

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (val code = billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // The type comes from the BillingItem that launchBillingFlow stored. If it is
                // neither "subs" nor "inapp", for example after a reset, the update is ignored.
                val purchaseType = _purchaseState.value.productType

                // A null list makes the handler return true without doing anything; that result is
                // discarded here and no state is emitted.
                if (purchases == null) {
                    if (purchaseType == "subs") {
                        handleSubsPurchases(null)
                    } else if (purchaseType == "inapp") {
                        handleInAppPurchases(null)
                    }
                } else {
                    if (purchaseType == "subs") {
                        // Takes the token of the last purchase that is absent from the previous
                        // list and contains the product being bought. For example, previous [A]
                        // and current [A, B] with B holding that id gives B's token.
                        var purchaseToken: String? = null
                        purchases.forEach { p ->
                            val productId = _purchaseState.value.productId
                            if (lastSubsPurchases?.contains(p) == false && p.products.contains(productId)) {
                                purchaseToken = p.purchaseToken
                            }
                        }
                        // Must follow the token search, because this call replaces
                        // lastSubsPurchases. A list equal to the previous one returns false, so
                        // DONE is not emitted.
                        if (handleSubsPurchases(purchases)) {
                            // The token, or null if none matched, goes into the detail slot.
                            setPurchaseState(BillingState.DONE, code, purchaseToken)
                        }
                    } else if (purchaseType == "inapp") {
                        // Same token search as the subs branch, against lastInAppPurchases.
                        var purchaseToken: String? = null
                        purchases.forEach { p ->
                            val productId = _purchaseState.value.productId
                            if (lastInAppPurchases?.contains(p) == false && p.products.contains(productId)) {
                                purchaseToken = p.purchaseToken
                            }
                        }
                        // Also placed after the search, because it replaces lastInAppPurchases.
                        if (handleInAppPurchases(purchases)) {
                            setPurchaseState(BillingState.DONE, code, purchaseToken)
                        }
                    }
                }
            }
            // Cancellation is reported as ERROR with only the response code.
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                setPurchaseState(BillingState.ERROR, code)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // The fixed string "ALREADY_OWNED" fills the detail slot in place of a token.
                setPurchaseState(BillingState.ALREADY_OWNED, code, "ALREADY_OWNED")
            }
            else -> {
                // The debug message goes into the detail slot, and the message field stays null.
                setPurchaseState(BillingState.ERROR, code, billingResult.debugMessage)
            }
        }
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: List<Purchase>) {
        // Without a recorded type, it falls back to the first purchase. An empty list with no
        // recorded type gives null, and nothing happens. The response code of billingResult is not
        // checked.
        val type = queryState.productType ?: getPurchaseType(purchasesList)

        if (type == "subs") {
            queryState = QueryState(QueryPhase.NONE)
            // The subscription branch leaves the connection state alone; only the in-app branch
            // sets DONE.
            handleSubsPurchases(purchasesList)
        } else if (type == "inapp") {
            queryState = QueryState(QueryPhase.NONE)
            handleInAppPurchases(purchasesList)
            setConnectionState(BillingConnectionState.DONE)
        }
    }

    // Returns false when the list equals the last one seen; otherwise acknowledges and publishes it.
    private fun handleInAppPurchases(purchases: List<Purchase>?): Boolean {
        // For a null list it skips everything and still returns true.
        if (purchases != null) {
            // This call also records the list as the last one seen.
            if (isSameInAppPurchases(purchases)) {
                return false
            }
            // Returns true before the acknowledgements and emit in this coroutine have finished.
            scope.launch {
                val validatedInApp = purchases.filter { p ->
                    p.purchaseState == Purchase.PurchaseState.PURCHASED &&
                        p.products.any { productId -> productId in inAppProductIds }
                }
                // Acknowledgements are issued one after another on the IO dispatcher.
                validatedInApp.forEach { purchase ->
                    if (!purchase.isAcknowledged) {
                        acknowledgeWithRetry(purchase.purchaseToken)
                    }
                }
                _inAppPurchases.emit(validatedInApp)
            }
        }
        return true
    }

    // Returns false when the list equals the last one seen (then queries in-app purchases);
    // otherwise acknowledges and publishes it, then queries in-app purchases.
    private fun handleSubsPurchases(purchases: List<Purchase>?): Boolean {
        // Unlike the in-app handler, the filter uses allProductIds, which also contains a lifetime
        // id.
        if (purchases != null) {
            if (isSameSubsPurchases(purchases)) {
                // The in-app query still runs for an unchanged list, so its response can set the
                // connection DONE.
                queryInAppPurchases()
                return false
            }
            scope.launch {
                val validatedSubs = purchases.filter { p ->
                    p.purchaseState == Purchase.PurchaseState.PURCHASED &&
                        p.products.any { productId -> productId in allProductIds }
                }
                validatedSubs.forEach { purchase ->
                    if (!purchase.isAcknowledged) {
                        acknowledgeWithRetry(purchase.purchaseToken)
                    }
                }
                _subsPurchases.emit(validatedSubs)
                // Runs after the emit, inside the coroutine, so the in-app query starts only once
                // subscription acknowledgements have been issued.
                queryInAppPurchases()
            }
        }
        return true
    }

    // Stores the list as the last one seen and tells whether it was unchanged.
    private fun isSameInAppPurchases(purchases: List<Purchase>): Boolean {
        // Uses List equality: same size and pairwise Purchase.equals in order, so the same
        // purchases in a different order count as a change.
        val same = purchases == lastInAppPurchases
        if (!same) {
            lastInAppPurchases = purchases
        }
        return same
    }

    // Stores the list as the last one seen and tells whether it was unchanged.
    private fun isSameSubsPurchases(purchases: List<Purchase>): Boolean {
        val same = purchases == lastSubsPurchases
        if (!same) {
            lastSubsPurchases = purchases
        }
        return same
    }

    // -------------------------------------------------------------------------
    // Acknowledgement
    // -------------------------------------------------------------------------

    private suspend fun acknowledgeWithRetry(purchaseToken: String) {
        // acknowledgePurchase is asynchronous, so this block ends once the request is sent; the
        // result arrives later in the lambda.
        withContext(Dispatchers.IO) {
            val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
            billingClient.acknowledgePurchase(acknowledgeParams) { result ->
                handleAcknowledgeResult(2_000L, 2, purchaseToken, result)
            }
        }
    }

    private fun handleAcknowledgeResult(
        retryDelay: Long,
        factor: Int,
        purchaseToken: String,
        result: BillingResult
    ) {
        // OK ends here. Codes that match none of the three checks below also return silently.
        val response = BillingResponse(result.responseCode)
        if (response.isOk) {
            return
        }
        if (response.isRecoverableError) {
            // Blocks the callback thread. With (3, 2000, 2), acknowledgePurchase runs after 2000
            // ms, after 4000 ms and then immediately, and the final result is discarded.
            runBlocking {
                retryWithDelay(3, retryDelay, factor) { acknowledgePurchase(purchaseToken) }
            }
            return
        }
        if (response.isNonRecoverableError || response.isTerminalError) {
            // Thrown from inside the billing callback, not from acknowledgeWithRetry.
            throw Exception("Failed to acknowledge the purchase!")
        }
    }

    // Returns the result captured so far; the callback may run after this returns.
    private fun acknowledgePurchase(purchaseToken: String): BillingResult {
        val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        // A default-constructed result is returned unless the callback has already replaced it.
        var response = BillingResult()
        billingClient.acknowledgePurchase(acknowledgeParams) { billingResult -> response = billingResult }
        return response
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    fun isDone(): Boolean = _connectionState.value == BillingConnectionState.DONE

    /**
     * Returns the launch response code at once; the state emit that follows runs later on the
     * scope.
     */
    fun launchBillingFlow(
        activity: Activity,
        billingFlowParamsWrapper: BillingFlowParamsWrapper,
    ): Int {
        val result = billingClient.launchBillingFlow(activity, billingFlowParamsWrapper.billingFlowParams)
        val responseCode = result.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // IN_PROCESS stores the product id, offer token and type that onPurchasesUpdated later
            // reads.
            scope.launch {
                _purchaseState.emit(
                    BillingItem(
                        BillingState.IN_PROCESS,
                        billingFlowParamsWrapper.productId,
                        billingFlowParamsWrapper.offerToken,
                        billingFlowParamsWrapper.productType
                    )
                )
            }
            return responseCode
        }
        // A failed launch is reported as ERROR, with the response code and the debug message as
        // message.
        scope.launch {
            _purchaseState.emit(
                BillingItem(
                    BillingState.ERROR,
                    billingFlowParamsWrapper.productId,
                    billingFlowParamsWrapper.offerToken,
                    billingFlowParamsWrapper.productType,
                    null,
                    responseCode,
                    result.debugMessage
                )
            )
        }
        return responseCode
    }

    /**
     * startConnection is asynchronous, so the query below is issued without waiting for it.
     */
    fun queryInAppPurchases() {
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
        // Set before the async call, so the response can see which type was requested.
        queryState = QueryState(QueryPhase.IN_PROCESS, "inapp")
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
            this,
        )
    }

    /**
     * Same sequence as queryInAppPurchases, with type "subs".
     */
    fun querySubsPurchases() {
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
        queryState = QueryState(QueryPhase.IN_PROCESS, "subs")
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType("subs").build(),
            this,
        )
    }

    // Derives the product type from the first purchase when no query type was recorded.
    private fun getPurchaseType(purchases: List<Purchase>?): String? {
        // Only the first product of the first purchase is checked. "25off_lifetime" gives "inapp",
        // any id other than the two listed gives "subs", and a null or empty list gives null.
        if (purchases != null && purchases.isNotEmpty()) {
            val productId = purchases[0].products[0]
            return when (productId) {
                "keywordmarketingautoresponder_lifetime" -> "inapp"
                "25off_lifetime" -> "inapp"
                else -> "subs"
            }
        }
        return null
    }

    // Emits a new purchase state that keeps the current product id, offer token and product type.
    private fun setPurchaseState(
        state: BillingState,
        responseCode: Int? = null,
        detail: String? = null,
        message: String? = null
    ) {
        // The current id, token and type are read when the coroutine runs, not when this method is
        // called.
        scope.launch {
            val productId = _purchaseState.value.productId
            val offerToken = _purchaseState.value.offerToken
            val productType = _purchaseState.value.productType
            _purchaseState.emit(
                BillingItem(state, productId, offerToken, productType, detail, responseCode, message)
            )
        }
    }

    /**
     * Emitted asynchronously; isDone may lag behind this call.
     */
    private fun setConnectionState(state: BillingConnectionState) {
        scope.launch {
            _connectionState.emit(state)
        }
    }

    // Runs the block after growing delays, ignoring failures and results,
    // then runs it once more and returns that result.
    private suspend fun <T> retryWithDelay(
        times: Int,
        initialDelay: Long,
        factor: Int,
        block: suspend () -> T
    ): T {
        // The delay grows by factor after each try, and failures inside the loop are swallowed.
        // With times=3, tries 1 and 2 wait initialDelay and initialDelay*factor; then the block
        // runs a third time without waiting, and its exception propagates. times of 1 or less
        // still gives two calls.
        var currentDelay = initialDelay
        var attempt = 1
        do {
            runCatching {
                delay(currentDelay)
                block()
            }
            currentDelay *= factor
            attempt++
        } while (attempt < times)
        return block()
    }

    // -------------------------------------------------------------------------
    // Singleton
    // -------------------------------------------------------------------------

    companion object {

        @Volatile
        private var instance: BillingManager? = null

        /**
         * The only id sent in the subscription product detail query.
         */
        private val subsQueryIds = listOf("keyword_autoresponder")

        /**
         * Within this class, this list is read only through getSubscriptionIds.
         */
        private val subsProductIds = listOf(
            "keywordmarketingautoresponder.12month.unlimited.intro.v2",
            "keywordmarketingautoresponder.12month.unlimited.intro.last_minute",
            "keywordmarketingautoresponder.1month.unlimited.v2",
            "keywordmarketingautoresponder.12month.unlimited.v2",
            "keywordmarketingautoresponder.12month.unlimited.special.v2",
            "keywordmarketingautoresponder.trial.buildin",
            "trial.buildin",
            "keywordmarketingautoresponder.1month.1keyword",
            "keywordmarketingautoresponder.1month.1keyword.v2",
            "keywordmarketingautoresponder.1month.unlimited",
            "keywordmarketingautoresponder.1month.unlimited.v2",
            "keywordmarketingautoresponder.3month.unlimited.v2",
        )
        /**
         * The filter for kept subscription purchases in handleSubsPurchases.
         */
        private val allProductIds = listOf(
            "keyword_autoresponder",
            "keywordmarketingautoresponder.12month.unlimited.intro.v2",
            "keywordmarketingautoresponder.12month.unlimited.intro.last_minute",
            "keywordmarketingautoresponder_lifetime",
            "keywordmarketingautoresponder.1month.unlimited.v2",
            "keywordmarketingautoresponder.12month.unlimited.v2",
            "keywordmarketingautoresponder.12month.unlimited.special.v2",
            "keywordmarketingautoresponder.trial.buildin",
            "trial.buildin",
            "keywordmarketingautoresponder.1month.1keyword",
            "keywordmarketingautoresponder.1month.1keyword.v2",
            "keywordmarketingautoresponder.1month.unlimited",
            "keywordmarketingautoresponder.1month.unlimited.v2",
            "keywordmarketingautoresponder.3month.unlimited.v2",
        )

        /**
         * Used by both the in-app product detail query and the in-app purchase filter.
         */
        private val inAppProductIds = listOf(
            "keywordmarketingautoresponder_lifetime",
            "25off_lifetime"
        )

        /**
         * The first context passed is kept by the shared instance; contexts given in later calls
         * are ignored.
         */
        fun getInstance(applicationContext: Context): BillingManager {
            return instance ?: synchronized(this) {
                instance ?: BillingManager(applicationContext).also { instance = it }
            }
        }

        /**
         * Returns the companion's list object itself.
         */
        fun getSubscriptionIds(): List<String> = subsProductIds
    }
}
