/*
 * Builds the trial reminder from an inflated layout. newInstance packs the over flag and the days
 * left into arguments, and onCreateDialog reads them back. It then picks either the expired texts
 * or a pluralized days-left title, and wires the close and buy buttons to the AlertDialog it
 * creates. The dialog has to exist before the listeners are set, because both listeners dismiss
 * that instance.
 */
package dialogs

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.binding.ReminderDialogBinding
import com.zalneren.callsautoresponder.screen.BuyKeywords
import com.zalneren.keywordmarketingautoresponder.R
import logging.Logger

/**
 * The trial reminder MainActivity shows once a day while the trial runs ([day] days left), or once when it
 * is over; its button opens [BuyKeywords].
 */
class TrialDialog : DialogFragment() {

    companion object {
        fun newInstance(isOver: Boolean, day: Int = 0): TrialDialog {
            val fragment = TrialDialog()
            val bundle = Bundle()
            bundle.putBoolean("is_over", isOver)
            bundle.putInt("day", day)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val isOver = arguments?.getBoolean("is_over") ?: false
        // Missing arguments read as not over, with 0 days left.
        val day = arguments?.getInt("day") ?: 0
        Logger.d("TrialDialog", "onCreateDialog isOver:$isOver day:$day")
        val binding = ReminderDialogBinding.inflate(layoutInflater)

        if (isOver) {
            binding.reminderTitle.text = getString(R.string.trial_over_title)
            binding.reminderTitleDesc.text = getString(R.string.trial_over_desc)
        } else {
            // day serves both as the plural selector and as the format argument, e.g. 3 picks the
            // plural form for three and fills in 3.
            binding.reminderTitle.text = resources.getQuantityString(R.plurals.trial_days_left, day, day)
            binding.reminderTitleDesc.text = getString(R.string.trial_reminder_desc)
        }

        val alertDialog = AlertDialog.Builder(requireContext()).setView(binding.root).create()
        binding.closeDialog.setOnClickListener { alertDialog.dismiss() }
        // Starts the purchase screen first and then dismisses, so the fragment is still attached
        // when requireContext runs.
        binding.claimButton.setOnClickListener {
            startActivity(Intent(requireContext(), BuyKeywords::class.java))
            alertDialog.dismiss()
        }
        // The layout draws its own background and border.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return alertDialog
    }
}
