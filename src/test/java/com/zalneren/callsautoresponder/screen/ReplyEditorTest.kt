/*
 * Drives the reply editor screen under Robolectric to check that a tag and a picture put into a
 * reply survive saving and reopening. Each test builds a status with an empty message through
 * ordersStatus and opens EditResponderStatus on its status_id. It edits the EditText and clicks
 * save, then uses idleUntil to poll until the activity finishes. Robolectric only records
 * activities started for a result, so the test hands each result back itself with receiveResult.
 * The saved state is then read back: the status's messageId leads to attachment rows whose url is
 * a file uri.
 */
package com.zalneren.callsautoresponder.screen

import com.zalneren.callsautoresponder.callreceiver.idleUntil
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.Selection
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.db.AppDatabase
import com.zalneren.callsautoresponder.db.forgetDatabaseAndBilling
import com.zalneren.callsautoresponder.db.forgetJobQueues
import com.zalneren.callsautoresponder.ui.AttachmentImageSpan
import com.zalneren.keywordmarketingautoresponder.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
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
import java.io.File
import java.io.FileOutputStream

/** The reply editor: a personal tag and a picture are put into a reply, saved and shown again. */
@RunWith(RobolectricTestRunner::class)
class ReplyEditorTest {
    /**
     * This is a getter, not a stored field, so each use returns the application Robolectric made
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @Before
    fun setUp() = forgetDatabaseAndBilling()

    @After
    fun tearDown() = forgetJobQueues()

    /** A keyword status "Orders" with an empty reply, as the editor's callers find it. */
    private fun ordersStatus(): Int = runBlocking(Dispatchers.IO) {
        // The message row is made first because addStatus takes its id, and the empty text is what
        // the editor then loads for this status.
        val messageId = app.messageRepository.insertMessage(1, -1, "").toInt()
        // addStatus returns the new status id, which also lets the id through to updateStatus and
        // becomes the function's result; updateStatus stores the name and message again and sets
        // the keyword "order" with the long run of flags.
        app.statusesRepository.addStatus("Orders", 3, messageId).also {
            app.statusesRepository.updateStatus(it, "Orders", messageId, "order", false, true,
                false, false, false, false, false, false, false, false, false, false, false, false, false, false, false)
        }
    }

