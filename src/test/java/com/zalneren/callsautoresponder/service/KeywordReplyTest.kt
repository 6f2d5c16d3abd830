package com.zalneren.callsautoresponder.service

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import app.contacts.ContactsHandler
import app.data.model.ProfilesData
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils
import com.zalneren.callsautoresponder.callreceiver.forgetEngineSingletons
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standins.ContactsProviderStandIn

/** The keyword reply: a messenger's notification with a keyword is answered through its reply action. */
@RunWith(RobolectricTestRunner::class)
class KeywordReplyTest {
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @Before
    fun setUp() = forgetEngineSingletons()

    /** An always-on keyword profile (sender type 3) answering SMS apps, switched on as the profile screen does. */
    private fun keywordProfile(keywords: String, reply: String): Int {
        val profileId = runBlocking(Dispatchers.IO) {
            val messageId = app.messageRepository.insertMessage(1, -1, reply).toInt()
            val statusId = app.statusesRepository.addStatus("Prices", 3, messageId)
            app.statusesRepository.updateStatus(statusId, "Prices", messageId, keywords, false, true,
                false, false, false, false, false, false, false, false, false, false, false, false, false, false, false)
            val profile = ProfilesData()
            profile.statusId = statusId
            profile.statusType = 3
            profile.senderType = 3
            app.profilesRepository.saveAndActivateProfile(profile)
            app.profilesRepository.getProfiles(3).single().rowId!!.also {
                // on the status handler's worker thread, as StatusHandler runs it
                StatusHandlerUtils(app).handleIntent(
                    Intent("com.zalneren.callsautoresponder.ACTION_ON").putExtra("profile_id", it))
            }
        }
        return profileId
    }

    private fun post(service: NotificationReceiver, text: String, replyAction: String, from: String = "+1 650-555-0100") {
        val reply = PendingIntent.getBroadcast(app, 0, Intent(replyAction), PendingIntent.FLAG_MUTABLE)
        val action = NotificationCompat.Action.Builder(0, "Reply", reply)
            .addRemoteInput(RemoteInput.Builder("reply_text").build()).build()
        val notification: Notification = NotificationCompat.Builder(app, "chats")
            .setSmallIcon(android.R.drawable.sym_def_app_icon)
            .setContentTitle(from).setContentText(text).addAction(action).build()
        service.onNotificationPosted(StatusBarNotification("com.google.android.apps.messaging", null, 7, null,
            0, 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis()))
    }

    /** What reaches the messenger's reply PendingIntent [action] within [millis]. */
    private fun sentReply(action: String, millis: Int = 5000): Intent? {
        var received: Intent? = null
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received = intent
            }
        }
        app.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_EXPORTED)
        within(millis) { received != null }
        return received
    }

    private fun within(millis: Int = 5000, done: () -> Boolean): Boolean {
        repeat(millis / 25) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(25)
        }
        return false
    }

    @Test
    fun keywordMessageIsAnsweredWithTheProfilesReply() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        keywordProfile("price", "Our prices are on the web site")
        val service = Robolectric.buildService(NotificationReceiver::class.java).create().get()

        post(service, "PRICE", "test.REPLY")

        val sent = sentReply("test.REPLY")
        assertNotNull("no reply was sent", sent)
        assertEquals("Our prices are on the web site",
            RemoteInput.getResultsFromIntent(sent!!)!!.getCharSequence("reply_text").toString())
        // the app's own notification lists the message and its reply
        val notifications = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
        assertTrue(within {
            notifications.allNotifications.any {
                it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() == "PRICE > Our prices are on the web site"
            }
        })

        // the same message again at once is a duplicate notification and gets no second reply
        post(service, "PRICE", "test.SECOND")
        assertEquals(null, sentReply("test.SECOND", millis = 1000))
    }

    @Test
    fun personalTagsAreFilledFromTheSendersContact() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_CONTACTS)
        ContactsProviderStandIn.register()
        ContactsHandler.getInstance(app).createContactInGroup("Alice", "Smith", "+16505550100", 1, "me", "local")
        keywordProfile("code,pin", "Hi {first_name}, your code is ready")
        val service = Robolectric.buildService(NotificationReceiver::class.java).create().get()

        post(service, "code", "test.ALICE")
        assertEquals("Hi Alice, your code is ready",
            RemoteInput.getResultsFromIntent(sentReply("test.ALICE")!!)!!.getCharSequence("reply_text").toString())

        post(service, "pin", "test.UNKNOWN", from = "+1 650-555-0199")
        assertEquals("Hi , your code is ready",
            RemoteInput.getResultsFromIntent(sentReply("test.UNKNOWN")!!)!!.getCharSequence("reply_text").toString())
    }
}
