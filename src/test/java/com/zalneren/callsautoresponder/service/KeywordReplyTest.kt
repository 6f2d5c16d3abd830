package com.zalneren.callsautoresponder.service

import android.Manifest
import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.core.app.RemoteInput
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
        keywordProfile(app, "price", "Our prices are on the web site")
        val service = Robolectric.buildService(NotificationReceiver::class.java).create().get()

        postMessage(app, service, "PRICE", "test.REPLY")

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
        postMessage(app, service, "PRICE", "test.SECOND")
        assertEquals(null, sentReply("test.SECOND", millis = 1000))
    }
}
