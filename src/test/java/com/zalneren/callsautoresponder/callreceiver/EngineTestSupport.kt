package com.zalneren.callsautoresponder.callreceiver

import app.contacts.ContactsHandler
import com.zalneren.callsautoresponder.db.forgetDatabase

/**
 * Each Robolectric test has a new Application; the process-wide singletons that keep the previous
 * one (the database, the notification handler, the contacts lookups) are dropped before a test of the engine.
 */
fun forgetEngineSingletons() {
    forgetDatabase()
    NotificationHandler::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    ContactsHandler::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}
