/*
 * Declares the reads and writes of ProductRecord rows: lookups by product or by token and product,
 * whole-list reads and a Flow of the list. Only fetchAll suspends.
 */
package app.billing2

import entity.ProductRecord
import kotlinx.coroutines.flow.Flow

interface ProductDao {
    fun clear()

    suspend fun fetchAll(): List<ProductRecord>

    fun findByProduct(product: String?): ProductRecord?

    fun findByTokenAndProduct(purchaseToken: String?, product: String?): ProductRecord?

    fun getAll(): Flow<List<ProductRecord>>

    fun insert(productRecord: ProductRecord)

    fun insertAll(list: List<ProductRecord>)

    fun queryAll(): List<ProductRecord>

    fun update(productRecord: ProductRecord)
}
