package app.billing2

import entity.TrialProduct
import kotlinx.coroutines.flow.Flow

/**
 * The built-in trial and promo-code keyword grants (table trial_buildin_products).
 */
interface PurchasedSubscriptionStore {
    fun getAll(): Flow<List<TrialProduct>>

    suspend fun saveAll(trialProduct: TrialProduct)

    suspend fun fetchAll(): List<TrialProduct>

    fun deleteByProduct(productId: String)

}
