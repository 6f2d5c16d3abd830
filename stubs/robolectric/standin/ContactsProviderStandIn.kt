package standin

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract
import org.robolectric.Robolectric

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric lacks: contacts,
 * raw contacts, their data rows (names, phones, group memberships), groups and the phone lookup, kept in an
 * in-memory SQLite database. Only the URIs and columns the app uses; a new raw contact gets a contact of its own,
 * whose display name and phone flag follow its name and phone rows. [register] puts it under the host's resolver.
 */
class ContactsProviderStandIn : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, has_phone_number INTEGER DEFAULT 0)")
        db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)")
        db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0)")
        db.execSQL("CREATE TABLE groups(_id INTEGER PRIMARY KEY, title TEXT, account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)")
        // in_visible_group is fixed at 1 for every row, whereas the device provider works it out
        // from the contact's group visibility.
        db.execSQL("CREATE VIEW data_view AS SELECT data._id AS _id, raw_contact_id, mimetype, data1, data2, data3, data15," +
            " is_primary, is_super_primary, contact_id, lookup, display_name, has_phone_number, account_name, account_type," +
            " 1 AS in_visible_group" +
            " FROM data JOIN raw_contacts ON raw_contacts._id = raw_contact_id JOIN contacts ON contacts._id = contact_id")
        db.execSQL("CREATE VIEW groups_summary AS SELECT groups.*, (SELECT COUNT(DISTINCT contact_id) FROM data_view" +
            " WHERE mimetype = '$MEMBERSHIP' AND data1 = groups._id) AS summ_count FROM groups")
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor? {
        val segments = uri.pathSegments
        val (table, where, args) = when {
            segments[0] == "phone_lookup" -> Triple("contacts", "_id IN (${contactsWithPhone(segments[1])})", null)
            segments[0] == "contacts" && segments.getOrNull(1) == "lookup" -> Triple("contacts", "lookup = ?", arrayOf(segments[2]))
            segments[0] == "contacts" && segments.size > 1 -> Triple("contacts", "_id = ?", arrayOf(segments[1]))
            segments[0] == "data" && segments.getOrNull(1) == "phones" ->
                Triple("data_view", "mimetype = '${ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}'", null)
            else -> Triple(table(uri), null, null)
        }
        // Sort orders lose COLLATE LOCALIZED, so rows sort by plain SQLite collation instead of
        // the device provider's locale-aware order.
        return db.query(table, projection, and(where, selection), (args ?: emptyArray()) + (selectionArgs ?: emptyArray()),
            null, null, sortOrder?.replace("COLLATE LOCALIZED", ""))
    }

    /** Ids of the contacts one of whose phones has the number's digits (the shorter one ending the longer). */
    private fun contactsWithPhone(number: String): String {
        val digits = number.filter { it.isDigit() }
        val ids = ArrayList<Long>()
        db.rawQuery("SELECT contact_id, data1 FROM data_view WHERE mimetype = ?",
            arrayOf(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)).use {
            while (it.moveToNext()) {
                val phone = (it.getString(1) ?: "").filter { c -> c.isDigit() }
                if (digits.isNotEmpty() && phone.isNotEmpty() && (phone.endsWith(digits) || digits.endsWith(phone))) {
                    ids.add(it.getLong(0))
                }
            }
        }
        return ids.joinToString(",")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        val table = table(uri)
        if (table == "raw_contacts" && !row.containsKey("contact_id")) {
            val contactId = db.insert("contacts", "display_name", ContentValues())
            db.execSQL("UPDATE contacts SET lookup = ? WHERE _id = ?", arrayOf<Any>("lookup-$contactId", contactId))
            row.put("contact_id", contactId)
        }
        val id = db.insert(if (table == "data_view") "data" else table, null, row)
        when (row.getAsString("mimetype")) {
            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE -> db.execSQL(
                "UPDATE contacts SET display_name = ? WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                arrayOf<Any?>(row.getAsString("data1"), row.getAsLong("raw_contact_id")))
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> db.execSQL(
                "UPDATE contacts SET has_phone_number = 1 WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                arrayOf<Any?>(row.getAsLong("raw_contact_id")))
        }
        return ContentUris.withAppendedId(uri, id)
    }

    /**
     * Delete and update leave display_name and has_phone_number as they were, and deleting under
     * contacts removes only contacts rows; the device provider recomputes the contact and takes
     * its raw contacts and data with it.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = when (val table = table(uri)) {
        "data_view" -> db.delete("data", "_id IN (SELECT _id FROM data_view WHERE ${selection ?: "1"})", selectionArgs)
        else -> db.delete(table, selection, selectionArgs)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        db.update(table(uri).replace("data_view", "data"), values, selection, selectionArgs)

    /**
     * The device provider returns a MIME type for each of its URIs; this stub answers null for all
     * of them.
     */
    override fun getType(uri: Uri): String? = null

    private fun table(uri: Uri): String = when (uri.pathSegments[0]) {
        "data" -> "data_view"
        "groups_summary" -> "groups_summary"
        "groups" -> "groups"
        "raw_contacts" -> "raw_contacts"
        else -> "contacts"
    }

    private fun and(a: String?, b: String?): String? =
        if (a == null) b else if (b.isNullOrEmpty()) a else "($a) AND ($b)"

    companion object {
        private const val MEMBERSHIP = ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE

        /** A new, empty provider under the host's content resolver. */
        @JvmStatic
        fun register(): ContactsProviderStandIn = Robolectric.buildContentProvider(ContactsProviderStandIn::class.java)
            .create(ProviderInfo().apply { authority = ContactsContract.AUTHORITY }).get()
    }
}
