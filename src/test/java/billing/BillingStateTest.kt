/*
 * Drives billingManager and BillingViewModel through Robolectric without a real purchase. The
 * tests cover four cases: the store's answer with no purchases, a purchase handed over as if the
 * store found it, a finished purchase flow, and the buy screen's plans and its claim button.
 * availableSubscriptions reads 2 for the built-in trial alone and Int.MAX_VALUE once a purchase is
 * held. The database and billing state are forgotten before and after each test, so no purchase
 * carries over.
 */
package billing

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.binding.OldOrTrialSubscriptionBinding
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.db.forgetDatabaseAndBilling
import com.zalneren.callsautoresponder.screen.BuyKeywords
import com.zalneren.keywordmarketingautoresponder.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Buy / subscription state: unpaid on the Play Store stand-in (a purchase flow ends unpaid), paid once a test hands over a purchase. */
@RunWith(RobolectricTestRunner::class)
class BillingStateTest {
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @Before
    fun setUp() = forgetDatabaseAndBilling()

    @After
    fun tearDown() {
        app.database.close()
        forgetDatabaseAndBilling()
    }

    /** Connects billing as a screen does, and waits for the database's start-up work (the built-in trial). */
    private fun startBilling(): BillingViewModel {
        // A lifecycle owner that billingManager.onCreate can observe; it is never moved through
        // lifecycle states.
        val owner = object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry(this)
        }
        app.billingManager.onCreate(owner)
        ShadowLooper.idleMainLooper()
        val viewModel = BillingViewModel(app)
        runBlocking(Dispatchers.IO) {
            // Opening the writable database starts its start-up work, and joining the scope's
            // child jobs waits for the trial row it seeds.
            app.database.openHelper.writableDatabase
            app.applicationScope.coroutineContext[Job]!!.children.forEach { it.join() }
        }
        return viewModel
    }

    /** Runs the main looper until billing is done: the store answered the product details and the purchases. */
    private fun waitForTheStore() {
        // Polls up to 100 times, 50 ms apart, without failing on its own; the caller asserts
        // isDone afterwards.
        for (i in 0 until 100) {
            if (app.billingManager.isDone()) break
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun thePlayStoreAnswersUnpaidSoOnlyTheTrialKeywordsCount() {
        val viewModel = startBilling()
        waitForTheStore()
        runBlocking(Dispatchers.IO) {
            assertTrue(app.billingManager.isDone())
            assertFalse(viewModel.hasPurchase())
            // With no purchase, only the trial's 2 keywords are available.
            assertEquals(2, viewModel.availableSubscriptions())
        }
    }

    @Test
    fun aPurchaseFoundByPlayMakesTheKeywordsUnlimited() {
        val viewModel = startBilling()
        val json = """{"orderId":"GPA.1","packageName":"${app.packageName}",
            "productId":"keywordmarketingautoresponder_lifetime","purchaseTime":1,"purchaseState":0,
            "purchaseToken":"token-1","acknowledged":true}"""
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // The purchase with state 0 is handed to billingManager as an OK reply to the purchases
        // query; its signature is empty.
        app.billingManager.onQueryPurchasesResponse(ok, listOf(Purchase(json, "")))

        runBlocking(Dispatchers.IO) {
            withTimeout(10_000) {
                // withTimeout throws if the count never becomes Int.MAX_VALUE within 10 s.
                while (viewModel.availableSubscriptions() != Int.MAX_VALUE) delay(50)
            }
            assertTrue(viewModel.hasPurchase())
            // Only the handed-over token is stored in the purchased products.
            assertEquals(listOf("token-1"), app.database.purchasedProductDao.fetchAll().map { it.purchaseToken })
        }
    }

    @Test
    fun aFinishedPurchaseFlowIsRecordedAsPaid() {
        val viewModel = startBilling()
        // as on a device, the store's first answer (no purchases) is merged before a flow can end: the merge replaces
        // the kept purchases with the store's, so a result that came before it would be dropped
        waitForTheStore()
        Thread.sleep(500)
        // A DONE result for a subscription with its own token, posted as a finished flow would
        // post it.
        viewModel.postResult(BillingItem(BillingState.DONE, "keyword_autoresponder", "offer", "subs", "token-2"))
        runBlocking(Dispatchers.IO) {
            withTimeout(10_000) {
                while (viewModel.availableSubscriptions() != Int.MAX_VALUE) delay(50)
            }
            assertTrue(viewModel.hasPurchase())
        }
    }

    @Test
    fun theBuyScreenListsTheStoresPlansAndClaimEndsUnpaid() {
        startBilling()
        val activity = Robolectric.buildActivity(BuyKeywords::class.java).setup().get()
        val list = activity.findViewById<ViewGroup>(R.id.product_list)
        val price = { plan: Int -> activity.findViewById<View>(plan).findViewById<TextView>(R.id.subscription_offer_price).text.toString() }
        // Waits until the list shows more than three rows and the lifetime plan has a price, or
        // until 100 polls have passed.
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (list.childCount > 3 && price(R.id.lifetime_subscription).isNotEmpty()) break
            Thread.sleep(50)
        }
        val row = OldOrTrialSubscriptionBinding.bind(list.getChildAt(0))
        // The first row is the trial row, showing the same 2 keywords that availableSubscriptions
        // reports.
        assertEquals("Built-in trial", row.trialText.text.toString())
        assertEquals("2 keywords", row.keywordCount.text.toString())
        assertEquals(listOf("$129.90", "$12.90", "$289.99"),
            listOf(R.id.yearly_subscription, R.id.one_month_subscription, R.id.lifetime_subscription).map(price))

        activity.findViewById<View>(R.id.btn_claim).performClick()
        var message: TextView? = null
        // Polls for the dialog tagged "alertdialog" until its message view exists, idling the
        // looper up to 100 ms each round.
        for (i in 0 until 100) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            val shown = activity.supportFragmentManager.findFragmentByTag("alertdialog") as DialogFragment?
            message = shown?.dialog?.findViewById(android.R.id.message)
            if (message != null) break
        }
        assertEquals("The keyword subscription was not bought. Please try again.", message?.text.toString())
        runBlocking(Dispatchers.IO) {
            // Fresh view models still see no purchase and the trial count of 2, so the failed
            // claim recorded nothing.
            assertFalse(BillingViewModel(app).hasPurchase())
            assertEquals(2, BillingViewModel(app).availableSubscriptions())
        }
    }
}
