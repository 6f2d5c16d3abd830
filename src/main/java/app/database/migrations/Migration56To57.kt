/*
 * Rebuilds two billing tables when upgrading the database from version 56 to 57. The migration
 * first recreates keywordiabilling with a fixed schema and refills it from the product list that
 * CallsAutoresponderDataBase supplies, then recreates keywordsubscriptions. Dropping the
 * subscription table loses its old rows, so only a count of rows with billing_id 5 is read
 * beforehand, and that count decides whether one fixed row is written back.
 */
package app.database.migrations

import android.content.ContentValues
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.contacts.convert
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase

internal object Migration56To57 {

    /**
     * Drop then create discards every existing row, so afterwards the table holds exactly what the
     * loop inserts.
     */
    private fun rebuildKeywordBilling(database: SupportSQLiteDatabase) {
        database.execSQL("DROP TABLE `keywordiabilling`")
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `keywordiabilling` (" +
                    "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`google_sku` TEXT NOT NULL, " +
                    "`period` INTEGER NOT NULL, " +
                    "`count` INTEGER NOT NULL, " +
                    "`price` TEXT NOT NULL, " +
                    "`active` INTEGER NOT NULL, " +
                    "`title` TEXT NOT NULL, " +
                    "`price_description` TEXT NOT NULL, " +
                    "`show_order` INTEGER NOT NULL, " +
                    "`period_description` TEXT NOT NULL, " +
                    "`sku_type` TEXT NOT NULL)"
        )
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

    private fun rebuildKeywordSubscriptions(database: SupportSQLiteDatabase) {
        // Must run before the DROP below, since this count is all that survives of the old rows.
        val cursor =
            database.query("SELECT count(*) from `keywordsubscriptions` where `billing_id` = 5")
        var countBuildin = 0
        // A null cursor leaves the count at zero, so no row is restored.
        cursor?.let {
            it.moveToFirst()
            countBuildin = it.getInt(0)
        }
        database.execSQL("DROP TABLE `keywordsubscriptions`")
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `keywordsubscriptions` (" +
                    "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`order_id` TEXT, " +
                    "`sku` TEXT NOT NULL, " +
                    "`purchased_time` INTEGER NOT NULL, " +
                    "`purchase_state` INTEGER NOT NULL, " +
                    "`purchase_token` TEXT NOT NULL)"
        )
        // Each order_id and sku pair may appear only once.
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_keywordsubscriptions_order_id_sku` ON `keywordsubscriptions` (`order_id`, `sku`)")
        // Any number of matching old rows, one or many, yields a single restored row stamped with
        // the current time.
        if (countBuildin > 0) {
            val cv = ContentValues()
            cv.put("order_id", "ORDER.0")
            cv.put("sku", "keywordmarketingautoresponder.trial.buildin")
            cv.put("purchased_time", System.currentTimeMillis())
            cv.put("purchase_state", 0)
            cv.put("purchase_token", "")
            database.insert("keywordsubscriptions", 5, cv)
        }
    }

    /**
     * Room calls migrate with the open database when upgrading from version 56 to 57.
     */
    val migration56To57 = object : Migration(56, 57) {
        override fun migrate(database: SupportSQLiteDatabase) {
            rebuildKeywordBilling(database)
            rebuildKeywordSubscriptions(database)
        }
    }
}
