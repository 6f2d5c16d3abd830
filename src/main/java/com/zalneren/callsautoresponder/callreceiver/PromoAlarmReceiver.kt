/*
 * Schedules two promotional notifications that appear days after setup and shows each one when its
 * alarm fires. setupPromoAlarms creates the channel and then registers one exact alarm per
 * notification, each with its own request code. onReceive reads the promo index from the intent,
 * shows that notification through a PromoNotificationHandler it creates for this call, and then
 * clears that handler.
 */
package com.zalneren.callsautoresponder.callreceiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.promo.PromoNotificationHandler
import logging.Logger

class PromoAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action: String? = intent.action
        val extras: Bundle? = intent.extras
        if (PromoAlarmReceiver.PROMO_HOW_NOTIFICATION_ALARM_ACTION == action) {
            // A missing extras bundle or key gives index 0, which is not one of the indexes
            // registered here (1 and 2).
            val promoIndex = extras?.getInt(PromoAlarmReceiver.PROMO_HOW_NOTIFICATION_ALARM_INDEX, 0) ?: 0
            Logger.debug("PromoAlarmReceiver", "receive Alarm action:$action promoIndex:${promoIndex}")
            val handler = PromoNotificationHandler(context)
            handler.showPromoNotification(promoIndex)
            handler.clear()
         }
    }

    companion object PromoAlarmScheduler {

        const val PROMO_HOW_NOTIFICATION_ALARM_ACTION = "ACTION_HOW_PROMO_NOTIFICATION"
        const val PROMO_HOW_NOTIFICATION_ALARM_INDEX = "promo_index"

        /**
         * Setup Alarms for show promo notification.
         * The first one is shown 4 days from now, the second one 6 days from now.
         * A separate alarm is set for each notification.
         */
        fun setupPromoAlarms(context: Context) {
            Logger.info("PromoAlarmReceiver", "setupPromoAlarms")
            // The channel is created before any alarm is registered, so it exists by the time
            // either alarm fires.
            PromoNotificationHandler.createChannel(context)

            // Both delays count from the same timestamp, so the second alarm fires two days after
            // the first.
            val installTime = System.currentTimeMillis()
            registerAlarm(context, 1, installTime, 4L)
            registerAlarm(context, 2, installTime, 6L)
        }

        private fun registerAlarm(context: Context, counter: Int, installTime : Long, delayDays : Long) {
            val intent = Intent(context, PromoAlarmReceiver::class.java).apply {
                action = PromoAlarmReceiver.PROMO_HOW_NOTIFICATION_ALARM_ACTION
                putExtra(PromoAlarmReceiver.PROMO_HOW_NOTIFICATION_ALARM_INDEX, counter)
            }
            // This gives request codes 9001 and 9002. Intents that differ only in their extras
            // count as equal for PendingIntent, so a shared code would make the second call return
            // the first PendingIntent.
            val rqCode = counter + 9000
            val pendingIntent = PendingIntent.getBroadcast(context, rqCode, intent, PendingIntent.FLAG_IMMUTABLE)
            // For delayDays 4, the alarm fires at 4 × 86,400,000 = 345,600,000 ms after
            // installTime. The Long literal keeps the product in long arithmetic.
            scheduleAlarm(context, pendingIntent, installTime + 24 * 60 * 60 * 1000L * delayDays)
            Logger.info("PromoAlarmReceiver", "registerAlarm rqCode $rqCode in $delayDays days")
        }
        private fun registerExactAlarm(am: AlarmManager, intent: PendingIntent, triggerAtMillis: Long) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // If exact alarms are not allowed, the promo is never shown, yet registerAlarm
                // still logs that it was registered.
                if (!am.canScheduleExactAlarms()) {
                    Logger.debug("PromoAlarmReceiver", "registerExactAlarmFor23 NOT canScheduleExactAlarms. Return.")
                    return
                }
            }
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, intent)
        }
        fun scheduleAlarm(context: Context, pendingIntent: PendingIntent, triggerAtMillis: Long) {
            val am =
                context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            registerExactAlarm(am, pendingIntent, triggerAtMillis)
        }

    }
}
