/*
 * The secondary constructor stores the account and group in the fragment's arguments, and
 * onCreateDialog reads them back when it builds a list dialog. The chosen row's index decides
 * which screen the host activity starts for a result, each with its own request code. Cancel
 * closes the dialog without starting anything.
 */
package dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalneren.callsautoresponder.screen.AddContactActivity
import com.zalneren.callsautoresponder.screen.ContactsPickerActivity
import com.zalneren.keywordmarketingautoresponder.R

/**
 * How to add contacts to a group (GroupContactsActivity): a new contact (request 1), contacts picked from the
 * phone's contacts (request 2) or a CSV file (request 3); the activity gets the result.
 */
class AddContactTypeDialog() : DialogFragment() {

    /**
     * Values kept in arguments survive when the fragment is recreated through its no-argument
     * constructor, which would lose plain fields.
     */
    constructor(activity: Activity, accountName: String?, accountType: String?, groupId: Long) : this() {
        arguments = Bundle().apply {
            putString("accountName", accountName)
            putString("accountType", accountType)
            putLong("groupId", groupId)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.btn_add_contacts)
            .setItems(R.array.add_contact_types) { _, which ->
                val activity = requireActivity()
                // which is the row's index in R.array.add_contact_types, so the order of these
                // branches must match the order of that array.
                when (which) {
                    // startActivityForResult is called on the activity, not the fragment, so
                    // request codes 1 to 3 reach the activity's onActivityResult.
                    0 -> activity.startActivityForResult(Intent(activity, AddContactActivity::class.java)
                        .putExtra("groupId", args.getLong("groupId"))
                        .putExtra("accountName", args.getString("accountName"))
                        .putExtra("accountType", args.getString("accountType")), 1)
                    1 -> activity.startActivityForResult(Intent(activity, ContactsPickerActivity::class.java), 2)
                    // The type is the wildcard, and EXTRA_MIME_TYPES narrows the picker to the two
                    // CSV MIME types.
                    2 -> activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT)
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("*/*")
                        .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("text/csv", "text/comma-separated-values")), 3)
                }
            }
            .setNegativeButton(R.string.btn_cancel, null)
            .create()
    }
}
