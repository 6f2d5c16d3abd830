/*
 * Builds a progress dialog in code. newInstance stores the style and an optional title resource in
 * the arguments, and onCreateDialog reads them back to build a spinner or a 0..100 bar inside a
 * padded layout. setProgress works before and after the dialog exists: it keeps the value in a
 * field that a newly built bar starts from, and posts it to the live bar. onDestroyView drops the
 * bar, so later calls update only the field.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Non-cancelable progress dialog of the screens' long jobs: type 0 a spinner, type 1 a horizontal bar that
 * [setProgress] moves (0..100); an optional message resource.
 */
class ProgressDialogFragment : DialogFragment() {

    private var progressBar: ProgressBar? = null
    private var progress = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val type = arguments?.getInt(ARG_TYPE) ?: 0
        // With no arguments this is -1, and a missing key reads as 0; since only positive ids
        // become the title, both cases leave the dialog untitled.
        val msgRes = arguments?.getInt(ARG_MESSAGE) ?: -1
        val bar = if (type == 1) {
            ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal).apply {
                max = 100
                progress = this@ProgressDialogFragment.progress
            }
        } else {
            ProgressBar(requireContext())
        }
        progressBar = bar
        val layout = LinearLayout(requireContext())
        // Converts 24dp to pixels, e.g. 72 px at density 3.0.
        val padding = (24 * resources.displayMetrics.density).toInt()
        layout.setPadding(padding, padding, padding, padding)
        layout.addView(bar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT))
        isCancelable = false
        val builder = AlertDialog.Builder(requireActivity()).setView(layout)
        if (msgRes > 0) {
            builder.setTitle(msgRes)
        }
        return builder.create()
    }

    fun setProgress(percent: Int) {
        progress = percent
        // Posting moves the update onto the bar's UI thread, so callers may report from a worker.
        // The field is read again inside the lambda because onDestroyView may clear it before the
        // post runs.
        progressBar?.post { progressBar?.progress = percent }
    }

    override fun onDestroyView() {
        progressBar = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_TYPE = "type"
        private const val ARG_MESSAGE = "message_res"

        @JvmStatic
        fun newInstance(type: Int, msgRes: Int): ProgressDialogFragment {
            val fragment = ProgressDialogFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_TYPE, type)
                putInt(ARG_MESSAGE, msgRes)
            }
            return fragment
        }
    }
}
