package billingflow

import com.android.billingclient.api.BillingFlowParams

/** The Play purchase request to launch, with the product, offer and product type ("subs" / "inapp") it buys. */
data class BillingFlowParamsWrapper(
    val billingFlowParams: BillingFlowParams,
    val productId: String,
    val offerToken: String?,
    val productType: String
)
