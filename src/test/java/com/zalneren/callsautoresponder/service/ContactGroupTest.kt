/*
 * Checks that contacts picked on GroupContactsActivity become members of the chosen group and stay
 * members of their first group too. The test registers ContactsProviderStandIn, makes two groups
 * through the contacts provider and adds three contacts to the first. It then walks the add
 * button, a list dialog and ContactsPickerActivity, handing the picker's result back by hand.
 * Because the queued job never runs here, the test builds AddContactGroupIntentService and calls
 * onHandleWork itself, then idles the main looper so the screen reloads. Membership is read
 * directly from ContactsContract.Data rows.
 */
package com.zalneren.callsautoresponder.service

import android.Manifest
import android.app.Activity
import android.app.job.JobScheduler
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.provider.ContactsContract
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import app.contacts.ContactsHandler
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.forgetEngineSingletons
import com.zalneren.callsautoresponder.db.forgetDatabaseAndBilling
import com.zalneren.callsautoresponder.db.forgetJobQueues
import com.zalneren.callsautoresponder.screen.ContactsPickerActivity
import com.zalneren.callsautoresponder.screen.GroupContactsActivity
import com.zalneren.keywordmarketingautoresponder.R
import managers.ContactDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.ContactsProviderStandIn

/** Contact groups: contacts picked in GroupContactsActivity become members of the group. */
@RunWith(RobolectricTestRunner::class)
class ContactGroupTest {
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @Before
    fun setUp() {
        forgetEngineSingletons()
        forgetDatabaseAndBilling()
        // ContactDao's static "instance" field is set to null by reflection, so no ContactDao from
        // an earlier test is kept.
        ContactDao::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        forgetJobQueues()
    }

    @After
    fun tearDown() = forgetJobQueues()

    /**
     * The new group's id is the last path segment of the uri returned by insert; the account
     * "me"/"local" matches the extras the screen is given.
     */
    private fun group(title: String) = app.contentResolver.insert(ContactsContract.Groups.CONTENT_URI, ContentValues().apply {
        put(ContactsContract.Groups.TITLE, title)
        put(ContactsContract.Groups.ACCOUNT_NAME, "me")
        put(ContactsContract.Groups.ACCOUNT_TYPE, "local")
    })!!.lastPathSegment!!.toLong()

    /**
     * Queries data rows of the group-membership mimetype whose group row id is groupId.
     * generateSequence stops at the first failed moveToNext, and the names are sorted so insertion
     * order does not matter.
     */
    private fun members(groupId: Long): List<String> = app.contentResolver.query(ContactsContract.Data.CONTENT_URI,
        arrayOf(ContactsContract.Data.DISPLAY_NAME), ContactsContract.Data.MIMETYPE + "=? AND " +
            ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?",
        arrayOf(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, groupId.toString()), null)!!
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList().sorted() }

    @Test
    fun pickedContactsBecomeMembersOfTheGroup() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        ContactsProviderStandIn.register()
        val friends = group("Friends")
        val customers = group("Customers")
        for ((first, phone) in listOf("Ann" to "+15550101", "Bob" to "+15550102", "Cy" to "+15550103")) {
            ContactsHandler.getInstance(app).createContactInGroup(first, "Lee", phone, friends, "me", "local")
        }
        val screen = Robolectric.buildActivity(GroupContactsActivity::class.java, Intent(app, GroupContactsActivity::class.java)
            .putExtra("groupId", customers).putExtra("groupName", "Customers")
            .putExtra("accountName", "me").putExtra("accountType", "local")).setup().get()

        // "add contacts" -> "from contacts" -> the picker, where Ann and Cy are ticked
        screen.findViewById<android.view.View>(R.id.adds_btn).performClick()
        // The main looper is idled so the dialog opened by the click is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Item 1 of the dialog's list is clicked, and the screen then starts the picker for a
        // result.
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(1)
        val pick = shadowOf(screen).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ContactsPickerActivity::class.java, pick.intent).setup().get()
        val list = picker.findViewById<ListView>(R.id.contacts_picker_list)
        // Rows 0 and 2 are ticked; the expected members show that these are Ann and Cy, skipping
        // Bob.
        list.setItemChecked(0, true)
        list.setItemChecked(2, true)
        picker.findViewById<android.view.View>(R.id.btn_done).performClick()
        // The picker's result intent is passed to the screen unchanged as the answer to its
        // request.
        val picked = shadowOf(picker).resultIntent
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, picked)

        // the add job is queued (id 1003); JobScheduler under Robolectric keeps no work, so its intent runs here, on
        // the main thread, as Robolectric's AsyncQueryHandler answers the screen's reload on the caller's thread
        assertTrue(app.getSystemService(JobScheduler::class.java).allPendingJobs.any { it.id == 1003 })
        // The service is given the group id and the picker's contactsIds as raw_contact_ids.
        Robolectric.buildService(AddContactGroupIntentService::class.java).create().get()
            .onHandleWork(Intent("add_contacts_to_group").putExtra("group_id", customers)
                .putExtra("raw_contact_ids", picked.getStringArrayExtra("contactsIds")))
        // Idling lets the screen's reload be answered before the list is counted.
        shadowOf(Looper.getMainLooper()).idle()

        // Two rows on screen and two members in Customers, while Friends still has all three, so
        // adding joins the new group without leaving the old one.
        assertEquals(2, screen.findViewById<ListView>(R.id.contact_list).adapter.count)
        assertEquals(listOf("Ann Lee", "Cy Lee"), members(customers))
        assertEquals(listOf("Ann Lee", "Bob Lee", "Cy Lee"), members(friends))
    }
}
