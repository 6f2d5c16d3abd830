/*
 * Checks that NotificationReceiver answers a keyword message by firing that notification's reply
 * PendingIntent with the profile's text. Each test sets up a profile with keywordProfile, builds
 * the service, and posts a message with postMessage naming a broadcast action. sentReply then
 * waits for that action while idling the main looper. The reply is read from the RemoteInput
 * results under "reply_text", and tags are filled from a contact found by the sender's number.
 */
package com.zalneren.callsautoresponder.service

import android.Manifest
import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.core.app.RemoteInput
import app.contacts.ContactsHandler
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.forgetEngineSingletons
import com.zalneren.callsautoresponder.callreceiver.keywordProfile
import com.zalneren.callsautoresponder.callreceiver.postMessage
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
import standin.ContactsProviderStandIn

/** The keyword reply: a messenger's notification with a keyword is answered through its reply action. */
@RunWith(RobolectricTestRunner::class)
class KeywordReplyTest {
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @Before
    fun setUp() = forgetEngineSingletons()

    /** What reaches the messenger's reply PendingIntent [action] within [millis]. */
    private fun sentReply(action: String, millis: Int = 5000): Intent? {
        var received: Intent? = null
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The last broadcast received is kept; null means none arrived.
                received = intent
            }
        }
        // RECEIVER_EXPORTED is passed because recent Android versions require an export flag for
        // receivers registered at runtime.
        app.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_EXPORTED)
        // within's result is not used; the caller tells a timeout from a reply by whether received
        // is still null.
        within(millis) { received != null }
        return received
    }

    private fun within(millis: Int = 5000, done: () -> Boolean): Boolean {
        // There are millis/25 steps of idling, checking, then sleeping 25 ms: 5000 gives 200 tries
        // and 1000 gives 40. It returns true at the first step where done holds.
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
        keywordProfile(app, "price", "Our prices are on the web site")
        val service = Robolectric.buildService(NotificationReceiver::class.java).create().get()

        postMessage(app, service, "PRICE", "test.REPLY")

        val sent = sentReply("test.REPLY")
        assertNotNull("no reply was sent", sent)
        assertEquals("Our prices are on the web site",
            RemoteInput.getResultsFromIntent(sent!!)!!.getCharSequence("reply_text").toString())
        // the app's own notification lists the message and its reply
        val notifications = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
        // within is also used here, because the app's own notification may be posted only after
        // the looper has run.
        assertTrue(within {
            notifications.allNotifications.any {
                it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() == "PRICE > Our prices are on the web site"
            }
        })

        // the same message again at once is a duplicate notification and gets no second reply
        postMessage(app, service, "PRICE", "test.SECOND")
        // A shorter 1000 ms window is used because nothing is expected to arrive.
        assertEquals(null, sentReply("test.SECOND", millis = 1000))
    }

    @Test
    fun personalTagsAreFilledFromTheSendersContact() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_CONTACTS)
        ContactsProviderStandIn.register()
        // Alice's number is the sender postMessage uses when no "from" is given, as the filled
        // reply below shows.
        ContactsHandler.getInstance(app).createContactInGroup("Alice", "Smith", "+16505550100", 1, "me", "local")
        // Either keyword, "code" or "pin", triggers the same reply.
        keywordProfile(app, "code,pin", "Hi {first_name}, your code is ready")
        val service = Robolectric.buildService(NotificationReceiver::class.java).create().get()

        postMessage(app, service, "code", "test.ALICE")
        assertEquals("Hi Alice, your code is ready",
            RemoteInput.getResultsFromIntent(sentReply("test.ALICE")!!)!!.getCharSequence("reply_text").toString())

        // This sender's number matches no contact, so {first_name} becomes empty, which gives "Hi
        // , your code is ready".
        postMessage(app, service, "pin", "test.UNKNOWN", from = "+1 650-555-0199")
        assertEquals("Hi , your code is ready",
            RemoteInput.getResultsFromIntent(sentReply("test.UNKNOWN")!!)!!.getCharSequence("reply_text").toString())
    }
}
