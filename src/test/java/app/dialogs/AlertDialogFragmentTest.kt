/*
 * Shows AlertDialogFragment in a Robolectric activity with a "don't show again" setting. It then
 * checks three things: ticking the checkbox stores that setting at once, a positive click reaches
 * the listener with dialog id 42 and a checked flag of false, and the dialog then leaves the
 * fragment manager.
 */
package app.dialogs

import android.os.Looper
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.listeners.DialogClickListener
import com.zalneren.callsautoresponder.data.SettingsHandler
import com.zalneren.keywordmarketingautoresponder.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlertDialogFragmentTest {

    @Test
    fun dontShowAgainIsStoredAndThePositiveClickReachesTheListener() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val clicks = mutableListOf<String>()
        val listener = object : DialogClickListener {
            override fun doPositiveClick(id: Int, checked: Boolean) { clicks += "positive $id $checked" }
            override fun doNegativeClick(id: Int) { clicks += "negative $id" }
            override fun doNeutraleClick(id: Int, checked: Boolean) { clicks += "neutral $id $checked" }
        }
        val fragment = AlertDialogFragment.newInstanceWithResources(
            42, R.string.app_name, R.string.please_wait, R.string.btn_continue, R.string.ui_btn_cancel,
            dontShowMessageAgainSetting = "dont_show_test_hint", dontShowMessageAgain = true
        ).setListener(listener)
        fragment.show(activity.supportFragmentManager, "alert")
        // The show transaction and dialog creation run on the main looper, so it must be idled
        // before the dialog can be read.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = fragment.dialog as AlertDialog
        dialog.findViewById<CheckBox>(R.id.checkbox)!!.performClick()
        // The setting is written when the box is clicked, before any button is pressed.
        assertTrue(SettingsHandler.getInstance(activity).getBoolean("dont_show_test_hint", false))

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one callback reaches the listener, and its checked argument is false even though
        // the box was ticked.
        assertEquals(listOf("positive 42 false"), clicks)
        assertTrue(!fragment.isAdded)
    }
}
