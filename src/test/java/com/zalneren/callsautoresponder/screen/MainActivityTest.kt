package com.zalneren.callsautoresponder.screen

import android.content.Intent
import android.os.Looper
import android.widget.ExpandableListView
import android.widget.TextView
import com.zalneren.keywordmarketingautoresponder.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /** The launcher's first start: no run status yet, so the start sequence hands over to backup/restore. */
    @Test
    fun firstStartLeadsToBackupRestore() {
        // Frames only as the clock moves: the splash screen cancels every draw while the start-up runs.
        ShadowChoreographer.setPaused(true)
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

        // The sequence runs 500 ms after the start, off the main thread, and comes back to it.
        var started: Intent? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (started == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(activity).nextStartedActivity
        }
        assertEquals(BackupRestore::class.java.name, started?.component?.className)
        assertTrue(activity.isFinishing)
    }

    /** The drawer lists the app's entries below its header, and an entry opens its screen. */
    @Test
    fun drawerEntryOpensItsScreen() {
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val drawer = activity.findViewById<ExpandableListView>(R.id.left_drawer)
        val adapter = drawer.expandableListAdapter
        val labels = (1 until adapter.groupCount).map {
            adapter.getGroupView(it, false, null, drawer).findViewById<TextView>(R.id.label).text.toString()
        }
        assertTrue(labels.toString(), labels.containsAll(listOf("Help", "Settings", "About")))

        val about = labels.indexOf("About") + 1
        drawer.performItemClick(null, about, adapter.getGroupId(about))
        assertEquals(About::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }
}
