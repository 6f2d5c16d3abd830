/*
 * Adds phone numbers and ranges through BlockListViewModel and checks that each is stored only
 * once. The test waits on the view model's items, and then reads the repository directly.
 */
package app.viewmodel

import android.os.Looper
import com.zalneren.callsautoresponder.db.forgetDatabase
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BlockListViewModelTest {
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @After
    fun closeDatabase() {
        app.database.close()
        forgetDatabase()
    }

    /**
     * Idles the main looper every 20 ms until done() holds or 5 s pass; it does not fail on a
     * timeout, so the assertions below catch that.
     */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun aNumberIsBlockedOnceAndARangeOnce() {
        val statusId = 7
        val viewModel = BlockListViewModel(app, app.getBlockListRepository(), statusId)
        viewModel.addNumber(statusId, "+1 650-253-0000")
        settle { viewModel.items.size == 1 }
        // The same number in another format must not add a second item, so the wait below ends
        // only once the range is in.
        viewModel.addNumber(statusId, "+16502530000")
        viewModel.addRange(statusId, "+1 650-253-0100", "+1 650-253-0199")
        settle { viewModel.items.size == 2 }
        viewModel.addRange(statusId, "+1 650-253-0100", "+1 650-253-0199")
        // The repeated range changes no count to wait on, so a fixed pause gives its work time to
        // finish before the looper is idled once more.
        Thread.sleep(300)
        settle { true }

        val stored = runBlocking(Dispatchers.IO) { app.getBlockListRepository().getBlockList(statusId) }
        assertEquals(2, stored.size)
        // Of the two rows, only the number has a phone; the range is the other row.
        assertEquals(1, stored.count { it.phone != null })
        assertEquals(ItemEvent.ADD_ITEM, viewModel.events.value!!.itemState)
    }
}
