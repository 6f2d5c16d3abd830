/*
 * Checks PromoUtils.isPromoDialogTime against a trial start that the test stores in the settings.
 */
package app.promo

import com.zalneren.callsautoresponder.data.SettingsHandler
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PromoUtilsTest {

    @Test
    fun promoDialogTimeIsTheWholeNthDayAfterTheTrialStart() {
        val context = RuntimeEnvironment.getApplication()
        val day = 86_400_000L
        // The trial started 4.5 days ago, so only day 4 is the promo time; day 3 is already past
        // and day 6 is not yet reached.
        SettingsHandler.getInstance(context).saveLong("start_trial", System.currentTimeMillis() - 4 * day - day / 2, true)

        assertTrue(PromoUtils.isPromoDialogTime(context, 4))
        assertFalse(PromoUtils.isPromoDialogTime(context, 3))
        assertFalse(PromoUtils.isPromoDialogTime(context, 6))
    }
}
