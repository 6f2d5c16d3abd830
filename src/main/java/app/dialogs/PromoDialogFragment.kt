/*
 * Shows a promotional dialog built from a custom layout, with an optional scrollable description
 * and buttons that either close it or open the BackupStore screen. newInstance stores the
 * description under a single key. onCreateDialog reads it back, binds the buttons and wraps the
 * view in an AlertDialog with a transparent window.
 */
package app.dialogs

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import logging.Logger
import com.zalneren.callsautoresponder.screen.BackupStore
import com.zalneren.keywordmarketingautoresponder.R

class PromoDialogFragment : DialogFragment() {

    /**
     * Copy of the argument, written only in onCreateDialog.
     */
    private var description: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val args = arguments
        val descriptionText = args?.getString(DESCRIPTION)
        description = descriptionText

        Logger.debug("PromoDialog", "onCreateDialog descriptionText $descriptionText")

        val view = layoutInflater.inflate(R.layout.new_in_version_dialog, null)

        bindButtons(view)

        // A null description leaves the layout's own text in place.
        descriptionText?.let {

            view.findViewById<TextView>(R.id.description)?.apply {
                // Lets a long description scroll inside the TextView rather than being cut off.
                movementMethod = ScrollingMovementMethod()
            }

            view.findViewById<TextView>(R.id.description)?.apply {
                text = it
            }
        }

        val builder = AlertDialog.Builder(requireContext())
        builder.setView(view)

        val dialog = builder.create()
        dialog.window?.apply {
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        return dialog
    }

    /**
     * Every lookup is null-safe, so an id missing from the layout just leaves that control without
     * a handler.
     */
    private fun bindButtons(view: View) {

        view.findViewById<ImageView>(R.id.closeDialog)?.apply {
            setOnClickListener {
                dismiss()
            }
        }

        view.findViewById<Button>(R.id.skip_btn)?.apply {
            setOnClickListener {
                dismiss()
            }
        }

        view.findViewById<Button>(R.id.backup_btn)?.apply {
            setOnClickListener {
                // Opens the backup screen first, then dismisses the dialog.
                val intent = Intent(requireContext(), BackupStore::class.java)
                startActivity(intent)
                dismiss()
            }
        }
    }

    companion object {

        private const val DESCRIPTION = "description"

        fun newInstance(description: String?) =
            PromoDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(DESCRIPTION, description)
                }
            }
    }
}
