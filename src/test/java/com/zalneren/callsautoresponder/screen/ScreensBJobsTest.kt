/*
 * Drives several screens end to end under Robolectric: CSV profile import, block list entry,
 * contact list picking, and backup and restore over HTTP. Each test clicks the real views and
 * answers activities started for a result with receiveResult. It then polls with waitFor until
 * repository reads or on-screen text match, since the work finishes off the main thread.
 * forgetDatabaseAndBilling runs before each test. Afterwards the open database is closed and
 * forgetDatabase runs. The backup test also starts a separate Java server process and points the
 * app's backup root URL at its port.
 */
package com.zalneren.callsautoresponder.screen

import com.zalneren.callsautoresponder.callreceiver.waitFor
import android.Manifest
import com.zalneren.callsautoresponder.db.forgetDatabase
import com.zalneren.callsautoresponder.db.forgetDatabaseAndBilling
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import android.widget.EditText
import android.widget.CheckBox
import android.net.Uri
import org.junit.Assert.assertEquals
import android.content.Intent
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.widget.Button
import android.widget.TextView
import android.content.ComponentName
import android.provider.Settings
import com.zalneren.callsautoresponder.service.NotificationReceiver
import app.data.model.BlockListData
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.app.viewmodel.BackupRestoreViewModel
import com.zalneren.keywordmarketingautoresponder.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.nio.file.Files

/** Screens B jobs, each driven through its screen as a user would. */
@RunWith(RobolectricTestRunner::class)
class ScreensBJobsTest {
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @Before
    fun setUp() = forgetDatabaseAndBilling()

    @After
    fun tearDown() {
        // The database is closed before forgetDatabase, so its handle is not left open once it is
        // dropped.
        app.database.close()
        forgetDatabase()
    }

