/*
 * Robolectric test that places one on/off widget and one home widget through the shadow
 * AppWidgetManager, then checks what they draw after each change. Taps on the on/off widget are
 * carried through to StatusHandler by hand, and a keyword profile plus an incoming notification
 * message drive the reply count on the home widget. Each check polls with idleUntil for up to 5 s
 * rather than looking once.
 */
package com.zalneren.callsautoresponder.widget

import com.zalneren.callsautoresponder.callreceiver.idleUntil
import android.Manifest
import android.appwidget.AppWidgetManager
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.StatusHandler
import com.zalneren.callsautoresponder.callreceiver.forgetEngineSingletons
import com.zalneren.callsautoresponder.callreceiver.keywordProfile
import com.zalneren.callsautoresponder.callreceiver.postMessage
import com.zalneren.callsautoresponder.service.NotificationReceiver
import com.zalneren.keywordmarketingautoresponder.R
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The placed home widgets show the working profile (a keyword one included) and are redrawn when it changes. */
@RunWith(RobolectricTestRunner::class)
class CallsAutoresponderWidgetTest {
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @Before
    fun setUp() = forgetEngineSingletons()

    /**
     * An ImageButton shows its picture as its drawable and other views show it as their
     * background; the result is the resource id that the drawable was loaded from.
     */
    private fun drawnFrom(view: View) = shadowOf((view as? ImageButton)?.drawable ?: view.background).createdFromResId

    @Test
    fun widgetsFollowTheDefaultProfileAndTheRepliesOfAKeywordProfile() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val onOff = widgets.createWidget(OneStatusWidget::class.java, R.layout.on_off_widget_layout)
        val home = widgets.createWidget(CallsAutoresponderWidget::class.java, R.layout.widget_layout)
        // Both views are looked up again on every call, so each check sees the view from the
        // widget's latest update.
        val button = { widgets.getViewFor(onOff).findViewById<View>(R.id.imageButton) }
        val bullet = { widgets.getViewFor(home).findViewById<TextView>(R.id.textView) }
        // tapping the on/off widget runs StatusHandler, which switches the default profile and redraws both widgets
        val tap = {
            button().performClick()
            Robolectric.buildService(StatusHandler::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        }

        // Robolectric only records the service start that the click makes, so tap builds
        // StatusHandler from the recorded intent and runs its start command itself. The first tap
        // is expected to give the off icon and a green bullet.
        tap()
        assertTrue(idleUntil(5_000) { drawnFrom(button()) == R.drawable.app_off && drawnFrom(bullet()) == R.drawable.bullet_green })
        // The second tap switches back: the on icon, and the text x on the home widget.
        tap()
        assertTrue(idleUntil(5_000) { drawnFrom(button()) == R.drawable.app_on && bullet().text.toString() == "x" })

        keywordProfile(app, "price", "Our prices are on the web site")
        // Once the keyword profile exists, the home widget is expected to show a count of 0.
        assertTrue(idleUntil(5_000) { bullet().text.toString() == "0" })
        // The message PRICE, in capitals, is expected to match the keyword price and raise the
        // count to 1.
        postMessage(app, Robolectric.buildService(NotificationReceiver::class.java).create().get(), "PRICE", "test.REPLY")
        assertTrue(idleUntil(5_000) { bullet().text.toString() == "1" })
    }
}
