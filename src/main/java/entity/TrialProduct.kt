package entity

/**
 * Keywords granted without a purchase (table trial_buildin_products): the built-in trial
 * ("trial.buildin") or a promo code, for keywordCount keywords over weekCount weeks or monthCount
 * months from purchaseTime.
 */
data class TrialProduct(
    val primaryKey: Int? = null,
    val product: String? = null,
    val keywordCount: Int = 0,
    val weekCount: Int = 0,
    val monthCount: Int = 0,
    val promoCode: String? = null,
    val purchaseTime: Long = System.currentTimeMillis()
)
