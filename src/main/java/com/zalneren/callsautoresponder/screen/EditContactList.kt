/*
 * Shows and edits the contacts stored for one status and list type, both read from intent extras
 * ("status_id" defaults to 0, "list_type" to 1). loadContacts reloads from the repository and
 * refills both contacts and the adapter, so a row's position indexes contacts. Picked contacts
 * come back from ContactsPickerActivity as two parallel arrays; addContacts stores the new ones
 * and reloads. A long press asks for confirmation before its repository call and reload. All
 * repository work runs in lifecycleScope coroutines.
 */
package com.zalneren.callsautoresponder.screen

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.binding.ContactListBinding
import app.data.model.ContactListsData
import app.data.model.ContactListsDetails
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.keywordmarketingautoresponder.R
import kotlinx.coroutines.launch
import logging.Logger

/**
 * The contacts of one list of a status ("list_type" 1: emergency contacts, 3: senders the keyword replies go
 * to): add contacts from the picker, remove one with a long press.
 */
class EditContactList : AppCompatActivity() {

    private lateinit var binding: ContactListBinding
    private var statusId = 0
    private var listType = 0
    /**
     * Kept in the same order as the adapter's names and replaced as a whole on each load.
     */
    private val contacts = ArrayList<ContactListsDetails>()
    private lateinit var adapter: ArrayAdapter<String>

    /**
     * Looked up from the application on each access.
     */
    private val repository
        get() = (application as CallsAutoresponderApplication).getContactListsRepository()

    /**
     * A canceled pick changes nothing.
     */
    private val pickContactsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            addContacts(it.data?.getStringArrayExtra("contactsIds"), it.data?.getStringArrayExtra("contactDisplayNames"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusId = intent.getIntExtra("status_id", 0)
        listType = intent.getIntExtra("list_type", 1)
        binding = ContactListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        // Any list type other than 1 gets the sender title.
        supportActionBar?.setTitle(if (listType == 1) R.string.emergency_list_title else R.string.sender_list_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.addGroup.visibility = View.GONE
        binding.searchLayout.visibility = View.GONE
        binding.addsButton.setText(R.string.btn_add_contacts)
        binding.addsButton.setOnClickListener {
            pickContactsLauncher.launch(Intent(this, ContactsPickerActivity::class.java))
        }
        binding.cancelButton.setOnClickListener { finish() }
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList())
        binding.contactList.adapter = adapter
        binding.contactList.setOnItemLongClickListener { _, _, position, _ ->
            confirmRemove(contacts[position])
            // Returning true consumes the long press, so it does not also count as a click.
            true
        }
        loadContacts()
    }

    private fun loadContacts() {
        lifecycleScope.launch {
            // lifecycleScope runs on the main thread, so both collections are cleared and refilled
            // together after the query and stay the same length.
            val loaded = repository.getContacts(statusId, listType)
            contacts.clear()
            contacts.addAll(loaded)
            adapter.clear()
            adapter.addAll(loaded.map { it.contactListData.displayName })
            Logger.debug(TAG, "loadContacts statusId=$statusId listType=$listType count=${loaded.size}")
        }
    }

    /** Stores the picked contacts that the list does not hold yet. */
    private fun addContacts(lookups: Array<String>?, names: Array<String>?) {
        // A null or empty pick stores nothing and skips the reload.
        if (lookups.isNullOrEmpty()) return
        lifecycleScope.launch {
            // Contacts are checked and stored one at a time in the coroutine; a lookup key already
            // held for this status and list type is skipped.
            lookups.forEachIndexed { i, lookup ->
                if (!repository.isContactExist(lookup, statusId, listType)) {
                    // Names are matched by index, so a shorter or missing names array gives an
                    // empty name.
                    val name = names?.getOrNull(i) ?: ""
                    repository.insertContact(ContactListsData(null, statusId, listType, lookup, 0, name, -1))
                }
            }
            // One reload after all the inserts.
            loadContacts()
        }
    }

    private fun confirmRemove(item: ContactListsDetails) {
        AlertDialog.Builder(this)
            .setTitle(R.string.warning_title)
            .setMessage(getString(R.string.remove_contact_question, item.contactListData.displayName))
            .setPositiveButton(R.string.btn_ok) { _, _ ->
                val id = item.contactListData.id ?: return@setPositiveButton
                // Reached only when the row has an id; the list is reloaded after the repository
                // call.
                lifecycleScope.launch {
                    repository.insertAll(listOf(id))
                    loadContacts()
                }
            }
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val TAG = "EditContactList"
    }
}
