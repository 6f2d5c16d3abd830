/*
 * Robolectric tests that drive the app's purchase, update and menu code by calling onHandleWork
 * and onReceive directly on freshly built services and receivers. Each test then reads the outcome
 * from the database, the settings, the JobScheduler's pending jobs and the shadow AlarmManager's
 * scheduled alarms. Before every test, setUp calls forgetDatabase and forgetJobQueues and permits
 * exact alarms. The menu test also starts a server process on this instance's temporary folder and
 * fills that folder with files, and tearDown destroys the process.
 */
package com.zalneren.callsautoresponder.service

import android.app.AlarmManager
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Looper
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.UpdateReceiver
import com.zalneren.callsautoresponder.data.SettingsHandler
import com.zalneren.callsautoresponder.db.AppDatabase
import com.zalneren.callsautoresponder.db.forgetDatabase
import com.zalneren.callsautoresponder.db.forgetJobQueues
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import model.ProductInfo
import viewmodel.PromoViewModel
import java.io.File
import java.nio.file.Files

/** The products jobs: purchases onto the product flags, the update alarms, the server's menu. */
@RunWith(RobolectricTestRunner::class)
class ProductsJobsTest {
    /**
     * These are getters, not stored values, so each access asks Robolectric for the current
     * Application and the database built on it, and nothing is held over from an earlier test's
     * Application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication
    private val db get() = AppDatabase.getInstance(app)
    /**
     * JUnit makes a new instance for each test, so every test gets its own empty temporary folder
     * for the server's files.
     */
    private val folder = Files.createTempDirectory("app-server").toFile()
    private var server: Process? = null

