/*
 * Builds an alert dialog from fragment arguments that the companion factories write under fixed
 * string keys, and onCreateDialog turns each key into an AlertDialog.Builder call. Each button
 * click passes the caller's dialog id to the listener given through setListener, then dismisses
 * the dialog. The "don't show again" checkbox saves its state straight to SettingsHandler. The
 * separate text checkbox only updates the checked field that the positive and neutral callbacks
 * receive. The listener is held only in a field and is cleared in onDestroy.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.listeners.DialogClickListener
import com.zalneren.callsautoresponder.data.SettingsHandler
import com.zalneren.keywordmarketingautoresponder.R
import logging.Logger

class AlertDialogFragment : DialogFragment() {

    /**
     * Set only by the checkbox built from checkbox_text_id, so the callbacks always receive false
     * when that checkbox is not shown.
     */
    private var checked = false
    /**
     * Caller-chosen id passed back in every callback, so one listener can tell several dialogs
     * apart.
     */
    private var dialogId = 0
    private var listener: DialogClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val args = arguments

        dialogId = args?.getInt("id") ?: 0

        // Bundle.getInt returns 0 for a missing key, so these -1 fallbacks apply only when
        // arguments itself is null. In both cases an absent id fails the greater-than-zero checks
        // below, and that part of the dialog is skipped.
        val titleId = args?.getInt("title_id") ?: -1
        val messageId = args?.getInt("message_id") ?: -1
        val messageText = args?.getString("message") ?: ""
        val positiveButtonId = args?.getInt("positive_btn_id") ?: -1
        val negativeButtonId = args?.getInt("negative_btn_id") ?: -1
        val neutraleButtonId = args?.getInt("neutrale_btn_id") ?: -1
        val checkboxTextId = args?.getInt("checkbox_text_id") ?: -1
        val dontShowAgain = args?.getBoolean("dont_show_again") ?: false
        val scrollText = args?.getBoolean("scroll_text") ?: false
        val dontShowMessageAgainSettings = args?.getString("dont_show_again_settings") ?: ""


        val builder = AlertDialog.Builder(requireActivity())
        if (titleId > 0) {
            builder.setTitle(titleId)
        }

        // Scrolling mode puts the message and the "don't show again" checkbox into one inflated
        // layout instead of calling setMessage.
        if (scrollText) {
            val view = layoutInflater.inflate(com.zalneren.keywordmarketingautoresponder.R.layout.scrollable_with_checkbox_text_layout, null)

            val textView = view.findViewById<TextView>(com.zalneren.keywordmarketingautoresponder.R.id.text_message)
            if (messageId > 0) {
                textView.setText(messageId)
            }

            // When both a message resource and a message string are present, the string is applied
            // second and replaces the resource text. The non-scrolling branch below does the same.
            if (messageText.isNotEmpty()) {
                textView.text = messageText
            }

            setupCheckbox(dontShowMessageAgainSettings, view)

            builder.setView(view)
        } else {
            if (messageId > 0) {
                builder.setMessage(messageId)
            }

            if (messageText.isNotEmpty()) {
                builder.setMessage(messageText)
            }
        }

        if (positiveButtonId > 0) {
            builder.setPositiveButton(positiveButtonId) { _, _ ->
                Logger.log("AlertDialogFragment", "click on positive button")
                // checked holds the text checkbox's state at the moment of the click.
                listener?.doPositiveClick(dialogId, checked)

                dismiss()
            }
        }

        if (negativeButtonId > 0) {
            builder.setNegativeButton(negativeButtonId) { _, _ ->
                Logger.log("AlertDialogFragment", "click on negative button")
                listener?.doNegativeClick(dialogId)

                dismiss()
            }
        }

        if (neutraleButtonId > 0) {
            builder.setNeutralButton(neutraleButtonId) { _, _ ->
                Logger.log("AlertDialogFragment", "click on neutrale button")
                listener?.doNeutraleClick(dialogId, checked)

                dismiss()
            }
        }

        // Skipped in scrolling mode because that layout already carries its own checkbox, wired in
        // setupCheckbox.
        if (dontShowAgain && !scrollText) {
            val inflater = layoutInflater
            val checkbox = inflater.inflate(com.zalneren.keywordmarketingautoresponder.R.layout.checkbox, null)

            setupCheckbox(dontShowMessageAgainSettings, checkbox)

            builder.setView(checkbox)
        }

        // The builder keeps only the last view passed to setView. If this checkbox is requested,
        // it therefore replaces the "don't show again" checkbox or the scrolling layout.
        if (checkboxTextId > 0) {
            val inflater = layoutInflater
            val checkbox = inflater.inflate(com.zalneren.keywordmarketingautoresponder.R.layout.checkbox, null)
            val checkBox = checkbox.findViewById<CheckBox>(R.id.checkbox)
            checkBox.setText(checkboxTextId)
            checkBox.setOnCheckedChangeListener { _, isChecked -> checked = isChecked }
            builder.setView(checkbox)
        }

        return builder.create()
    }

    override fun onDestroy() {
        // Drops the caller reference. A recreated fragment has no listener until setListener is
        // called again, and its clicks then reach no callback.
        listener = null
        super.onDestroy()
    }

    // Adds the dialog through its own transaction instead of the default show()
    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }

    /**
     * Returns this so the call can be chained onto a factory result before show.
     */
    fun setListener(listener: DialogClickListener?): AlertDialogFragment {
        this.listener = listener

        return this
    }

    // Stores the "don't show again" state under the given settings key
    private fun setupCheckbox(settingsKey: String, view: View) {
        val checkboxView = view.findViewById<CheckBox>(R.id.checkbox)
        checkboxView.setText(com.zalneren.keywordmarketingautoresponder.R.string.dont_show_again)
        // Saved on every toggle without touching checked, so the click callbacks never see this
        // box's state.
        checkboxView.setOnCheckedChangeListener { _, isChecked ->
            SettingsHandler.getInstance(activity)
                .saveBoolean(settingsKey, isChecked, true)
        }
    }

    companion object Builder {
        /**
         * Positive-button-only shortcut; the neutral button and both checkboxes keep their
         * defaults.
         */
        fun newInstance(id: Int, titleId: Int, messageId: Int, positiveButtonId: Int?): AlertDialogFragment {
            return newInstanceWithResources(id, titleId, messageId, positiveButtonId)
        }

        fun newInstanceWithButtons(
            id: Int,
            titleId: Int,
            messageId: Int,
            positiveButtonId: Int?,
            negativeButtonId: Int?
        ): AlertDialogFragment {
            return newInstanceWithResources(id, titleId, messageId, positiveButtonId, negativeButtonId)
        }

        fun newInstanceWithResources(
            id: Int,
            titleId: Int,
            messageId: Int,
            positiveButtonId: Int? = null,
            negativeButtonId: Int? = null,
            neutraleButtonId: Int? = null,
            checkboxTextId: Int? = null,
            dontShowMessageAgainSetting: String? = null,
            dontShowMessageAgain: Boolean = false,
            scrollText: Boolean = false
        ): AlertDialogFragment {
            val fragment = AlertDialogFragment()

            val args = Bundle()

            args.putInt("id", id)
            args.putInt("title_id", titleId)
            args.putInt("message_id", messageId)
            // Null ids are not written, so onCreateDialog reads 0 for them and leaves that button
            // out. For example, newInstanceWithButtons(1, t, m, ok, null) shows only the positive
            // button.
            positiveButtonId?.let { args.putInt("positive_btn_id", it) }
            negativeButtonId?.let { args.putInt("negative_btn_id", it) }
            neutraleButtonId?.let { args.putInt("neutrale_btn_id", it) }
            checkboxTextId?.let { args.putInt("checkbox_text_id", it) }

            dontShowMessageAgainSetting?.let { args.putString("dont_show_again_settings", it) }

            // When scrollText is false, this flag decides whether the "don't show again" checkbox
            // is added. The scrolling layout always contains that checkbox.
            args.putBoolean("dont_show_again", dontShowMessageAgain)
            args.putBoolean("scroll_text", scrollText)

            fragment.arguments = args
            return fragment
        }

        fun newInstanceWithMessage(
            id: Int,
            titleId: Int,
            message: String,
            positiveButtonId: Int?,
            negativeButtonId: Int?
        ): AlertDialogFragment {
            return newInstanceWithMessageResources(id, titleId, message, positiveButtonId, negativeButtonId)
        }

        /**
         * Same as newInstanceWithResources, except that it stores a literal message instead of
         * message_id. message_id then reads as 0, so only the string can appear.
         */
        fun newInstanceWithMessageResources(
            id: Int,
            titleId: Int,
            message: String,
            positiveButtonId: Int? = null,
            negativeButtonId: Int? = null,
            neutraleButtonId: Int? = null,
            checkboxTextId: Int? = null,
            dontShowMessageAgainSetting: String? = null,
            dontShowMessageAgain: Boolean = false,
            scrollText: Boolean = false
        ): AlertDialogFragment {
            val fragment = AlertDialogFragment()

            val args = Bundle()

            args.putInt("id", id)
            args.putInt("title_id", titleId)
            args.putString("message", message)
            positiveButtonId?.let { args.putInt("positive_btn_id", it) }
            negativeButtonId?.let { args.putInt("negative_btn_id", it) }
            neutraleButtonId?.let { args.putInt("neutrale_btn_id", it) }
            checkboxTextId?.let { args.putInt("checkbox_text_id", it) }

            dontShowMessageAgainSetting?.let { args.putString("dont_show_again_settings", it) }

            args.putBoolean("dont_show_again", dontShowMessageAgain)
            args.putBoolean("scroll_text", scrollText)

            fragment.arguments = args
            return fragment
        }
    }
}