    /** ImportCSVProfiles with "create" (and [run]) ticked imports a file of one [row] (name, message, extension, keywords; 16 flags). */
    private fun importCsv(row: String, run: Boolean, beforePick: (File) -> Unit = {}): ImportCSVProfiles {
        val csv = File(app.cacheDir, "profiles.csv")
        // The first flag is "true" and the other fifteen are "false", so the row always asks for
        // one option.
        val flags = List(16) { if (it == 0) "true" else "false" }.joinToString(",")
        // The header holds four named columns plus f0…f15. For example, row "A,B,true,k" becomes
        // "A,B,true,k,true,false,…,false", which is 20 cells.
        csv.writeText("name,message,extension,keywords," + List(16) { "f$it" }.joinToString(",") + "\n" + "$row,$flags\n")
        val activity = Robolectric.buildActivity(ImportCSVProfiles::class.java).setup().get()
        activity.findViewById<CheckBox>(R.id.create_profile_checkbox).isChecked = true
        // "create" is always ticked; "run" follows the argument.
        activity.findViewById<CheckBox>(R.id.run_profile_checkbox).isChecked = run
        activity.findViewById<Button>(R.id.btn_import_csv_profiles).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The import button must ask for a file with ACTION_GET_CONTENT, and the test checks this
        // before answering.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // beforePick runs between the request and the answer, so a test can change the file first,
        // such as deleting it to make the uri unreadable.
        beforePick(csv)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(csv)))
        return activity
    }

    @Test
    fun csvImportCreatesTheProfilesOfTheFile() {
        // Keywords in a cell are separated by ";".
        importCsv("Spring sale,Thanks! 20% off today,true,sale;promo", run = false)

        var statusId: Int? = null
        waitFor {
            statusId = runBlocking { app.statusesRepository.getStatusIdByName("Spring sale") }
            // The loop runs until the status exists with a non-negative id and exactly one profile
            // is loaded for it; statusId is a var so each pass sees the id it just read.
            statusId != null && statusId!! >= 0 && runBlocking { app.profilesRepository.loadProfile(statusId!!) }.size == 1
        }
    }

    @Test
    fun csvImportOfAFileThatCannotBeReadShowsTheGeneralError() {
        // The file is deleted before its uri is returned, so the import receives a uri with
        // nothing behind it.
        val activity = importCsv("Spring sale,Thanks!,true,sale", run = false) { it.delete() }

        // The expected text is the general-error string with its %s filled as "1".
        waitFor { activity.findViewById<TextView>(R.id.import_error_text).text.toString() ==
                activity.getString(R.string.import_db_from_csv_general_error).replace("%s", "1") }
    }

    @Test
    fun csvImportAndRunShowsTheErrorOfARowOverTheKeywordAllowance() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS)
        // This registers NotificationReceiver in the enabled_notification_listeners secure
        // setting, the way Android records granted notification access, so the run path finds it
        // enabled.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationReceiver::class.java).flattenToString())
        // the built-in trial's two keywords, seeded when the database is made
        waitFor { runBlocking { app.billingRepository.getTotalKeywordCount() } == 2 }
        // Three keywords are requested with run ticked, on top of the two already counted.
        val activity = importCsv("Big sale,Thanks!,true,sale;promo;deal", run = true)

        waitFor { activity.findViewById<TextView>(R.id.import_error_text).text.toString() ==
                activity.getString(R.string.import_db_from_csv_profile_run_paid_error).replace("%s", "1") }
        // the profile is made but stays off
        assertTrue(runBlocking { app.profilesRepository.loadProfile(app.statusesRepository.getStatusIdByName("Big sale")!!) }.none { it.isActive() })
    }

    @Test
    fun aNumberAddedToTheBlockListIsStored() {
        // Status id 7 is only the key; the list is read back under the same id.
        val intent = Intent(app, BlockList::class.java).putExtra("status_id", 7)
        val activity = Robolectric.buildActivity(BlockList::class.java, intent).setup().get()
        // Add opens a type dialog, and its positive button accepts the choice it opens with.
        activity.findViewById<android.view.View>(R.id.add_btn).performClick()
        val typeDialog = ShadowDialog.getLatestDialog() as AlertDialog
        typeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        activity.findViewById<EditText>(R.id.block_number).setText("+1 650 555 0100")
        activity.findViewById<Button>(R.id.add_block_number).performClick()

        // Only digits are compared, so how the number is stored does not matter: "+1 650 555 0100"
        // gives "16505550100".
        waitFor { runBlocking { app.getBlockListRepository().getBlockList(7) }.any { it.phone?.filter(Char::isDigit) == "16505550100" } }
    }

    @Test
    fun contactsPickedForAStatusListAreStored() {
        val intent = Intent(app, EditContactList::class.java).putExtra("status_id", 4).putExtra("list_type", 1)
        val activity = Robolectric.buildActivity(EditContactList::class.java, intent).setup().get()
        activity.findViewById<Button>(R.id.adds_btn).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ContactsPickerActivity::class.java.name, pick.intent.component?.className)
        // The picker's answer is built by hand as two parallel arrays, and index 0 of each belongs
        // together.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent()
            .putExtra("contactsIds", arrayOf("lookup-ann"))
            .putExtra("contactDisplayNames", arrayOf("Ann")))

        // The list must hold exactly one contact, Ann, for status 4 and list type 1.
        waitFor { runBlocking { app.getContactListsRepository().getContacts(4, 1) }.map { it.contactListData.displayName } == listOf("Ann") }
    }

    /** Backup and restore from their screens' own start, on the Play services and Drive stand-ins. */
    @Test
    fun backupToTheDriveStandInAndRestoreBringTheDataBack() {
        val folder = Files.createTempDirectory("drive").toFile()
        // The server is given port 0 and the temp folder as arguments, and it writes its files
        // there.
        val server = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/DriveServer.java", "0", folder.path)
            .redirectErrorStream(true).start()
        try {
            // readLine blocks until the server prints its first line; the port is the text after
            // that line's last space.
            val port = BufferedReader(InputStreamReader(server.inputStream)).readLine().substringAfterLast(' ').toInt()
            // commit writes synchronously, so the URL is in place before any screen reads it.
            CallsAutoresponderApplication.getPreferences(app).edit()
                .putString(BackupRestoreViewModel.SETTING_ROOT_URL, "http://127.0.0.1:$port/").commit()
            // the user's Google account on the device, which the user picks in the account chooser
            shadowOf(AccountManager.get(app)).addAccount(Account("tester@example.com", "com.google"))
            shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS)

            val empty = Robolectric.buildActivity(BackupRestore::class.java).setup().get()
            empty.findViewById<Button>(R.id.btn_restore).performClick()
            val message = empty.findViewById<TextView>(R.id.backup_message)
            // With the folder still empty, restore shows backup_not_found, and the account chosen
            // on the way is saved in that activity's own preferences under "accountName".
            waitFor { message.isShown && message.text == empty.getString(R.string.backup_not_found) }
            assertEquals("tester@example.com", empty.getPreferences(Activity.MODE_PRIVATE).getString("accountName", null))

            val blocked = BlockListData(null, 3, "+16505550199", null, null, null, false)
            val blockedId = runBlocking { app.getBlockListRepository().insertBlock(blocked) }
            val store = Robolectric.buildActivity(BackupStore::class.java).setup().get()
            store.findViewById<Button>(R.id.btn_backup).performClick()
            // A backup is done once exactly one ".data" file is in the folder and the backup
            // button is enabled again.
            waitFor { folder.list { _, name -> name.endsWith(".data") }?.size == 1 && store.findViewById<Button>(R.id.btn_backup).isEnabled }

            // After insertAll with the saved id, block list 3 must be empty, so only the restore
            // can bring the number back.
            runBlocking { app.getBlockListRepository().insertAll(listOf(blockedId)) }
            assertTrue(runBlocking { app.getBlockListRepository().getBlockList(3) }.isEmpty())

            val restore = Robolectric.buildActivity(BackupRestore::class.java).setup().get()
            val restoreButton = restore.findViewById<Button>(R.id.btn_restore)
            // The first click looks the backup up; once the button shows btn_restore again and is
            // visible, the second click restores it.
            restoreButton.performClick()
            waitFor { restoreButton.text == restore.getString(R.string.btn_restore) && restoreButton.isShown }
            restoreButton.performClick()
            waitFor { runBlocking { app.getBlockListRepository().getBlockList(3) }.any { it.phone == "+16505550199" } }
        } finally {
            // The server is stopped and the folder removed even when an assertion fails.
            server.destroy()
            folder.deleteRecursively()
        }
    }
}
