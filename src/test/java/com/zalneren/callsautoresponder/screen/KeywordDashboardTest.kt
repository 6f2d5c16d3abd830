/*
 * Inserts a purchase record dated 40 days back, opens KeywordDashboard and polls the main looper
 * until the subscriptions table has two children. It then checks the data row's purchase date and
 * current period text, and after a further wait checks that the intro offer layout stays hidden.
 */
package com.zalneren.callsautoresponder.screen

import android.os.Looper
import android.view.View
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.db.forgetDatabaseAndBilling
import com.zalneren.keywordmarketingautoresponder.R
import entity.ProductRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import utils.DisplayHelper

/** The keyword dashboard lists the kept purchases; with no store the intro offer stays hidden. */
@RunWith(RobolectricTestRunner::class)
class KeywordDashboardTest {

    @Before
    fun setUp() = forgetDatabaseAndBilling()

    @Test
    fun dashboardListsKeptSubscription() {
        val app = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication
        // 86_400_000 ms is one day, so this is 40 days before now.
        val bought = System.currentTimeMillis() - 40L * 86_400_000L
        // Test code fakes a kept monthly subscription bought 40 days ago.
        runBlocking(Dispatchers.IO) {
            app.database.productDao.insert(
                ProductRecord(product = "keywordmarketingautoresponder.1month.unlimited.v2", purchaseToken = "t", purchaseTime = bought)
            )
        }
        val activity = Robolectric.buildActivity(KeywordDashboard::class.java).setup().get()
        val table = activity.findViewById<TableLayout>(R.id.subscriptions_table)
        // At most 100 rounds of 20 ms; once the table has two children, the remaining rounds do
        // nothing.
        repeat(100) {
            if (table.childCount < 2) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        // Two children: the data row checked below is child 1.
        assertEquals(2, table.childCount)
        val row = table.getChildAt(1) as TableRow
        assertEquals(DisplayHelper.formatDate(activity, bought), (row.getChildAt(0) as TextView).text.toString())
        // The current period is the second month after the purchase.
        val month = java.util.Calendar.getInstance().apply { timeInMillis = bought; add(java.util.Calendar.MONTH, 1) }
        val second = month.timeInMillis
        month.add(java.util.Calendar.MONTH, 1)
        assertEquals(DisplayHelper.formatPeriod(activity, second, month.timeInMillis), (row.getChildAt(1) as TextView).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty_subscriptions_message).visibility)
        // A further 20 rounds of 20 ms let a late result have its effect before the offer layout
        // is checked.
        repeat(20) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.familiar_layout).visibility)
    }
}
