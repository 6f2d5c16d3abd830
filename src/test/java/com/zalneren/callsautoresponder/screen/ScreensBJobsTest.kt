package com.zalneren.callsautoresponder.screen

import android.Manifest
import org.junit.Assert.assertEquals
import android.content.Intent
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.widget.Button
import app.data.model.BlockListData
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.app.viewmodel.BackupRestoreViewModel
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.nio.file.Files

/** Screens B jobs, each driven through its screen as a user would. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScreensBJobsTest.ShadowPlayServices::class, ScreensBJobsTest.ShadowAccountToken::class])
class ScreensBJobsTest {
    /** Play services, which the account sign-in needs, are not on this machine: the test says they are there. */
    @Implements(GoogleApiAvailability::class)
    class ShadowPlayServices {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    /** The signed-in account's access token (Play services' token service is not here). */
    @Implements(GoogleAccountCredential::class)
    class ShadowAccountToken {
        @Implementation
        fun getToken(): String = "test-token"
    }

    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    private fun forgetDatabase() {
        CallsAutoresponderDataBase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @Before
    fun setUp() = forgetDatabase()

    @After
    fun tearDown() {
        app.database.close()
        forgetDatabase()
    }

    /** Runs the main looper until [done] holds (background work posts back to it), for at most 10 s. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("timed out", done())
    }

    @Test
    fun contactsPickedForAStatusListAreStored() {
        val intent = Intent(app, EditContactList::class.java).putExtra("status_id", 4).putExtra("list_type", 1)
        val activity = Robolectric.buildActivity(EditContactList::class.java, intent).setup().get()
        activity.findViewById<Button>(R.id.adds_btn).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ContactsPickerActivity::class.java.name, pick.intent.component?.className)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent()
            .putExtra("contactsIds", arrayOf("lookup-ann"))
            .putExtra("contactDisplayNames", arrayOf("Ann")))

        waitFor { runBlocking { app.getContactListsRepository().getContacts(4, 1) }.map { it.contactListData.displayName } == listOf("Ann") }
    }

    @Test
    fun backupToTheDriveStandInAndRestoreBringTheDataBack() {
        val folder = Files.createTempDirectory("drive").toFile()
        val server = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/DriveServer.java", "0", folder.path)
            .redirectErrorStream(true).start()
        try {
            val port = BufferedReader(InputStreamReader(server.inputStream)).readLine().substringAfterLast(' ').toInt()
            CallsAutoresponderApplication.getPreferences(app).edit()
                .putString(BackupRestoreViewModel.SETTING_ROOT_URL, "http://127.0.0.1:$port/").commit()
            shadowOf(AccountManager.get(app)).addAccount(Account("tester@example.com", "com.google"))
            shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS)
            for (screen in listOf(BackupStore::class.java)) {
                app.getSharedPreferences(screen.name, Context.MODE_PRIVATE).edit().putString("accountName", "tester@example.com").commit()
            }
            val blocked = BlockListData(null, 3, "+16505550199", null, null, null, false)
            val blockedId = runBlocking { app.getBlockListRepository().insertBlock(blocked) }

            val store = Robolectric.buildActivity(BackupStore::class.java).setup().get()
            store.findViewById<Button>(R.id.btn_backup).performClick()
            waitFor { folder.list { _, name -> name.endsWith(".data") }?.size == 1 && store.findViewById<Button>(R.id.btn_backup).isEnabled }

            runBlocking { app.getBlockListRepository().insertAll(listOf(blockedId)) }
            assertTrue(runBlocking { app.getBlockListRepository().getBlockList(3) }.isEmpty())

            // BackupRestore's own steps: search the backup, then restore it
            val restore = BackupRestoreViewModel(app)
            restore.setCredential(GoogleAccountCredential.usingOAuth2(app, listOf("https://www.googleapis.com/auth/drive.appdata"))
                .setSelectedAccountName("tester@example.com"))
            restore.searchBackup()
            waitFor { restore.backupState.value?.backupSize?.let { it > 0 } == true }
            restore.restoreBackup()
            waitFor { runBlocking { app.getBlockListRepository().getBlockList(3) }.any { it.phone == "+16505550199" } }
        } finally {
            server.destroy()
            folder.deleteRecursively()
        }
    }
}
