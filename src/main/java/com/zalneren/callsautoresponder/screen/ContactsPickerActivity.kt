/*
 * Reads the contacts that have a phone number into two parallel lists, lookups and names. Index i
 * is the same contact in both lists and the same ListView row, since the adapter is built from
 * names. Contacts load at once if READ_CONTACTS is granted, otherwise after the permission
 * request. Refusing the permission closes the screen with no result set, as do Cancel and Up. Done
 * walks the checked positions and returns the matching entries of both lists as two string arrays,
 * in list order.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.zalneren.keywordmarketingautoresponder.R
import logging.Logger

/**
 * Lets the user tick phone contacts and returns them to the caller: "contactsIds" holds their lookup keys and
 * "contactDisplayNames" their names, in the same order (BlockList, PersonalizedContactList, EditContactList).
 */
class ContactsPickerActivity : AppCompatActivity() {

    /**
     * Filled only by loadContacts, which clears both lists first so they keep equal length.
     */
    private val lookups = ArrayList<String>()
    private val names = ArrayList<String>()
    private lateinit var listView: ListView

    /**
     * On refusal the screen finishes without setResult, so the caller receives RESULT_CANCELED.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) loadContacts() else finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contacts_picker)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.choose_contacts)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        listView = findViewById(R.id.contacts_picker_list)
        // Multiple choice makes the list keep one checked flag per row for returnPicked.
        listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        findViewById<Button>(R.id.btn_done).setOnClickListener { returnPicked() }
        findViewById<Button>(R.id.btn_cancel).setOnClickListener { finish() }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts()
        } else {
            permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
        }
    }

    /** Contacts with a phone number, by name. */
    private fun loadContacts() {
        lookups.clear()
        names.clear()
        // Selects contacts whose HAS_PHONE_NUMBER is 1, sorted by display name with the locale's
        // collation; a null cursor leaves both lists and the list view empty.
        contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            arrayOf(ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME),
            ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?", arrayOf("1"),
            ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 is the lookup key, 1 the display
                // name.
                lookups.add(cursor.getString(0))
                // A missing name becomes an empty string instead of skipping the row, so names
                // stays aligned with lookups.
                names.add(cursor.getString(1) ?: "")
            }
        }
        Logger.debug(TAG, "loadContacts count=${lookups.size}")
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, names)
    }

    private fun returnPicked() {
        // Rows never touched are absent from the sparse array and read as false. If nothing was
        // loaded or ticked, both extras are empty arrays and the result is still RESULT_OK.
        val checked = listView.checkedItemPositions
        val pickedLookups = ArrayList<String>()
        val pickedNames = ArrayList<String>()
        for (i in lookups.indices) {
            if (checked.get(i)) {
                pickedLookups.add(lookups[i])
                pickedNames.add(names[i])
            }
        }
        val result = Intent()
        result.putExtra("contactsIds", pickedLookups.toTypedArray())
        result.putExtra("contactDisplayNames", pickedNames.toTypedArray())
        setResult(RESULT_OK, result)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val TAG = "ContactsPickerActivity"
    }
}
