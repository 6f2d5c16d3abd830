/*
 * Upgrades the Room schema from version 54 to 55 by rewriting the affected tables in SQL. Most
 * tables are rebuilt the same way: create a `_temp` table with the new columns and constraints,
 * copy the rows across by explicit column lists (renaming some old columns such as `id` to `_id`),
 * drop the old table and rename the copy into place. The `logs` and `purchases` tables are instead
 * dropped and recreated empty, and `menu` and `dynamic_menu` are dropped. Two steps first fill
 * NULL values that the new NOT NULL columns would reject, and the statuses step inserts into the
 * messages table rebuilt earlier.
 */
package app.database.migrations

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Room applies this migration when moving a database from version 54 to 55; the object keeps no
 * state of its own between calls.
 */
val migration54To55: Migration = object : Migration(54, 55) {

    // Steps run in this order on the same database, and an exception from any execSQL stops the
    // steps after it; migrateMessages runs before migrateStatuses, so the rows migrateStatuses
    // inserts land in the rebuilt messages table.
    override fun migrate(database: SupportSQLiteDatabase) {
        migrateActiveProfilesNextTimes(database)
        migrateBlockLists(database)
        migrateContactLists2(database)
        migrateCurrentWorkingProfile(database)
        migrateSentToNumbers(database)
        recreateLogs(database)
        migrateDynamicMenu(database)
        migrateMessages(database)
        dropMenuTables(database)
        recreatePurchases(database)
        migrateProfilers(database)
        migrateSendingMmsV2(database)
        migrateStatuses(database)
        migrateUnlockedByRewardedAds(database)
    }

    private fun dropMenuTables(database: SupportSQLiteDatabase) {
        // DROP TABLE without IF EXISTS throws when the table is missing, which stops every step
        // after this one.
        database.execSQL("DROP TABLE `menu`")
        database.execSQL("DROP TABLE `dynamic_menu`")
    }

    private fun migrateActiveProfilesNextTimes(database: SupportSQLiteDatabase) {
        // The DEFAULT on `repeated` only applies when an INSERT omits the column; the copy below
        // names every column, so a NULL in the old table is copied as NULL and fails the NOT NULL
        // constraint.
        database.execSQL("CREATE TABLE IF NOT EXISTS `activeProfilesNextTimes_temp` (`_id` INTEGER primary key autoincrement, `time_on` INTEGER NOT NULL, `time_off` INTEGER NOT NULL, `current_profile_id` INTEGER NOT NULL, `repeated` INTEGER NOT NULL DEFAULT 0)")
        // Copying `_id` explicitly keeps each row's id, so values in other tables that hold these
        // ids still match the same rows.
        database.execSQL("INSERT INTO `activeProfilesNextTimes_temp` (`_id`, `time_on`, `time_off`, `current_profile_id`, `repeated`) SELECT `_id`, `time_on`, `time_off`, `current_profile_id`, `repeated` FROM `activeProfilesNextTimes`")
        database.execSQL("DROP TABLE `activeProfilesNextTimes`")
        // The rename can only happen after the drop, because the temp table cannot take a name
        // that an existing table still uses.
        database.execSQL("ALTER TABLE `activeProfilesNextTimes_temp` RENAME TO `activeProfilesNextTimes`")
    }

    private fun migrateBlockLists(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `block_lists_temp` (`_id` INTEGER primary key autoincrement, `status_id` INTEGER NOT NULL, `phone` TEXT, `start_range` TEXT, `end_range` TEXT)")
        // The old key column `id` is copied into `_id`; the other columns keep their names.
        database.execSQL("INSERT INTO `block_lists_temp` (`_id`, `status_id`, `phone`, `start_range`, `end_range`) SELECT `id`, `status_id`, `phone`, `start_range`, `end_range` FROM `block_lists`")
        database.execSQL("DROP TABLE `block_lists`")
        database.execSQL("ALTER TABLE `block_lists_temp` RENAME TO `block_lists`")
    }

    private fun migrateContactLists2(database: SupportSQLiteDatabase) {
        // Only `lookup` has a DEFAULT; `display_name` and the integer columns are NOT NULL without
        // one, so a NULL in any of those source columns makes the INSERT below fail.
        database.execSQL("CREATE TABLE IF NOT EXISTS `contact_lists_2_temp` (`_id` INTEGER primary key autoincrement, `status_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `lookup` TEXT NOT NULL default \"\", `contact_id` INTEGER NOT NULL, `display_name` TEXT NOT NULL, `message_id` INTEGER NOT NULL )")
        database.execSQL("INSERT INTO `contact_lists_2_temp` (`_id`, `status_id`, `type`, `lookup`, `contact_id`, `display_name`, `message_id`) SELECT `_id`, `status_id`, `type`, `lookup`, `contact_id`, `display_name`, `message_id` FROM `contact_lists_2`")
        database.execSQL("DROP TABLE `contact_lists_2`")
        database.execSQL("ALTER TABLE `contact_lists_2_temp` RENAME TO `contact_lists_2`")
    }

    private fun migrateCurrentWorkingProfile(database: SupportSQLiteDatabase) {
        // The copy below supplies `current_profile_id`, so its DEFAULT only affects later inserts
        // that leave the column out.
        database.execSQL("CREATE TABLE IF NOT EXISTS `currentWorkingProfile_temp` (`_id` INTEGER primary key autoincrement, `current_profile_id` INTEGER NOT NULL default -1 )")
        database.execSQL("INSERT INTO `currentWorkingProfile_temp` (`_id`, `current_profile_id`) SELECT `_id`, `current_profile_id` FROM `currentWorkingProfile`")
        database.execSQL("DROP TABLE `currentWorkingProfile`")
        database.execSQL("ALTER TABLE `currentWorkingProfile_temp` RENAME TO `currentWorkingProfile`")

    }

    private fun migrateDynamicMenu(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `dynamic_menu_temp`(`_id` INTEGER primary key autoincrement, `name` TEXT NOT NULL, `show` INTEGER NOT NULL default 0)")
        // The old `id` column is copied into `_id`; `name` and `show` keep their names.
        database.execSQL("INSERT INTO `dynamic_menu_temp` (`_id`, `name`, `show`) SELECT `id`, `name`, `show` FROM `dynamic_menu`")
        database.execSQL("DROP TABLE `dynamic_menu`")
        database.execSQL("ALTER TABLE `dynamic_menu_temp` RENAME TO `dynamic_menu`")

    }

    private fun recreateLogs(database: SupportSQLiteDatabase) {
        // Dropping first discards every stored log row, and the table comes back empty with the
        // new columns.
        database.execSQL("DROP TABLE `logs`")
        database.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`_id` INTEGER primary key autoincrement, `date` INTEGER NOT NULL, `logs` TEXT NOT NULL )")
    }

    private fun migrateMessages(database: SupportSQLiteDatabase) {
        // Column names are unchanged; the rebuild gives `_type`, `_message` and `_statusId` their
        // NOT NULL constraints, so a NULL in any of them fails the copy.
        database.execSQL("CREATE TABLE IF NOT EXISTS `messages_temp`(`_id` INTEGER primary key autoincrement, `_type` INTEGER NOT NULL, `_message` TEXT NOT NULL, `_statusId` INTEGER NOT NULL)")
        database.execSQL("INSERT INTO `messages_temp` (`_id`, `_type`, `_message`, `_statusId`) SELECT `_id`, `_type`, `_message`, `_statusId` FROM `messages`")
        database.execSQL("DROP TABLE `messages`")
        database.execSQL("ALTER TABLE `messages_temp` RENAME TO `messages`")
    }

    private fun migrateProfilers(database: SupportSQLiteDatabase) {
        // The DEFAULTs on `status_id` and `last_run_id` only apply to inserts that omit those
        // columns, not to the copy below.
        database.execSQL("CREATE TABLE IF NOT EXISTS `profilers_temp`(`_id` INTEGER primary key autoincrement, `status_id` INTEGER NOT NULL DEFAULT -1, `status_type` INTEGER NOT NULL, `active` INTEGER NOT NULL, `working` INTEGER NOT NULL, `start_time` TEXT, `end_time` TEXT, `start_date` TEXT, `end_date` TEXT, `has_alarm` INTEGER NOT NULL, `is_repeat` INTEGER NOT NULL, `repeat_0` INTEGER NOT NULL, `repeat_1` INTEGER NOT NULL, `repeat_2` INTEGER NOT NULL, `repeat_3` INTEGER NOT NULL, `repeat_4` INTEGER NOT NULL, `repeat_5` INTEGER NOT NULL, `repeat_6` INTEGER NOT NULL, `is_default` INTEGER NOT NULL, `repeat_monthly` INTEGER NOT NULL, `repeat_yearly` INTEGER NOT NULL, `last_run_id` INTEGER NOT NULL DEFAULT 0, `sender_type` INTEGER NOT NULL,`is_temporary` INTEGER NOT NULL, `bluetooth_devices` TEXT)")
        // Values are matched by position, so the INSERT and SELECT lists must stay aligned;
        // `is_active`, `working_now` and `need_alarm` are copied into `active`, `working` and
        // `has_alarm`.
        database.execSQL("INSERT INTO `profilers_temp` (`_id`, `status_id`, `status_type`, `active`, `working`, `start_time`, `end_time`, `start_date`, `end_date`, `has_alarm`, `is_repeat`, `repeat_0`, `repeat_1`, `repeat_2`, `repeat_3`, `repeat_4`, `repeat_5`, `repeat_6`, `is_default`, `repeat_monthly`, `repeat_yearly`, `last_run_id`, `sender_type`, `is_temporary`, `bluetooth_devices`) SELECT `_id`, `status_id`, `status_type`, `is_active`, `working_now`, `start_time`, `end_time`, `start_date`, `end_date`, `need_alarm`, `is_repeat`, `repeat_0`, `repeat_1`, `repeat_2`, `repeat_3`, `repeat_4`, `repeat_5`, `repeat_6`, `is_default`, `repeat_monthly`, `repeat_yearly`, `last_run_id`, `sender_type`, `is_temporary`, `bluetooth_devices` FROM `profilers`")
        database.execSQL("DROP TABLE `profilers`")
        database.execSQL("ALTER TABLE `profilers_temp` RENAME TO `profilers`")
    }

    private fun recreatePurchases(database: SupportSQLiteDatabase) {
        // Existing purchase rows are discarded; the table is recreated empty with the new columns.
        database.execSQL("DROP TABLE `purchases`")
        database.execSQL("CREATE TABLE IF NOT EXISTS `purchases` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `order_id` TEXT NOT NULL, `sku` TEXT NOT NULL, `purchased_time` INTEGER NOT NULL, `purchase_state` INTEGER NOT NULL, `purchase_token` TEXT NOT NULL) ")
        // The unique index means a second row with the same `order_id` and `sku` pair conflicts
        // with the first, and the insert's conflict strategy decides the outcome.
        database.execSQL("CREATE UNIQUE INDEX `index_purchases_order_id_sku` ON `purchases` (`order_id`, `sku`)")
    }

    private fun migrateSendingMmsV2(database: SupportSQLiteDatabase) {
        // These updates run on the old table before the copy, because `display_name` and
        // `phone_number` become NOT NULL and a copied NULL would make the INSERT fail.
        database.execSQL("UPDATE `sending_mms_v2` SET `display_name` = \"\" WHERE `display_name` is NULL")
        database.execSQL("UPDATE `sending_mms_v2` SET `phone_number` = \"\" WHERE `phone_number` is NULL")

        database.execSQL("CREATE TABLE IF NOT EXISTS `sending_mms_v2_temp` (`_id` INTEGER primary key autoincrement, `profile_id` INTEGER NOT NULL, `lookup` TEXT, `phone_number` TEXT NOT NULL, `send_type` INTEGER NOT NULL, `message` INTEGER NOT NULL, `due_time` INTEGER NOT NULL, `error_type` INTEGER NOT NULL, `status` INTEGER NOT NULL, `run_id` INTEGER NOT NULL, `sending_time` INTEGER NOT NULL, `status_name` TEXT NOT NULL, `status_type` INTEGER NOT NULL, `keywords` TEXT, `display_name` TEXT NOT NULL, `contact_bitmap` BLOB )")
        // All sixteen columns keep their names and positions; the other NOT NULL columns get no
        // NULL replacement, so a NULL there still fails this copy.
        database.execSQL("INSERT INTO `sending_mms_v2_temp` (`_id`, `profile_id`, `lookup`, `phone_number`, `send_type`, `message`, `due_time`, `error_type`, `status`, `run_id`, `sending_time`, `status_name`, `status_type`, `keywords`, `display_name`, `contact_bitmap`) SELECT `_id`, `profile_id`, `lookup`, `phone_number`, `send_type`, `message`, `due_time`, `error_type`, `status`, `run_id`, `sending_time`, `status_name`, `status_type`, `keywords`, `display_name`, `contact_bitmap` FROM `sending_mms_v2`")
        database.execSQL("DROP TABLE `sending_mms_v2`")
        database.execSQL("ALTER TABLE `sending_mms_v2_temp` RENAME TO `sending_mms_v2`")
    }

    private fun migrateSentToNumbers(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `sentToNumbers_temp`(`_id` INTEGER primary key autoincrement, `profile_id` INTEGER NOT NULL, `saved_key` TEXT NOT NULL, `saved_time` INTEGER NOT NULL )")
        // The unique index exists before the copy, so old rows sharing a `profile_id` and `key`
        // pair make the INSERT fail; the index keeps its name when the table is renamed.
        database.execSQL("CREATE UNIQUE INDEX `profileandkey` ON `sentToNumbers_temp` (`profile_id`, `saved_key`)")
        // `key` and `time` are copied into `saved_key` and `saved_time`.
        database.execSQL("INSERT INTO `sentToNumbers_temp` (`_id`, `profile_id`, `saved_key`, `saved_time`) SELECT `_id`, `profile_id`, `key`, `time` FROM `sentToNumbers`")
        database.execSQL("DROP TABLE `sentToNumbers`")
        database.execSQL("ALTER TABLE `sentToNumbers_temp` RENAME TO `sentToNumbers`")
    }

    private fun migrateStatuses(database: SupportSQLiteDatabase) {
        // This runs before the rebuild because the new `message_id` is NOT NULL: each status whose
        // `message_id` is NULL gets a new messages row and is pointed at it. The old key column is
        // still named `id` at this point, and use closes the cursor when the loop ends.
        database.query("SELECT id from `statuses` WHERE `message_id` is NULL").use { qquery ->
        while (qquery.moveToNext()) {
            val id = qquery.getInt(0)

            val values = ContentValues()
            values.put("_type", 1)
            values.put("_message", "")
            // The new message refers back to its status through `_statusId`.
            values.put("_statusId", id)

            // insert returns the new row's id, which is concatenated into the UPDATE; for a status
            // with id 7 whose insert returns 12, the statement becomes UPDATE `statuses` SET
            // `message_id` = 12 WHERE `id` = 7.
            database.execSQL(
                "UPDATE `statuses` SET `message_id` = " + database.insert(
                    "messages",
                    SQLiteDatabase.CONFLICT_REPLACE,
                    values
                ) + " WHERE `id` = " + id)

        }
        }

        // `type` stays nullable here; the `respond_to_*` DEFAULTs only apply to inserts that omit
        // those columns, not to the copy below.
        database.execSQL("CREATE TABLE IF NOT EXISTS `statuses_temp`(`_id` INTEGER primary key autoincrement, `type` INTEGER, `name` TEXT NOT NULL, `message_id` INTEGER NOT NULL, `is_default` INTEGER NOT NULL, `keywords` TEXT, `is_keyword_part_of_sentence` INTEGER NOT NULL, `visible` INTEGER NOT NULL DEFAULT 1,`respond_to_sms` INTEGER NOT NULL DEFAULT 1, `respond_to_whatsapp` INTEGER NOT NULL DEFAULT 0, `respond_to_whatsapp_business` INTEGER NOT NULL DEFAULT 0, `respond_to_facebook` INTEGER NOT NULL DEFAULT 0, `respond_to_google_voice` INTEGER NOT NULL DEFAULT 0, `respond_to_hangouts` INTEGER NOT NULL DEFAULT 0, `respond_to_instagram` INTEGER NOT NULL DEFAULT 0,`respond_to_telegram` INTEGER NOT NULL DEFAULT 0, `respond_to_linkedin` INTEGER NOT NULL DEFAULT 0, `respond_to_viber` INTEGER NOT NULL DEFAULT 0, `respond_to_skype` INTEGER NOT NULL DEFAULT 0, `respond_to_line` INTEGER NOT NULL DEFAULT 0, `respond_to_kakao_talk` INTEGER NOT NULL DEFAULT 0, `respond_to_signal` INTEGER NOT NULL DEFAULT 0,`respond_to_discord` INTEGER NOT NULL DEFAULT 0, `respond_to_ms_teams` INTEGER NOT NULL DEFAULT 0 )")
        // `id` is copied into `_id`; the other 23 columns keep their names.
        database.execSQL("INSERT INTO `statuses_temp` (`_id`, `type`, `name`, `message_id`, `is_default`, `keywords`, `is_keyword_part_of_sentence`, `visible`, `respond_to_sms`, `respond_to_whatsapp`, `respond_to_whatsapp_business`, `respond_to_facebook`, `respond_to_google_voice`, `respond_to_hangouts`, `respond_to_instagram`, `respond_to_telegram`, `respond_to_linkedin`, `respond_to_viber`, `respond_to_skype`, `respond_to_line`, `respond_to_kakao_talk`, `respond_to_signal`, `respond_to_discord`, `respond_to_ms_teams`) SELECT `id`, `type`, `name`, `message_id`, `is_default`, `keywords`, `is_keyword_part_of_sentence`, `visible`, `respond_to_sms`, `respond_to_whatsapp`, `respond_to_whatsapp_business`, `respond_to_facebook`, `respond_to_google_voice`, `respond_to_hangouts`, `respond_to_instagram`, `respond_to_telegram`, `respond_to_linkedin`, `respond_to_viber`, `respond_to_skype`, `respond_to_line`, `respond_to_kakao_talk`, `respond_to_signal`, `respond_to_discord`, `respond_to_ms_teams` FROM `statuses`")
        database.execSQL("DROP TABLE `statuses`")
        database.execSQL("ALTER TABLE `statuses_temp` RENAME TO `statuses`")
    }

    private fun migrateUnlockedByRewardedAds(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `unlocked_by_rewarded_ads_temp`(`_id` INTEGER primary key autoincrement, `app_feature` TEXT NOT NULL, `sku` TEXT NOT NULL)")
        // `id` is copied into `_id`; `app_feature` and `sku` become NOT NULL, so a NULL in either
        // fails the copy.
        database.execSQL("INSERT INTO `unlocked_by_rewarded_ads_temp` (`_id`, `app_feature`, `sku`) SELECT `id`, `app_feature`, `sku` FROM `unlocked_by_rewarded_ads`")
        database.execSQL("DROP TABLE `unlocked_by_rewarded_ads`")
        database.execSQL("ALTER TABLE `unlocked_by_rewarded_ads_temp` RENAME TO `unlocked_by_rewarded_ads`")
    }
}
