/*
 * Declares the storage of OneTimePurchasedProduct rows: whole-list reads, a Flow of the list, a
 * lookup by token and product, inserts, update and clear. Only fetchAll is a suspend function.
 */
package app.billing2

import entity.OneTimePurchasedProduct
import kotlinx.coroutines.flow.Flow

interface PurchasedProductDao {
    fun queryAll(): List<OneTimePurchasedProduct>

    fun insertAll(list: List<OneTimePurchasedProduct>)

    fun insert(oneTimePurchasedProduct: OneTimePurchasedProduct)

    fun update(oneTimePurchasedProduct: OneTimePurchasedProduct)

    fun clear()

    suspend fun fetchAll(): List<OneTimePurchasedProduct>

    fun findByTokenAndProduct(purchaseToken: String?, product: String?): OneTimePurchasedProduct?

    fun getAll(): Flow<List<OneTimePurchasedProduct>>
}
