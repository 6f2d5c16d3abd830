/*
 * Shows the contact groups from ContactsHandler as a single-selection list and returns the
 * highlighted group to the activity that started it. onCreate builds the views and adapter, then
 * loads groups right away or starts the READ_CONTACTS request flow. That flow either shows a
 * rationale dialog first or launches the system request directly; onPermissionResult then loads
 * the groups or shows a warning that closes the screen. The add button calls pickGroupAndClose,
 * which sets the result and finishes. The reloadOnResume flag makes onResume reload the groups on
 * every resume except the one right after onCreate.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest.permission
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import app.binding.ContactListBinding
import app.contacts.ContactsHandler
import logging.Logger
import permissions.PermissionHelper
import app.ui.CallItem
import app.ui.GroupInfo
import app.ui.setPermissionDescription
import com.zalneren.keywordmarketingautoresponder.R

class GroupChooser : ListSelectedActivity() {

    private lateinit var binding: ContactListBinding
    private var ruleStore: ContactsHandler? = null
    /**
     * onCreate sets this to true and onResume clears it, so only the first resume skips a reload.
     */
    private var reloadOnResume = false

    /**
     * ruleStore must already be set by onCreate, or the !! throws. The group list is cast to
     * ArrayList<CallItem>? without a check, so its elements must be CallItem subtypes. onBindItem
     * later treats them as GroupInfo.
     */
    private fun loadGroups(savedInstanceState: Bundle?) {
        @Suppress("UNCHECKED_CAST")
        restoreItems(savedInstanceState, ruleStore!!.getContactsGroupList(false) as ArrayList<CallItem>?)
        adapter!!.notifyDataSetChanged()
    }

    /**
     * initViewHolder fills these views and onBindItem reads them.
     */
    inner class ItemViewHolder : ViewHolder() {
        var titleLayout: View? = null
        var accountLabel: TextView? = null
        var accountName: TextView? = null
    }

    /**
     * The dialog is built with lazy on the first rationale and reused on later calls.
     */
    private val permissionDialog: AlertDialog by lazy { createPermissionDialog (this) }

    private fun askContactPermissions() {
        // When a rationale is due, the dialog's accept button launches the same request that the
        // else branch launches directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                permission.READ_CONTACTS)) {
            permissionDialog.show()
        } else {
            permissionLauncher.launch(permission.READ_CONTACTS)
        }
    }

    private fun onAddGroupClicked(view: View) {
        Logger.d("GroupChooser", "Click On Add Group button. selectedItemId=" + selectedId)
        pickGroupAndClose()
    }

    /**
     * On a grant, loadGroups gets null, so restoreItems works from the fresh group list only. On a
     * denial, the warning's button ends the activity.
     */
    private fun onPermissionResult(granted: Boolean) {
        if (granted) {
            loadGroups(null)
        } else {
            showMissingPermissionWarning(this,
                R.string.missing_read_contacts_permissions_desc)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = resources.getString(R.string.contact_group_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The toolbar may have no navigation icon, so the tint is applied only when one exists.
        val navigationIcon = binding.toolbar.navigationIcon
        if (navigationIcon != null) {
            navigationIcon.setTint(resources.getColor(R.color.white))
        }
    }

    private fun pickGroupAndClose() {
        Logger.d("GroupChooser", "pickGroupAndClose")
        // The cast needs the adapter's items to be GroupInfo, or it throws ClassCastException.
        val groupInfo = adapter!!.findItemById(selectedId) as GroupInfo?
        if (groupInfo != null) {
            // The activity's own launching intent is reused as the result, so any extras the
            // caller put on it are returned along with GroupId and GroupName.
            val intent = intent
            intent.putExtra("GroupId", selectedId)
            intent.putExtra("GroupName", groupInfo.name)
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    private fun reloadGroups() {
        loadGroups(null)
    }

    /**
     * This is registered in a property initializer, which runs before the activity starts, as
     * registerForActivityResult requires.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> onPermissionResult(granted) }

    private fun showMissingPermissionWarning(context: Context, messageId: Int) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.warning_title)
        builder.setMessage(messageId)
        builder.setPositiveButton(R.string.btn_understand) { dialogInterface, i -> closeOnWarningDismissed(this, dialogInterface, i) }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Selection is shown by highlighting the row, with no checkboxes.
     */
    override fun isHighlightSelected(): Boolean = true
    override fun showCheckBoxes(): Boolean = false

    override fun onItemChecked(position: Int, isChecked: Boolean) {
        var item: CallItem?
        try {
            item = adapter!!.getItem(position) as CallItem?
        } catch (e: Exception) {
            Logger.d("GroupChooser", "checkDeleteItem exception : " + e.message)
            item = null
        }
        if (item == null) {
            Logger.d("GroupChooser", "checkDeleteItem null item")
        } else {
            Logger.d("GroupChooser", "checkDeleteItem isChecked=$isChecked position=$position item=$item")
            if (isChecked) {
                // The contains check keeps each id in selectedIds at most once. Unchecking removes
                // the id whether or not it was present.
                if (!selectedIds!!.contains(item.id)) {
                    selectedIds!!.add(item.id)
                }
            } else {
                selectedIds!!.remove(item.id)
            }
        }
    }

    override fun onItemClicked(item: CallItem?) {
    }

    override fun onCursorLoaded() {
    }

    override fun createViewHolder(): ViewHolder {
        return ItemViewHolder()
    }

    override fun initViewHolder(inflater: LayoutInflater?, itemView: View?, group: ViewGroup?): ViewHolder {
        // This expects the base class to return the holder from createViewHolder, so the cast to
        // ItemViewHolder holds.
        val vh = super.initViewHolder(inflater, itemView, group) as ItemViewHolder?
        vh!!.titleLayout = itemView!!.findViewById(R.id.title_layout)
        vh.accountLabel = itemView.findViewById<View>(R.id.account_label) as TextView
        vh.accountName = itemView.findViewById<View>(R.id.account_name) as TextView
        vh.bindViews(itemView)
        return vh
    }

    override fun onBindItem(holder: ViewHolder?, data: CallItem?) {
        Logger.d("GroupChooser", "showCustomData data=$data")
        val vh = holder as ItemViewHolder?
        if ((data as GroupInfo).isShowHeader) {
            val groupInfo = data as GroupInfo
            vh!!.accountLabel!!.text = groupInfo.accountLabel
            vh.accountName!!.text = groupInfo.accountName
            vh.titleLayout!!.visibility = View.VISIBLE
        } else {
            vh!!.titleLayout!!.visibility = View.GONE
        }
    }

    override fun getItemLayout(): Int = R.layout.group_item

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.d("GroupChooser", "onCreate")
        binding = ContactListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        reloadOnResume = true
        ruleStore = ContactsHandler.getInstance(this)
        setupToolbar()
        binding.addsButton.setText(R.string.btn_add)
        binding.addGroup.visibility = View.GONE
        adapter = ItemAdapter(
            this,
            R.layout.group_item)
        binding.contactList.adapter = adapter
        binding.contactList.isEnabled = true
        binding.contactList.onItemClickListener = ItemClickListener()
        binding.contactList.itemsCanFocus = false
        // Loads right away only if the contacts permission is already granted
        if (PermissionHelper.checkContactsPermission(this, ::askContactPermissions)) {
            loadGroups(savedInstanceState)
        }
        binding.addsButton.setOnClickListener { view -> onAddGroupClicked(view) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow finishes without calling setResult, so the caller receives RESULT_CANCELED.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // For example: onCreate sets the flag to true, the first onResume skips the reload and
        // clears the flag. Returning later from another screen finds false and reloads.
        if (!reloadOnResume) {
            reloadGroups()
        }
        reloadOnResume = false
    }

    companion object {
        /**
         * The accept button dismisses the dialog and then requests the permission. The cancel
         * button shows the missing-permission warning and then dismisses the dialog.
         */
        private fun createPermissionDialog(chooser: GroupChooser): AlertDialog {
            val builder = AlertDialog.Builder(chooser)
            builder.setTitle(R.string.permission_required)
            builder.setPermissionDescription(
                chooser.layoutInflater, chooser.resources,
                R.string.need_read_contacts_permissions_title1,
                R.string.need_read_contacts_permissions_desc1)
            builder.setPositiveButton(R.string.btn_accept) { dialog, which ->
                onPermissionAccepted(chooser, dialog, which)}
            builder.setNegativeButton(R.string.btn_cancel) { dialog, which ->
                onPermissionDeclined(chooser, dialog, which)}
            return builder.create()
        }

        private fun onPermissionAccepted(chooser: GroupChooser, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            chooser.permissionLauncher.launch(permission.READ_CONTACTS)
        }
        /**
         * Dismissing the warning also finishes the chooser, so a denied permission always ends
         * this screen without a result being set.
         */
        private fun closeOnWarningDismissed(chooser:GroupChooser,
                                            dialogInterface: DialogInterface, i: Int) {
            dialogInterface.dismiss()
            chooser.finish()
        }

        private fun onPermissionDeclined(chooser: GroupChooser, dialog: DialogInterface, which: Int) {
            chooser.showMissingPermissionWarning(chooser,
                R.string.missing_read_contacts_permissions_desc)
            dialog.dismiss()
        }
    }
}
