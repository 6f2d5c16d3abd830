/*
 * Listens to billing connection states and, on each DONE, asks the repository to launch fresh
 * purchase collectors; all other states are ignored.
 */
package app.billing

import billing.BillingConnectionState
import kotlinx.coroutines.flow.FlowCollector

internal class BillingStateCollector(private val repository:BillingRepository) :
    FlowCollector<BillingConnectionState> {
    override suspend fun emit(value: BillingConnectionState) {
        if (value == BillingConnectionState.DONE) {
            repository.mergeReceivedPurchases()
        }
    }
}
