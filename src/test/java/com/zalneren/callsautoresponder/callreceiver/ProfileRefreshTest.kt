/*
 * Simulates an app update and checks that an active always-on keyword profile is brought back to
 * working. The test stores the profile through the repositories and delivers the package-replaced
 * broadcast to AppUpgradeReceiver. It then takes the service start the receiver requested and runs
 * StatusHandler with that intent by hand, because Robolectric only records the start. Finally it
 * polls the database and the posted notifications until both show the profile running.
 */
package com.zalneren.callsautoresponder.callreceiver

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import app.data.model.ProfilesData
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.receiver.AppUpgradeReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** After the app is updated (as after a restart of the device) the active keyword profiles work again. */
@RunWith(RobolectricTestRunner::class)
class ProfileRefreshTest {
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @Before
    fun setUp() = forgetEngineSingletons()

    /**
     * Runs repository calls on the IO dispatcher and blocks until they finish, so the test thread
     * sees their results.
     */
    private fun <T> db(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun appUpdateSwitchesActiveKeywordProfilesOnAgain() {
        // Granted first, because the check at the end depends on a notification having been
        // posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val profileId = db {
            val messageId = app.messageRepository.insertMessage(1, -1, "Hello").toInt()
            val profile = ProfilesData()
            profile.statusId = app.statusesRepository.addStatus("Hello", 3, messageId)
            profile.statusType = 3
            profile.senderType = 3
            app.profilesRepository.saveAndActivateProfile(profile)
            app.profilesRepository.getProfiles(3).single().rowId!!
        }

        AppUpgradeReceiver().onReceive(app, Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        val started = shadowOf(app).nextStartedService
        assertEquals("com.zalneren.callsautoresponder.ACTION_REFRESH_ALL", started.action)
        Robolectric.buildService(StatusHandler::class.java, started).create().startCommand(0, 1)

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        var working = false
        // Up to 200 rounds of idling the main looper, where background work posts back, and
        // sleeping 25 ms; working needs both the database flag and the notification text.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            working = db { app.profilesRepository.getProfile(profileId)!!.isWorking() } &&
                notifications.allNotifications.any {
                    it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() == "Keyword replies are on"
                }
            if (working) return@repeat
            Thread.sleep(25)
        }
        assertTrue(working)
    }
}
