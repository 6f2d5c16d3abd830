/*
 * Keeps the database copies of subscription, one-time and trial purchases in step with the billing
 * client, and answers entitlement questions from them. On construction it launches collectors on
 * the injected scope that take each purchase list from the billing manager. Each list is merged
 * with the saved rows by token and product so the saved planId survives, the table is replaced,
 * and purchase flags are reapplied. Single items from a purchase flow go through saveBillingItem,
 * which upserts one row by product id. Writes are serialised by @Synchronized on the single
 * instance made by create2, and the DAO tables are exposed as StateFlows and summed into keyword
 * totals.
 */
package app.billing

import animation.KeywordUtils
import app.billing2.ProductDao
import app.billing2.PurchasedProductDao
import app.billing2.PurchasedSubscriptionStore
import logging.Logger
import billing.BillingItem
import billing.BillingManager
import com.android.billingclient.api.Purchase
import entity.OneTimePurchasedProduct
import entity.ProductRecord
import entity.TrialProduct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The constructor is private, so create2 is the only way to build a repository.
 */
class BillingRepository private constructor(
    private val subscriptionPurchasedProductsDao: ProductDao,
    private val oneTimePurchasedProductsDao: PurchasedProductDao,
    private val trialBuildInProductDao: PurchasedSubscriptionStore,
    internal val billingClientLifecycle: BillingManager,
    private val externalScope: CoroutineScope
) {

    /**
     * Upserts one lifetime purchase by looking up a saved row by token and product, but only when
     * both are non-blank. On a hit only planId is overwritten and the row is written back through
     * insert; otherwise a new row is built from the item. Example: with a blank token there is no
     * lookup, so a new row is inserted even if a row for that product already exists.
     */
    @Synchronized
    private fun saveLifetimePurchase(
        billingItem: BillingItem
    ) {
        val savedProduct = if (
            billingItem.token.isNullOrBlank().not() &&
            billingItem.product.isNullOrBlank().not()
        )
            oneTimePurchasedProductsDao.findByTokenAndProduct(
                billingItem.token,
                billingItem.product
            ) else null
        if (savedProduct != null) {
            // update existing savedProduct in database by new billingItem
            val updateProduct: OneTimePurchasedProduct = savedProduct.apply {
                planId = billingItem.planId
            }
            oneTimePurchasedProductsDao.insert(updateProduct)
        } else {
            // create new one if saved savedProduct not found
            val product = OneTimePurchasedProduct(
                product = billingItem.product,
                planId = billingItem.planId,
                purchaseToken = billingItem.token
            )
            oneTimePurchasedProductsDao.insert(product)
        }
    }

    /**
     * Same upsert as saveLifetimePurchase, applied to the subscription table, with one extra
     * lookup rule below.
     */
    @Synchronized
    private fun saveSubscriptionPurchase(
        billingItem: BillingItem
    ) {
        Logger.log("BillingRepository","updateSubscriptionPurchasedProductDataDBsStorage product:${billingItem.product} planId:${billingItem.planId} token:${billingItem.token}")
        val savedProduct: ProductRecord? = if (
            billingItem.token.isNullOrBlank().not()
            &&
            billingItem.product.isNullOrBlank().not()
        ) {
            // The literal token "ALREADY_OWNED" carries no real purchase token, so the saved row
            // is matched by product alone; any other token must match together with the product.
            if (billingItem.token == "ALREADY_OWNED") {
                Logger.log("BillingRepository","get saved Subscription by product")
                subscriptionPurchasedProductsDao.findByProduct(billingItem.product)
            } else {
                Logger.log("BillingRepository","get saved Subscription by product and token")
                subscriptionPurchasedProductsDao.findByTokenAndProduct(
                    billingItem.token,
                    billingItem.product
                )
            }
        } else null
        if (savedProduct != null) {
            Logger.log("BillingRepository","savedProduct primaryKey:${savedProduct.primaryKey}")
            // update existing savedProduct in database by new billingProduct
            val updateProduct: ProductRecord = savedProduct.apply {
                planId = billingItem.planId
            }
            subscriptionPurchasedProductsDao.insert(updateProduct)
        } else {
            // create new one if saved savedProduct not found
            val product: ProductRecord = ProductRecord(
                product = billingItem.product,
                planId = billingItem.planId,
                purchaseToken = billingItem.token
            )
            Logger.log("BillingRepository","insertSubscriptionPurchasedProduct ${product.product} ${product.planId} ${product.purchaseToken}")
            subscriptionPurchasedProductsDao.insert(product)
        }
    }

    /**
     * Merges received one-time [Purchase]s with the [OneTimePurchasedProduct]s saved in the database
     * and replaces the saved ones with the result by oneTimePurchasedProductsDao.insertAll()
     */
    @Synchronized
    internal fun syncInAppPurchases(receivedPurchases: List<Purchase>) {
        Logger.d(tag = "BillingRepository", message = "Collected InApp purchases...")
        // maping and merging received onetimePurchasedProducts by purchaseToken and product id
        // with saved in database onetimePurchasedProducts by purchaseToken + one time product id
        val purchases: List<OneTimePurchasedProduct> =
            mergeInAppPurchases(
                receivedPurchases, oneTimePurchasedProductsDao.queryAll()
            )
        // Clear then insertAll replaces the table with exactly the merged list, so saved rows
        // whose token and product are absent from receivedPurchases are dropped, and an empty list
        // empties the table. Both steps run under the instance lock, so saveBillingItem cannot
        // interleave between them.
        oneTimePurchasedProductsDao.clear()
        oneTimePurchasedProductsDao.insertAll(purchases)
        // Runs after the table is rewritten so the purchase flags are reapplied from the new
        // contents.
        applyPurchasesToProducts()
        Logger.d(tag = "BillingRepository", message = "Finish InApp subscriptions")
    }

    /**
     * Subscription counterpart of syncInAppPurchases: it merges with the saved rows, replaces the
     * table and reapplies the purchase flags, all under the instance lock.
     */
    @Synchronized
    internal fun syncSubscriptionPurchases(receivedPurchases: List<Purchase>) {
        Logger.d(tag = "BillingRepository", message = "Start Collected subscription purchases...")
        //merging received subscriptionPurchasedProducts by purchaseToken and product id
        // with saved in database subscriptionPurchasedProducts by purchaseToken + subscribed product id

        val savedProducts: List<ProductRecord> =
            mergeSubscriptionPurchases(receivedPurchases, subscriptionPurchasedProductsDao.queryAll())
        subscriptionPurchasedProductsDao.clear()
        subscriptionPurchasedProductsDao.insertAll(savedProducts)
        applyPurchasesToProducts()
        Logger.d(tag = "BillingRepository", message = "Finish merged subscriptions")
    }

    /**
     * Exact, case-sensitive match on both purchase token and product id; returns the first
     * matching row, or null when none matches.
     */
    private fun findOneTimePurchase(
        savedPurchases: List<OneTimePurchasedProduct>,
        receivedPurchaseToken: String, receivedPurchaseProduct: String
    ): OneTimePurchasedProduct? {
        return savedPurchases.find { savedPurchase ->
            savedPurchase.purchaseToken
                .equals(receivedPurchaseToken, ignoreCase = false) &&
                    savedPurchase.product
                        .equals(receivedPurchaseProduct, ignoreCase = false)
        }
    }

    /**
     * Same exact, case-sensitive token and product match as findOneTimePurchase, over subscription
     * rows.
     */
    private fun findSubscriptionPurchase(
        savedPurchases: List<ProductRecord>,
        receivedToken: String,
        receivedProduct: String
    ): ProductRecord? {
        val savedProduct = savedPurchases.find { candidate ->
            candidate.purchaseToken
                .equals(receivedToken, ignoreCase = false) &&
                    candidate.product
                        .equals(receivedProduct, ignoreCase = false)
        }
        return savedProduct
    }

    private suspend fun countOneTimeKeywords(): Int {
        Logger.log("BillingRepository","getKeywordOneTimeCount")
        // sumOf is inline, so the return inside the lambda leaves countOneTimeKeywords at once
        // with Int.MAX_VALUE instead of adding to the sum. Otherwise the per-row counts from
        // KeywordUtils are added; for example, rows worth 10 and 5 give 15.
        val oneTimeKeywordsCount: Int = oneTimePurchasedProductsDao.fetchAll()
            .sumOf {
                val keywordsCount =
                    KeywordUtils.getKeywordsCountByProductType(it.product, it.planId)
                if (keywordsCount == Int.MAX_VALUE) {
                    Logger.log("BillingRepository","getKeywordOneTimeCount return max value Int.MAX_VALUE=${Int.MAX_VALUE}")
                    return Int.MAX_VALUE
                }
                keywordsCount
            }
        Logger.log("BillingRepository","getKeywordOneTimeCount return count=$oneTimeKeywordsCount")
        return oneTimeKeywordsCount
    }

    private suspend fun countSubscriptionKeywords(): Int {
        Logger.log("BillingRepository","getKeywordSubscriptionCount")
        // Same Int.MAX_VALUE short-circuit as countOneTimeKeywords, summed over subscription rows
        // by product and planId.
        val subscriptionKeywordsCount: Int = subscriptionPurchasedProductsDao.fetchAll()
            .sumOf {
                val keywordsCount =
                    KeywordUtils.getKeywordsCountByProductType(it.product, it.planId)
                if (keywordsCount == Int.MAX_VALUE) {
                    Logger.log("BillingRepository","getKeywordSubscriptionCount return max value Int.MAX_VALUE=${Int.MAX_VALUE}")
                    return Int.MAX_VALUE
                }
                keywordsCount
            }
        Logger.log("BillingRepository","getKeywordSubscriptionCount return count=$subscriptionKeywordsCount")
        return subscriptionKeywordsCount
    }

    private suspend fun countTrialKeywords(): Int {
        Logger.log("BillingRepository","getKeywordTrialCount")
        // Trial rows store their count directly in keywordCount instead of deriving it from
        // product and plan; Int.MAX_VALUE short-circuits the whole function as in the other
        // counters.
        val trialKeywordsCount: Int = trialBuildInProductDao.fetchAll().sumOf {
            val keywordsCount = it.keywordCount
            if (keywordsCount == Int.MAX_VALUE) {
                Logger.log("BillingRepository","getKeywordTrialCount return max value Int.MAX_VALUE=${Int.MAX_VALUE}")
                return Int.MAX_VALUE
            }
            keywordsCount
        }
        Logger.log("BillingRepository","getKeywordTrialCount return count=$trialKeywordsCount")
        return trialKeywordsCount
    }

    /**
     * Collects subscription and one-time [Purchase] lists emitted by the billing client
     * and stores them in the database
     */
    internal fun mergeReceivedPurchases() {
        Logger.log("BillingRepository","mergeReceivedByBillingClientAndSavedInDbPurchases")
        // Each call launches two more long-running collectors on externalScope; init calls it
        // once, and BillingStateCollector calls it again on every DONE connection state.
        externalScope.launch {
            // store subscription purchases emitted by the billing client
            billingClientLifecycle.subsPurchasesFlow.collect(
                SubscriptionPurchasesCollector(this@BillingRepository)
            )
        }

        externalScope.launch {
            // store one-time purchases emitted by the billing client
            billingClientLifecycle.inAppPurchasesFlow.collect(
                OneTimePurchasesCollector(
                    this@BillingRepository
                )
            )
        }
    }

    /**
     * Builds one fresh row per received purchase from the purchase's own fields, taking only
     * planId from the saved row with the same token and first product id. A purchase with no saved
     * match gets a null planId, and an empty received list gives an empty result.
     */
    @Synchronized
    private fun mergeInAppPurchases(
        receivedPurchases: List<Purchase>,
        dbInApps: List<OneTimePurchasedProduct>
    ): List<OneTimePurchasedProduct> {
        val mergedPurchases: MutableList<OneTimePurchasedProduct> = mutableListOf()
        for (receivedPurchase in receivedPurchases) {
            val token = receivedPurchase.purchaseToken
            // Only the first product id of each purchase is used, both for matching and for the
            // stored row.
            val product = findOneTimePurchase(
                dbInApps,
                token, receivedPurchase.products[0]
            )

            mergedPurchases.add(
                OneTimePurchasedProduct(
                    product = receivedPurchase.products[0],
                    purchaseToken = receivedPurchase.purchaseToken,
                    purchaseState = receivedPurchase.purchaseState,
                    orderId = receivedPurchase.orderId,
                    subscriptionStatusJson = receivedPurchase.originalJson,
                    planId = product?.planId
                )
            )
        }
        return mergedPurchases
    }

    /**
     * merging received subscriptionPurchasedProducts by purchaseToken and product id
     * with saved in database subscriptionPurchasedProducts by purchaseToken + product id
     */
    private fun mergeSubscriptionPurchases(
        receivedPurchases: List<Purchase>,
        savedSubscriptions: List<ProductRecord>
    ): List<ProductRecord> {
        Logger.log("BillingRepository","mergeSavedAndReceivedSubscriptionsPurchased purchases $receivedPurchases")
        Logger.log("BillingRepository","mergeSavedAndReceivedSubscriptionsPurchased currentSubscriptions $savedSubscriptions")
        val mergedPurchases: MutableList<ProductRecord> = mutableListOf()
        for (receivedPurchase in receivedPurchases) {
            val savedSubscription: ProductRecord? = findSubscriptionPurchase(
                savedSubscriptions, receivedPurchase.purchaseToken, receivedPurchase.products[0]
            )
            Logger.log("BillingRepository","merge savedSubscription product:${savedSubscription?.product} planId:${savedSubscription?.planId} purchaseToken:${savedSubscription?.purchaseToken}")
            // Unlike the one-time merge, the saved primaryKey is carried over along with planId,
            // so a matched subscription keeps its key; purchaseTime is also stored only here.
            val savedMergedSubscriptions = ProductRecord(
                primaryKey = savedSubscription?.primaryKey,
                subscriptionStatusJson = receivedPurchase.originalJson,
                product = receivedPurchase.products[0],
                planId = savedSubscription?.planId,
                purchaseToken = receivedPurchase.purchaseToken,
                purchaseState = receivedPurchase.purchaseState,
                purchaseTime = receivedPurchase.purchaseTime,
                orderId = receivedPurchase.orderId
            )
            mergedPurchases.add(savedMergedSubscriptions)
        }
        return mergedPurchases
    }

    /** The products of the server's menu file get the purchased flags of the kept purchases (PurchaseHandlerIntentService). */
    private fun applyPurchasesToProducts() {
        val context = com.zalneren.callsautoresponder.CallsAutoresponderApplication.appContext
        com.zalneren.callsautoresponder.service.PurchaseHandlerIntentService.handlePurchases(
            context, com.zalneren.callsautoresponder.db.AppDatabase.getInstance(context).purchasedSkus, null
        )
    }

    /**
     * Returns at once; the save runs later on externalScope, where saveBillingItem takes the
     * instance lock.
     */
    fun handleBillingItem(billingItem: BillingItem) {
        externalScope.launch {
            saveBillingItem(billingItem)
        }
    }

    @Synchronized
    fun saveBillingItem(billingItem: BillingItem) {

        // Only these two product ids are stored; an item with any other product is ignored.
        if (billingItem.product == "keywordmarketingautoresponder_lifetime") {
            saveLifetimePurchase(billingItem)
        } else {
            if (billingItem.product == "keyword_autoresponder") {

                saveSubscriptionPurchase(billingItem)
            }
        }
    }

    fun getOneTimePurchasesFlow(): StateFlow<List<OneTimePurchasedProduct>> {
        return oneTimePurchasesFlow
    }

    fun getSubscriptionPurchasesFlow(): StateFlow<List<ProductRecord>> {
        return subscriptionPurchasesFlow
    }

    /**
     * Declared before init, so these flows exist before init starts collecting. WhileSubscribed
     * keeps the DAO query active only while someone collects, and readers see an empty list until
     * the first database emission.
     */
    private val subscriptionPurchasesFlow = subscriptionPurchasedProductsDao.getAll().stateIn(
        scope = externalScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = emptyList()
    )

    private val oneTimePurchasesFlow = oneTimePurchasedProductsDao.getAll().stateIn(
        scope = externalScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = emptyList()
    )

    private val trialProductsFlow = trialBuildInProductDao.getAll().stateIn(
        scope = externalScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = emptyList()
    )

    /**
     * Relies on the constructor properties and the flow properties above being initialised first,
     * since property initialisers and init blocks run in declaration order.
     */
    init {
        Logger.log("BillingRepository","INIT")
        mergeReceivedPurchases()
        externalScope.launch {
            // Each connection state is passed to BillingStateCollector, which relaunches the
            // purchase collectors when the state is DONE.
            billingClientLifecycle.connectionStateFlow.collect(BillingStateCollector(repository = this@BillingRepository))
        }
    }

    /** A sale offer of [productId] is available while no subscription of that product is kept. */
    fun isOfferAvailable(productId: String): Boolean =
        subscriptionPurchasedProductsDao.findByProduct(productId) == null

    /**
     * Deletion goes through the trial store by product id, for example "promo" for rows made by
     * insertKeywordPromocode.
     */
    fun useTrialProduct(product: String) {
        trialBuildInProductDao.deleteByProduct(product)
    }

    suspend fun getTotalKeywordCount(): Int {
        val oneTimeKeywordsCount: Int = countOneTimeKeywords()
        val subscriptionKeywordsCount: Int = countSubscriptionKeywords()
        val trialKeywordCount: Int = countTrialKeywords()
        // Int.MAX_VALUE from any counter wins outright; otherwise the three sums are added, so 10
        // one-time, 5 subscription and 3 trial give 18.
        if (oneTimeKeywordsCount != Int.MAX_VALUE && subscriptionKeywordsCount != Int.MAX_VALUE && trialKeywordCount != Int.MAX_VALUE) {
            val totalKeywordsCount =
                subscriptionKeywordsCount + oneTimeKeywordsCount + trialKeywordCount
            return totalKeywordsCount
        }
        return Int.MAX_VALUE
    }

    fun getTrialProductsFlow(): StateFlow<List<TrialProduct>> {
        return trialProductsFlow
    }

    /**
     * Answers from the billing client's current purchase lists first and reads the database only
     * when a list is empty, so purchases that exist only in saved rows still count.
     */
    suspend fun hasAnyPurchase(): Boolean {
        val hasBillingSubscriptionPurchase =
            billingClientLifecycle.subsPurchasesFlow.value.isNotEmpty()
        val hasOneTimeSubscriptionPurchase = billingClientLifecycle.inAppPurchasesFlow.value.isNotEmpty()
        val subscriptionExists: Boolean =
            if (hasBillingSubscriptionPurchase) {
                true
            } else {
                //from dao
                subscriptionPurchasedProductsDao.fetchAll()
                    .isNotEmpty()
            }
        val oneTimeExists =
            if (hasOneTimeSubscriptionPurchase) {
                true
            } else {
                //from dao
                oneTimePurchasedProductsDao.fetchAll().isNotEmpty()
            }
        val hasAnyPurchase = subscriptionExists || oneTimeExists
        Logger.log("BillingRepository","hasAnyPurchase $hasAnyPurchase details subscription:${subscriptionExists} oneTime:${oneTimeExists} from billing object: hasBillingSubscriptionPurchase:${hasBillingSubscriptionPurchase} hasOneTimeSubscriptionPurchase:${hasOneTimeSubscriptionPurchase}")
        return hasAnyPurchase
    }

    suspend fun insertKeywordPromocode(
        keywordsNumber: Int,
        monthsCount: Int, promoCode: String
    ) {
        Logger.log("BillingRepository","insertKeywordPromocodeBilling keywordsNumber:${keywordsNumber} monthsCount:${monthsCount} promoCode:${promoCode}")
        // A promo code becomes a trial row with product "promo", whose keywordCount is then added
        // in by countTrialKeywords.
        val promoCodeProduct = TrialProduct(
            product = "promo",
            keywordCount = keywordsNumber,
            monthCount = monthsCount,
            promoCode = promoCode
        )
        trialBuildInProductDao.saveAll(promoCodeProduct)
    }

    companion object {

        // For Singleton instantiation
        @Volatile private var instance: BillingRepository? = null

        /**
         * Double-checked singleton: the volatile read skips the lock once an instance exists, and
         * the second check inside synchronized stops two threads from building two repositories.
         * The arguments of later calls are ignored. The default scope uses SupervisorJob, so one
         * failing collector does not cancel the others.
         */
        fun create2(
            subscriptionPurchasedProductsDao: ProductDao,
            oneTimePurchasedProductsDao: PurchasedProductDao,
            trialBuildInProductDao: PurchasedSubscriptionStore,
            billingClientLifecycle: BillingManager,
            externalScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        ): BillingRepository =
            instance
                ?: synchronized(this) {
                    instance
                        ?: BillingRepository(subscriptionPurchasedProductsDao, oneTimePurchasedProductsDao, trialBuildInProductDao, billingClientLifecycle, externalScope)
                            .also { instance = it }
                }
    }
}
