package com.zalneren.callsautoresponder.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.os.Looper
import android.widget.TextView
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.forgetEngineSingletons
import com.zalneren.callsautoresponder.data.SettingsHandler
import com.zalneren.keywordmarketingautoresponder.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home widget: its update broadcast redraws a placed widget with the sent count of the working profile. */
@RunWith(RobolectricTestRunner::class)
class CallsAutoresponderWidgetTest {
    @Before
    fun setUp() = forgetEngineSingletons()

    @Test
    fun updateBroadcastShowsSentCountOnPlacedWidget() {
        val app = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        manager.bindAppWidgetId(7, ComponentName(app, CallsAutoresponderWidget::class.java))
        runBlocking(Dispatchers.IO) { app.currentWorkingProfileRepository.setCurrentProfileId(4) }
        SettingsHandler.getInstance(app).saveInt("respond_counter", 3, true)

        CallsAutoresponderWidget.sendUpdateBroadcast(app)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("3", manager.getViewFor(7).findViewById<TextView>(R.id.textView).text.toString())
    }
}
