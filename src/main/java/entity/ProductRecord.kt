package entity

/**
 * A subscription purchase kept in table purchased_subscription_products; subscriptionStatusJson is
 * the purchase's original JSON from Play Billing.
 */
data class ProductRecord(
    val primaryKey: Int? = null,
    val subscriptionStatusJson: String? = null,
    val product: String? = null,
    var planId: String? = null,
    val purchaseToken: String? = null,
    val purchaseState: Int = 0,
    val purchaseTime: Long? = null,
    val orderId: String? = null
)
