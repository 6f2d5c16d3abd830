/*
 * Drops the unlocked_by_rewarded_ads table when upgrading from version 60 to 61; its rows are
 * discarded and no data is moved elsewhere.
 */
package app.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object Migration60To61 {

    private fun dropUnlockedByRewardedAds(database: SupportSQLiteDatabase) {
        database.execSQL("DROP TABLE `unlocked_by_rewarded_ads`")
    }

    val migration60To61 = object : Migration(60, 61) {
        override fun migrate(database: SupportSQLiteDatabase) {
            dropUnlockedByRewardedAds(database)
        }
    }
}
