/*
 * Moves purchase data to new tables and carries a Google Voice flag into settings when upgrading
 * from version 59 to 60. Unlike the other migrations it is a class holding a Context, which is
 * needed only to reach SettingsHandler. migrate drops keywordsubscriptions, creates three purchase
 * tables, inserts one built-in trial row and finally reads statuses; because the drop comes first,
 * no subscription rows carry over.
 */
package app.database.migrations

import android.content.ContentValues
import android.content.Context
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zalneren.callsautoresponder.data.SettingsHandler
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase

internal class Migration59To60(private val context: Context) : Migration(59, 60) {

    private fun migrateGoogleVoiceFlag(database: SupportSQLiteDatabase) {
        // Counts statuses rows flagged for Google Voice; use closes the cursor even if the
        // settings write throws.
        database.query("select count(*) from statuses where respond_to_google_voice = 1")
            .use { statuses ->
                if (statuses.moveToFirst() && statuses.getInt(0) > 0) {
                    SettingsHandler.getInstance(context)
                        .saveBoolean("google.voice.enabled", true, true)
                }
            }
    }

    private fun createPurchaseTables(database: SupportSQLiteDatabase) {
        // IF NOT EXISTS keeps these creates from failing if the tables are already present.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `purchased_subscription_products` (" +
                    "`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`subscriptionStatusJson` TEXT, " +
                    "`product` TEXT, " +
                    "`planId` TEXT, " +
                    "`purchaseToken` TEXT, " +
                    "`purchaseState` INTEGER NOT NULL, " +
                    "`purchaseTime` INTEGER, " +
                    "`orderId` TEXT)"
        )

        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `purchased_one_time_products` (" +
                    "`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`subscriptionStatusJson` TEXT, " +
                    "`product` TEXT, " +
                    "`planId` TEXT, " +
                    "`purchaseToken` TEXT, " +
                    "`purchaseState` INTEGER NOT NULL, " +
                    "`orderId` TEXT)"
        )

        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `trial_buildin_products` (" +
                    "`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`product` TEXT, " +
                    "`keywordCount` INTEGER NOT NULL, " +
                    "`weekCount` INTEGER NOT NULL, " +
                    "`monthCount` INTEGER NOT NULL, " +
                    "`promoCode` TEXT, " +
                    "`purchaseTime` INTEGER NOT NULL)"
        )
    }

    private fun dropKeywordSubscriptions(database: SupportSQLiteDatabase) {
        database.execSQL("DROP TABLE `keywordsubscriptions`")
    }

    private fun insertTrialBuildinProduct(database: SupportSQLiteDatabase) {
        // Exactly one row is written, with values taken from trialProduct rather than from the
        // dropped subscription table.
        val p = CallsAutoresponderDataBase.trialProduct()
        val cv = ContentValues()
        cv.put("product", p.product)
        cv.put("keywordCount", p.keywordCount)
        cv.put("weekCount", p.weekCount)
        cv.put("monthCount", p.monthCount)
        cv.put("promoCode", p.promoCode)
        cv.put("purchaseTime", p.purchaseTime)
        // 5 = SQLiteDatabase.CONFLICT_REPLACE
        database.insert("trial_buildin_products", 5, cv)
    }

    /**
     * No later step reads keywordsubscriptions, so it can be dropped first.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
        dropKeywordSubscriptions(database)
        createPurchaseTables(database)
        insertTrialBuildinProduct(database)
        migrateGoogleVoiceFlag(database)
    }
}
