package com.zalneren.callsautoresponder.screen

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zalneren.callsautoresponder.data.SettingsHandler
import com.zalneren.callsautoresponder.db.forgetDatabaseAndBilling
import com.zalneren.keywordmarketingautoresponder.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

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

    /**
     * A fresh install, through the first-run path (backup/restore skipped, first-start help, the trial starts), then
     * launches on the trial's days, on the Play Store stand-in's product details: on day 1 the reminder; on day 4 the
     * yearly offer, then that day's reminder; after the trial the time-over dialog; what's new when its flag is set.
     * Each shows once.
     */
    @Test
    fun launchDialogsFollowTheTrialDays() {
        ShadowChoreographer.setPaused(true)
        forgetDatabaseAndBilling()
        assertEquals("BackupRestore", launch())
        Robolectric.buildActivity(BackupRestore::class.java).setup().get().findViewById<View>(R.id.btn_skip).performClick()
        assertEquals("Help", launch())
        val settings = SettingsHandler.getInstance(RuntimeEnvironment.getApplication())
        val help = Robolectric.buildActivity(Help::class.java, started).setup().get()
        for (i in 0 until 400) {
            if (settings.getLong("start_trial", 0L) != 0L) break
            if (!help.isFinishing) help.findViewById<View>(R.id.btn_continue).performClick()
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        assertEquals("", launch())

        val day = 24 * 3600 * 1000L
        val moveTrialBack = { days: Int -> settings.saveLong("start_trial", settings.getLong("start_trial", 0L) - days * day, true) }
        moveTrialBack(1)
        assertEquals("TrialDialog day=6, is_over=false", launch())
        assertEquals("", launch())
        moveTrialBack(3)
        assertEquals("PromoDialog dialog_index=1", launch())
        assertEquals("TrialDialog day=3, is_over=false", launch())
        moveTrialBack(5)
        assertEquals("TrialDialog day=0, is_over=true", launch())
        assertEquals("", launch())
        settings.saveInt("ver_code", 1, true)
        settings.saveBoolean("show_new_in_version", true, true)
        assertEquals("PromoDialogFragment description=Welcome to the new version.", launch())
        assertEquals("", launch())
        forgetDatabaseAndBilling()
    }

    private var started: Intent? = null

    /** Starts MainActivity as the launcher does; tells the screen it hands over to, the dialog it shows, or "" for none. */
    private fun launch(): String {
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) continue
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = controller.get()
        val startupDone = MainActivity::class.java.getDeclaredField("startupDone").apply { isAccessible = true }
        var idleAfterStartup = 20
        try {
            for (i in 0 until 400) {
                Thread.sleep(25)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                started = shadowOf(activity).nextStartedActivity
                started?.let { return it.component!!.className.substringAfterLast('.') }
                activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()?.let { dialog ->
                    val args = dialog.requireArguments()
                    return dialog.javaClass.simpleName + " " + args.keySet().sorted().joinToString { "$it=${args.get(it)}" }
                }
                if (startupDone.getBoolean(activity) && --idleAfterStartup == 0) return ""
            }
            return "no start-up"
        } finally {
            controller.pause().stop().destroy()
        }
    }
}
