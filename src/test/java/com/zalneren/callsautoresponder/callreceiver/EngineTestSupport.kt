package com.zalneren.callsautoresponder.callreceiver

import app.contacts.ContactsHandler
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import app.data.model.ProfilesData
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.data.SettingsHandler
import com.zalneren.callsautoresponder.db.forgetDatabase
import com.zalneren.callsautoresponder.service.NotificationReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Each Robolectric test has a new Application; the process-wide singletons that keep the previous
 * one (the database, the notification handler, the settings, the contacts lookups) are dropped before a
 * test of the engine.
 */
fun forgetEngineSingletons() {
    forgetDatabase()
    NotificationHandler::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    ContactsHandler::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    SettingsHandler::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

/** An always-on keyword profile (sender type 3) answering SMS apps, switched on as the profile screen does. */
fun keywordProfile(app: CallsAutoresponderApplication, keywords: String, reply: String): Int = runBlocking(Dispatchers.IO) {
    val messageId = app.messageRepository.insertMessage(1, -1, reply).toInt()
    val statusId = app.statusesRepository.addStatus("Prices", 3, messageId)
    app.statusesRepository.updateStatus(statusId, "Prices", messageId, keywords, false, true,
        false, false, false, false, false, false, false, false, false, false, false, false, false, false, false)
    val profile = ProfilesData()
    profile.statusId = statusId
    profile.statusType = 3
    profile.senderType = 3
    app.profilesRepository.saveAndActivateProfile(profile)
    app.profilesRepository.getProfiles(3).single { it.statusId == statusId }.rowId!!.also {
        // on the status handler's worker thread, as StatusHandler runs it
        StatusHandlerUtils(app).handleIntent(
            Intent("com.zalneren.callsautoresponder.ACTION_ON").putExtra("profile_id", it))
    }
}

/** A message [text] from [from] in an SMS app's notification whose reply action broadcasts [replyAction]. */
fun postMessage(app: CallsAutoresponderApplication, service: NotificationReceiver, text: String, replyAction: String,
                from: String = "+1 650-555-0100") {
    val reply = PendingIntent.getBroadcast(app, 0, Intent(replyAction), PendingIntent.FLAG_MUTABLE)
    val action = NotificationCompat.Action.Builder(0, "Reply", reply)
        .addRemoteInput(RemoteInput.Builder("reply_text").build()).build()
    val notification: Notification = NotificationCompat.Builder(app, "chats")
        .setSmallIcon(android.R.drawable.sym_def_app_icon)
        .setContentTitle(from).setContentText(text).addAction(action).build()
    service.onNotificationPosted(StatusBarNotification("com.google.android.apps.messaging", null, 7, null,
        0, 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis()))
}

/** Runs the main looper until [done] holds (background work posts back to it), for at most [millis]; whether it holds. */
fun idleUntil(millis: Long = 10_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return done()
}

/** [idleUntil], failing the test when [done] does not come to hold within 10 s. */
fun waitFor(done: () -> Boolean) = assertTrue("timed out", idleUntil(done = done))
