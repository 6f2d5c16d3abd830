/*
 * Receives each one-time purchase list from the billing manager and hands it to
 * syncInAppPurchases, but only once the billing client reports done. Lists that arrive earlier are
 * logged and dropped, not kept for later.
 */
package app.billing

import logging.Logger
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.flow.FlowCollector

internal class OneTimePurchasesCollector(private val repository: BillingRepository) :
    FlowCollector<List<Purchase>> {
    override suspend fun emit(value: List<Purchase>) {
        if (repository.billingClientLifecycle.isDone().not()) {
            Logger.d(
                tag = "BillingRepository",
                message = "BillingClient not ready. Skip Collected Onetime purchases..."
            )
            return
        }

        repository.syncInAppPurchases(value)
    }
}
