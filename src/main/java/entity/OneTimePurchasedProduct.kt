package entity

/**
 * A one-time (in-app) purchase kept in table purchased_one_time_products. A primaryKey of 0 is
 * stored as NULL, so the database assigns the key.
 */
data class OneTimePurchasedProduct(
    val primaryKey: Int = 0,
    val subscriptionStatusJson: String? = null,
    val product: String? = null,
    var planId: String? = null,
    val purchaseToken: String? = null,
    val purchaseState: Int = 0,
    val orderId: String? = null
)
