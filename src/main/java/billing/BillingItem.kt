package billing

/**
 * One purchase-flow result of [BillingManager]: the state, the product and offer being bought, and the
 * Play response. [detail] holds the purchase token of a finished purchase ("ALREADY_OWNED" when Play says the
 * item is owned); [BillingRepository][app.billing.BillingRepository] reads the same values as
 * [product], [planId] and [token].
 */
data class BillingItem(
    val state: BillingState,
    val productId: String?,
    val offerToken: String? = null,
    val productType: String? = null,
    val detail: String? = null,
    val responseCode: Int? = null,
    val message: String? = null
) {
    val product: String? get() = productId
    val planId: String? get() = offerToken
    val token: String? get() = detail
}
