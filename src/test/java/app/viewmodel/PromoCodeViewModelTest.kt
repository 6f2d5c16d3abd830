/*
 * Checks that an unknown promo code is refused by PromoCodeViewModel, adds no keywords and is not
 * recorded as used.
 */
package app.viewmodel

import android.os.Looper
import com.zalneren.callsautoresponder.db.forgetDatabase
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PromoCodeViewModelTest {
    private val app get() = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @After
    fun closeDatabase() {
        app.database.close()
        forgetDatabase()
    }

    @Test
    fun aBadPromoCodeIsRefusedAndAddsNoKeywords() {
        val viewModel = PromoCodeViewModel(app, app.logsRepository)
        val before = runBlocking(Dispatchers.IO) {
            app.profilesRepository.getProfileCount() // opens the database; its start-up work seeds the built-in trial
            // Joining every child job of the application scope lets the trial seeding finish
            // first, so the keyword count taken as the baseline cannot change during the test.
            app.applicationScope.coroutineContext[Job]!!.children.forEach { it.join() }
            app.billingRepository.getTotalKeywordCount()
        }

        runBlocking { viewModel.insertPromoCode("XYZQ123P") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RequestState.ERROR, viewModel.insertResult.value!!.itemState)
        // The refused code leaves the total keyword count where it was before.
        assertEquals(before, runBlocking(Dispatchers.IO) { app.billingRepository.getTotalKeywordCount() })
        assertFalse(viewModel.isPromoCodeUsed(app, "XYZQ123P"))
    }
}
