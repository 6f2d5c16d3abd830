package app.viewmodel

import android.os.Looper
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
        CallsAutoresponderDataBase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun aValidPromoCodeAddsItsKeywordsOnceAndABadOneNothing() {
        val viewModel = PromoCodeViewModel(app, app.logsRepository)
        // the first query opens the database, whose start-up seeding (built-in trial keywords) is awaited, so it is not counted as the promo's
        val before = runBlocking(Dispatchers.IO) { app.billingRepository.getTotalKeywordCount(); app.applicationScope.coroutineContext[kotlinx.coroutines.Job]!!.children.forEach { it.join() }; app.billingRepository.getTotalKeywordCount() }

        // 4th letter J = 10 keywords, 8th letter P = 1 month
        runBlocking { viewModel.insertPromoCode("XYZJ123P") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RequestState.DONE, viewModel.insertResult.value!!.itemState)
        assertEquals(before + 10, runBlocking(Dispatchers.IO) { app.billingRepository.getTotalKeywordCount() })
        assertTrue(viewModel.isPromoCodeUsed(app, "XYZJ123P"))
        assertFalse(viewModel.isPromoCodeUsed(app, "XYZJ123R"))

        runBlocking { viewModel.insertPromoCode("XYZQ123P") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RequestState.ERROR, viewModel.insertResult.value!!.itemState)
        assertEquals(before + 10, runBlocking(Dispatchers.IO) { app.billingRepository.getTotalKeywordCount() })
    }
}