    @Before
    fun setUp() {
        forgetDatabase()
        forgetJobQueues()
        // Makes the shadow AlarmManager report that exact alarms may be scheduled, so code that
        // checks this before setting an alarm is not turned away.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    @After
    fun tearDown() {
        // This is null when the test started no server, and destroying the process here ends it
        // even when an assertion failed.
        server?.destroy()
    }

    /**
     * An in-app product whose title repeats its sku; type 2 is also the type the menu test filters
     * on to find the saved in-app items.
     */
    private fun inApp(sku: String) = ProductInfo().apply { type = 2; this.sku = sku; title = sku }

    /**
     * Maps each saved sku to its purchased flag; if a sku were saved twice, only the last row's
     * flag would be kept.
     */
    private fun flags() = db.productDao.all.associate { it.sku to it.isPurchased }

    /**
     * Runs the purchase handler synchronously on this thread with the skus the database lists as
     * purchased at that moment, so the flags can be checked right after the call.
     */
    private fun handlePurchases() = Robolectric.buildService(PurchaseHandlerIntentService::class.java).create().get()
        .onHandleWork(Intent("handlePurchases").putExtra("purchaseSkuList", db.purchasedSkus))

    @Test
    fun purchaseRecordsSetTheProductFlags() {
        db.productDao.save(arrayListOf(inApp(INTRO), inApp(ONE_KEYWORD)), true)
        handlePurchases()
        assertEquals(mapOf(INTRO to false, ONE_KEYWORD to false), flags())

        // A row with purchaseState 1 for INTRO is expected to turn on INTRO's flag only, while
        // ONE_KEYWORD, which has no row, stays false.
        db.database.execSQL("INSERT INTO purchased_subscription_products (product, purchaseState) VALUES (?, 1)", arrayOf(INTRO))
        handlePurchases()
        assertEquals(mapOf(INTRO to true, ONE_KEYWORD to false), flags())
    }

    private fun receive(type: Int) = UpdateReceiver().onReceive(app, Intent().putExtra("update_type", type))

    /**
     * Gives 0 when the sale end has never been stored or has been cleared.
     */
    private fun saleEnd() = SettingsHandler.getInstance(app).getLong("end_of_sale_trial_time", 0L)

    @Test
    fun eachUpdateTypeDoesItsJob() {
        val jobs = app.getSystemService(JobScheduler::class.java)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        receive(1)
        // Type 1 is expected to leave a pending job with id 1001, and type 2 one with id 1002.
        assertTrue(jobs.allPendingJobs.any { it.id == 1001 })
        receive(2)
        assertTrue(jobs.allPendingJobs.any { it.id == 1002 })
        // single() also requires that exactly one alarm is set at this point. The 27-day bound
        // lets an alarm 28 days ahead pass despite the time the test takes, while a daily or
        // weekly alarm fails.
        assertTrue(alarms.scheduledAlarms.single().triggerAtTime > System.currentTimeMillis() + 27 * AlarmManager.INTERVAL_DAY)

        // 3: the intro subscription is not bought, so its sale is offered and ends by a type-4 alarm
        db.productDao.save(arrayListOf(inApp(INTRO)), true)
        receive(3)
        assertTrue(saleEnd() > System.currentTimeMillis())
        // Some scheduled alarm must fire within one second of the stored sale end.
        assertTrue(alarms.scheduledAlarms.any { Math.abs(it.triggerAtTime - saleEnd()) < 1000 })

        // 5 inside the sale: profile alarms cleared, the sale runs on
        val profileId = AppDatabase.createDefaultProfile(app, "Default")
        // Marks the new profile as having an alarm, so the type-5 run has a flag to clear.
        db.database.execSQL("UPDATE profilers SET has_alarm = 1 WHERE _id = ?", arrayOf(profileId))
        receive(5)
        assertTrue(!db.getProfile(profileId.toInt(), false).hasAlarm() && saleEnd() > 0)

        receive(4)
        assertEquals(0L, saleEnd())
        receive(5) // outside the sale: dropped
        assertEquals(0L, saleEnd())
    }

    @Test
    fun menuFromTheServerReachesTheDrawer() {
        server = startAppServer(app, folder)
        // Play services (the stand-in) are there: the Play menu, in the device's language
        File(folder, "menu").mkdirs()
        // The check below expects only INTRO among the two inAppItems to be saved, so the entry
        // with an unlisted sku is expected to be left out.
        File(folder, "menu/menu_en.json").writeText("""{"menuItems": [{"title": "Tips", "subtitle": "How to",
            "iconUrl": "https://reports.example/menu/tips.png", "order": "2"}], "inAppItems": [
            {"sku": "$INTRO", "title": "A year", "price": "89.90"}, {"sku": "unknown.sku", "title": "Other"}]}""")
        // Three known bytes, compared at the end with the menu item's leftImg to show that the
        // icon reached the view model.
        File(folder, "menu/tips.png").writeBytes(byteArrayOf(1, 2, 3))

        Robolectric.buildService(DynamicMenuService::class.java).create().get()
            .onHandleWork(Intent("load_menu").putExtra("type", 1))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Waits up to 400 rounds of 25 ms (10 s of sleep) for the alarm that marks a finished
        // load. Each round idles the main looper and sleeps, so work on other threads can go on,
        // and rounds after the alarm appears do nothing.
        repeat(400) {
            if (alarms.scheduledAlarms.isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(25)
            }
        }
        // saved, then the next load in 28 days
        assertTrue(alarms.scheduledAlarms.single().triggerAtTime > System.currentTimeMillis() + 27 * AlarmManager.INTERVAL_DAY)
        assertEquals(listOf(INTRO), db.productDao.all.filter { it.type == 2 }.map { it.sku })
        // menuList must already hold a value, and single() fails unless exactly one item is named
        // Tips.
        val tips = PromoViewModel(app).menuList.value!!.single { it.name == "Tips" }
        assertArrayEquals(byteArrayOf(1, 2, 3), tips.leftImg)
    }

    companion object {
        const val INTRO = "keywordmarketingautoresponder.12month.unlimited.intro.v2"
        const val ONE_KEYWORD = "keywordmarketingautoresponder.1month.1keyword.v2"
    }
}