    @Test
    fun aTagAndAPictureAreSavedAndShownOnReopening() {
        // Both permissions are granted before the editor is built, so any permission check the
        // screen makes while it starts already sees them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val statusId = ordersStatus()
        // The same intent is used again at the end to reopen the editor on this status.
        val open = Intent(app, EditResponderStatus::class.java).putExtra("status_id", statusId)
        val editor = Robolectric.buildActivity(EditResponderStatus::class.java, open).setup().get()
        val text = editor.findViewById<EditText>(R.id.assign_msg)
        text.setText("Hi , your order is ready")
        // Index 3 is the comma in "Hi , your…", so the tag goes between the space and the comma:
        // "Hi " + "{first_name}" + ", your order is ready".
        Selection.setSelection(text.text, 3)

        // the tag dialog's first entry, "first name"
        assertTrue(editor.findViewById<View>(R.id.add_tag).isShown && editor.findViewById<View>(R.id.add_attachment).isShown)
        // The tag button opens an AlertDialog, and its list item is then clicked through the
        // ListView's shadow.
        editor.findViewById<View>(R.id.add_tag).performClick()
        val tags = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(tags.listView).performItemClick(0)
        assertEquals("Hi {first_name}, your order is ready", text.text.toString())

        // the attach button opens AttachmentsChooser; its picture entry opens the system picker, and a file is picked
        editor.findViewById<View>(R.id.add_attachment).performClick()
        // The editor's request to the chooser is only recorded, so the test builds
        // AttachmentsChooser itself from a copy of that intent.
        val chooserIntent = shadowOf(editor).nextStartedActivityForResult
        assertEquals(AttachmentsChooser::class.java.name, chooserIntent.intent.component!!.className)
        val chooser = Robolectric.buildActivity(AttachmentsChooser::class.java, Intent(chooserIntent.intent)).setup().get()
        chooser.findViewById<View>(R.id.image_att).performClick()
        val picker = shadowOf(chooser).nextStartedActivityForResult
        // An 8×8 PNG written to the cache dir gives the picker result a real, decodable file to
        // point at.
        val picture = File(app.cacheDir, "shop.png")
        FileOutputStream(picture).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The picker's answer is given by hand with the file uri, and the chooser is expected to
        // finish once it has set its own result.
        shadowOf(chooser).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        assertTrue(chooser.isFinishing)
        // The chooser's result code and intent are passed to the editor as the answer to its
        // original request, which closes the two-step round trip.
        shadowOf(editor).receiveResult(chooserIntent.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        // Exactly one AttachmentImageSpan must be in the text, so the picture went in as one span
        // and was not added twice.
        assertEquals(1, text.text.getSpans(0, text.length(), AttachmentImageSpan::class.java).size)

        editor.findViewById<View>(R.id.btn_save).performClick()
        // Saving finishes asynchronously, so idleUntil polls for up to 5000 ms. The assert below
        // checks the same condition again, with a message for the case where the wait ran out.
        idleUntil(5_000) { editor.isFinishing }
        assertTrue("the editor did not save and close", editor.isFinishing)

        // The message id is read from the saved status rather than reused from ordersStatus, so
        // the checks follow whatever message the save linked.
        val messageId = runBlocking(Dispatchers.IO) { app.statusesRepository.getStatusById(statusId)!!.messageId }
        val rows = AppDatabase.getInstance(app).attachmentsTable.getAttachments(messageId)
        // single throws unless exactly one row has type 2, so a missing or duplicated row fails
        // here.
        val image = rows.single { it.type == 2 }
        assertTrue(File(Uri.parse(image.url).path!!).isFile)
        // The file must have been stored under filesDir/attachments/<messageId>/ with its picked
        // name, not left in the cache dir.
        assertEquals(File(app.filesDir, "attachments/$messageId/shop.png").path, Uri.parse(image.url).path)

        // A new activity on the same intent shows only what was loaded from storage.
        val reopened = Robolectric.buildActivity(EditResponderStatus::class.java, open).setup().get()
        val shown = reopened.findViewById<EditText>(R.id.assign_msg).text
        // Only the ending is compared, so text the reloaded editor puts before the reply does not
        // fail the check.
        assertTrue(shown.toString(), shown.toString().endsWith("Hi {first_name}, your order is ready"))
        assertEquals(1, shown.getSpans(0, shown.length, AttachmentImageSpan::class.java).size)
    }

    /** A second picture put before the first: the saved parts keep the reply's order. */
    @Test
    fun picturesAreSavedInTheOrderTheyStandInTheReply() {
        // Only storage is granted here, since this test inserts no tag.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val statusId = ordersStatus()
        val open = Intent(app, EditResponderStatus::class.java).putExtra("status_id", statusId)
        val editor = Robolectric.buildActivity(EditResponderStatus::class.java, open).setup().get()
        val text = editor.findViewById<EditText>(R.id.assign_msg)
        text.setText("Hi")
        for (name in listOf("first.png", "second.png")) {
            // The cursor is reset to 0 before each pick, so second.png is put in front of
            // first.png and the text reads second, first, "Hi".
            Selection.setSelection(text.text, 0)
            editor.findViewById<View>(R.id.add_attachment).performClick()
            val chooser = shadowOf(editor).nextStartedActivityForResult
            val picture = File(app.cacheDir, name)
            FileOutputStream(picture).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            // No chooser activity is run here; the editor is answered directly with a copy of its
            // own request carrying ExtraType 2 and the file uri.
            shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK,
                Intent(chooser.intent).putExtra("ExtraType", 2).setData(Uri.fromFile(picture)))
        }
        editor.findViewById<View>(R.id.btn_save).performClick()
        // idleUntil's own result is asserted here, waiting up to 5000 ms for the save to close the
        // editor.
        assertTrue("the editor did not save and close", idleUntil(5_000) { editor.isFinishing })

        val messageId = runBlocking(Dispatchers.IO) { app.statusesRepository.getStatusById(statusId)!!.messageId }
        val pictures = AppDatabase.getInstance(app).attachmentsTable.getAttachments(messageId).filter { it.type == 2 }
        // The expected order second, first follows where the pictures stand in the text, which is
        // the reverse of the order they were picked in.
        assertEquals(listOf("second.png", "first.png"), pictures.map { File(Uri.parse(it.url).path!!).name })
    }
}
