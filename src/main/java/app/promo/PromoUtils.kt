/*
 * Checks whether now falls in the one-day window that begins promoDay days after the stored trial
 * start.
 */
package app.promo

import android.content.Context

import com.zalneren.callsautoresponder.data.SettingsHandler

import logging.Logger

abstract class PromoUtils {
    companion object {
        fun isPromoDialogTime(context: Context, promoDay: Int): Boolean {
            val trialStartTime = SettingsHandler.getInstance(context).getLong("start_trial", 0L)
            // For example, promoDay 3 gives true from three days plus 1 ms up to just under four
            // days after the trial start.
            val timeFromStartTrial = System.currentTimeMillis() - trialStartTime
            // 86400000 ms is one day
            val result = timeFromStartTrial >= (promoDay * 86400000L) + 1 && timeFromStartTrial < (promoDay + 1) * 86400000L
            Logger.log("PromoUtils", "isPromoDialogTime promoDay:$promoDay isPromoTime:$result")
            return result
        }
    }
}
