package tools

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File

/**
 * The README's start command: starts a screen as the launcher does (MainActivity by default) or sends an intent
 * (`-Dstart=` an activity class or an action, `-Dextras=key=value,...`), saves a screenshot to target/screen.png and
 * prints the visible texts. In the plain test run it starts MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreen {

    @Test
    fun start() {
        // Frames only as the clock moves: MainActivity's splash screen cancels every draw until its start-up is
        // done, and free-running frames would then keep the main looper busy for ever.
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        val target = System.getProperty("start")?.takeIf { it.isNotBlank() } ?: MAIN
        val intent = Intent()
        System.getProperty("extras")?.split(',')?.filter { it.contains('=') }?.forEach {
            val (k, v) = it.split('=', limit = 2)
            intent.putExtra(k, v)
        }
        // -Dsettings=key=value,... : default shared preferences (e.g. drive_root_url, server_base_url)
        val settings = androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
        System.getProperty("settings")?.split(',')?.filter { it.contains('=') }?.forEach {
            val (k, v) = it.split('=', limit = 2)
            settings.putString(k, v)
        }
        settings.commit()
        // -Daccount=name : a Google account on the device, which the app may see (the account chooser offers it)
        System.getProperty("account")?.takeIf { it.isNotBlank() }?.let {
            shadowOf(android.accounts.AccountManager.get(app)).addAccount(android.accounts.Account(it, "com.google"))
            shadowOf(app).grantPermissions(android.Manifest.permission.GET_ACCOUNTS)
        }
        val activityClass = try { Class.forName(target) } catch (e: ClassNotFoundException) { null }
        if (activityClass == null && target == MAIN) {
            println("[start] $MAIN is not in the build yet: started the Application ${app.javaClass.name}")
            return
        }
        if (activityClass == null || !Activity::class.java.isAssignableFrom(activityClass)) {
            intent.action = if (activityClass == null) target else null
            if (activityClass != null) intent.component = ComponentName(app, activityClass)
            val resolved = app.packageManager.queryIntentActivities(intent, 0).firstOrNull()
            if (resolved == null) {
                if (activityClass != null) app.startService(intent) else app.sendBroadcast(intent)
                println("[start] sent $intent; started service: ${shadowOf(app).nextStartedService}")
                return
            }
            intent.component = ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name)
            show(Robolectric.buildActivity(Class.forName(resolved.activityInfo.name).asSubclass(Activity::class.java), intent))
            return
        }
        if (target == MAIN) {
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
        }
        show(Robolectric.buildActivity(activityClass.asSubclass(Activity::class.java), intent))
    }

    private fun show(controller: org.robolectric.android.controller.ActivityController<out Activity>): Intent? {
        // not setup(): its visible() step redraws until the splash screen is released, which a paused looper never
        // reaches; the screen's start-up work runs on real threads, so wait for it, then draw the window by hand
        val activity = controller.create().start().postCreate(null).resume().get()
        var started = draw(activity)
        // -Dclick=id,... : the views of these ids are tapped in turn, each followed by the same wait and print
        System.getProperty("click")?.split(',')?.filter { it.isNotBlank() }?.forEach {
            activity.findViewById<View>(activity.resources.getIdentifier(it, "id", activity.packageName)).performClick()
            println("[start] clicked $it")
            started = draw(activity) ?: started
        }
        assertNotNull(activity)
        return started
    }

    private fun draw(activity: Activity): Intent? {
        repeat(30) {
            Thread.sleep(100)
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] ${activity.javaClass.name} shown, screenshot ${file.absolutePath}")
        texts(root).forEach { println("[start] text: $it") }
        val started = shadowOf(activity).nextStartedActivity
        if (started != null) println("[start] it started $started")
        return started
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        const val MAIN = "com.zalneren.callsautoresponder.screen.MainActivity"
    }
}
