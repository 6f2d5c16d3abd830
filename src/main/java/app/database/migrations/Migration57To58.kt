/*
 * Resets the keywordiabilling product rows when upgrading from version 57 to 58. Unlike the 56 to
 * 57 migration, it keeps the table and its schema, deleting every row and refilling it from the
 * product list that CallsAutoresponderDataBase supplies.
 */
package app.database.migrations

import android.content.ContentValues
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.contacts.convert
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase

internal object Migration57To58 {

    private fun resetKeywordBilling(database: SupportSQLiteDatabase) {
        // Deleting without a WHERE clause empties the table, so only rows from the loop remain,
        // and products missing from the new list disappear.
        database.execSQL("DELETE FROM `keywordiabilling`")
        for (productData in CallsAutoresponderDataBase.buildKeywordIaBillingData()) {
            val cv = ContentValues()
            cv.put("google_sku", productData.googleSku)
            cv.put("period", productData.period)
            cv.put("count", productData.count)
            cv.put("price", productData.price)
            cv.put("active", productData.active.convert())
            cv.put("title", productData.title)
            cv.put("price_description", productData.priceDescription)
            cv.put("show_order", productData.showOrder)
            cv.put("period_description", productData.periodDescription)
            cv.put("sku_type", productData.skuType)
            // 5 = SQLiteDatabase.CONFLICT_REPLACE
            database.insert("keywordiabilling", 5, cv)
        }
    }

    val migration57To58 = object : Migration(57, 58) {
        override fun migrate(database: SupportSQLiteDatabase) {
            resetKeywordBilling(database)
        }
    }
}
