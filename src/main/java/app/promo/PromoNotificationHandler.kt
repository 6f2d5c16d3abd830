/*
 * Posts and cancels a high-priority promotional notification on its own channel. createChannel in
 * the companion has to run before a notification is shown on Android O and later, because the
 * builder posts to that same "promo_channel_id" channel. showPromoNotification turns a promo index
 * into a title and text resource pair, and showNotification checks the notification permission,
 * builds a tap intent into MainActivity that carries the index, and posts under id 19.
 * cancelNotification removes whatever is posted under that id, and clear drops the analytics
 * helper.
 */
package app.promo

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Context.NOTIFICATION_SERVICE
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.zalneren.callsautoresponder.screen.MainActivity
import com.zalneren.keywordmarketingautoresponder.R

import animation.AnalyticsLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import logging.Logger

class PromoNotificationHandler(private val context: Context) {

    companion object {
        fun createChannel(context: Context) {
            // Notification channels exist only from API 26 on, so older versions skip this and
            // rely on the builder's priority and defaults instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

                val id = "promo_channel_id"
                val name: CharSequence = "Promo Channel"
                val importance = NotificationManager.IMPORTANCE_HIGH
                val mChannel = NotificationChannel(id, name, importance)

                mChannel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                mChannel.lightColor = Color.BLUE
                mChannel.importance = NotificationManager.IMPORTANCE_HIGH
                // A null sound makes the channel silent, and on API 26 and later the channel's
                // settings take precedence over the builder's DEFAULT_ALL.
                mChannel.setSound(null, null)
                notificationManager.createNotificationChannel(mChannel)

                Logger.log("PromoNotificationHandler", "create channel $mChannel")
            }
        }

        fun cancelNotification(context: Context) {
            val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Id 19 is the same fixed id that showNotification posts with, so this dismisses
            // whichever promo is currently shown.
            notificationManager.cancel(19)
        }
    }

    /**
     * This field is nullable so clear can release the helper; after clear it stays null.
     */
    private var helper: AnalyticsLogger? = AnalyticsLogger(context)
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    fun clear() {
        helper?.clear()
        helper = null
    }

    fun showPromoNotification(promoIndex: Int) {
        Logger.log("PromoNotificationHandler", "show promo notification for promoIndex $promoIndex")
        // Only indices 1 and 2 map to offer texts, and any other value is logged and then ignored.
        when (promoIndex) {
            1 -> showNotification(context, 1, R.string.special_offer_notification_title, R.string.yearly_subscriprion_offer_notification)
            2 -> showNotification(context, 2, R.string.special_offer_notification_title, R.string.lifetime_offer_notification)
        }
    }

    private fun showNotification(context: Context, promoIndex: Int, title: Int, desc: Int) {
        val permission = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
        // If the permission is not granted, the method only logs and posts nothing.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Logger.log("PromoNotificationHandler", "No permission for show promo notification")
        } else {
            Logger.log("PromoNotificationHandler", "show promo notification")

            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.promo_notification)
            val resultIntent = Intent(context, MainActivity::class.java)

            // These extras tell MainActivity that it was opened from a promo and which offer was
            // shown.
            resultIntent.putExtra("promoNotification", true)
            resultIntent.putExtra("promoNotificationIndex", promoIndex)
            // Both promos share request code 0, so FLAG_UPDATE_CURRENT overwrites the extras of
            // the earlier PendingIntent; showing index 2 after index 1 makes a tap deliver index
            // 2.
            val resultPendingIntent = TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(resultIntent)
                .getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

            val builder = NotificationCompat.Builder(context, "promo_channel_id")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setLargeIcon(bitmap)
                .setColor(context.resources.getColor(R.color.apptheme_color_dark))
                .setContentTitle(context.resources.getString(title))
                .setContentText(context.resources.getString(desc))
                .setContentIntent(resultPendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)

            val notification = builder.build()
            val notificationManager = NotificationManagerCompat.from(context)
            // Because the id is fixed, a new promo replaces the previous notification instead of
            // stacking beside it.
            notificationManager.notify(19, notification)
        }
    }

}
