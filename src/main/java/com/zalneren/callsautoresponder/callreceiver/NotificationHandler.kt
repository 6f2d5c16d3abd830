/*
 * Posts, caches and cancels the app's status-bar notifications through one process-wide instance
 * obtained with obtain(). Construction resolves display strings and the active and paused flags
 * once, and creates the keyword, low-level and messaging channels, so later notifications on
 * Android 8 and above target channels that already exist. Most public show methods build a
 * NotificationCompat notification and post it only when POST_NOTIFICATIONS is granted. The refresh
 * and debug paths instead run through a chain of private wrappers ending in
 * buildAndPostNotification, and they cache the NotificationResult it returns. Per-message
 * notifications get clock-derived ids and share one group summary, while the remove methods cancel
 * fixed ids from the companion object.
 */
package com.zalneren.callsautoresponder.callreceiver

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat.checkSelfPermission
import com.zalneren.callsautoresponder.screen.About
import com.zalneren.callsautoresponder.screen.BuyKeywords
import com.zalneren.callsautoresponder.screen.MainActivity
import com.zalneren.callsautoresponder.screen.ReportsList
import com.zalneren.callsautoresponder.screen.SetProfile
import com.zalneren.keywordmarketingautoresponder.R
import app.ui.Constants
import logging.Logger
import notification.NotificationResult

/**
 * Created only through obtain(), so the context, strings and flags captured here are shared by
 * every caller for as long as the instance lives.
 */
class NotificationHandler private constructor(
    private val context: Context,
) {
    /**
     * Some methods use this field and others call NotificationManagerCompat.from again; either way
     * they reach the same system notification service.
     */
    private val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)
    /**
     * Ties each per-message notification in showAllRespondersNotification to the group summary
     * posted with it, so the system bundles them.
     */
    private val groupKey: String = "com.zalneren.notification.responder"
    /**
     * Strings are resolved once at construction, so a locale change after the first obtain() call
     * is not reflected in this instance's notifications.
     */
    private val senderNotificationTitle: String = context.getString(R.string.sender_notification)
    private val appLabel: String = context.getString(R.string.app_label)
    private val activeNotificationText: String = context.getString(R.string.app_active_notification_text)
    private val notificationText: String = context.getString(R.string.notification)
    private val keywordNotificationText: String = context.getString(R.string.keyword_notification)
    private val refreshingText: String = context.getString(R.string.refreshing_notification_text)
    /**
     * Read once; because the instance is kept, showRefreshNotification's choice of target screen
     * follows the flags as they were when the instance was created.
     */
    private val isActive: Boolean = Constants.isActive(context)
    private val isPaused: Boolean = Constants.isPaused(context)
    /**
     * Set on the first showRefreshNotification call and never cleared in this class, so later
     * calls return it without posting again.
     */
    private var refreshNotification: NotificationResult? = null
    /**
     * Cleared by stopDebugNotification, which lets the next showDebugNotification build and post a
     * fresh one.
     */
    private var debugNotification: NotificationResult? = null

    init {
        // Channels must exist before anything is posted on them on Android 8 and above, which is
        // why this runs in the constructor rather than per notification.
        createNotificationChannels()
    }

    /**
     * Example: a 35-character message with maxLength 30 becomes its first 30 characters plus
     * "...", 33 characters in all; a 30-character input is returned unchanged.
     */
    private fun truncate(
        input: String,
        maxLength: Int,
    ): String = if (input.length > maxLength) "${input.substring(0, maxLength)}..." else input

    /**
     * Called only behind an SDK_INT >= O check, because NotificationChannel does not exist on
     * earlier platforms.
     */
    private fun createChannel(
        id: String,
        nameRes: Int,
        importance: Int,
    ) {
        val channel =
            NotificationChannel(
                id,
                context.getString(nameRes),
                importance,
            ).apply {
                lightColor = Color.BLUE
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                // Importance is passed to the constructor and set again here, so both hold the
                // same value.
                this.importance = importance
                // Null sound makes the channel silent, whatever sound an individual notification
                // requests.
                setSound(null, null)
            }
        // Creating a channel whose id already exists does not reset settings the user has changed,
        // so repeated calls are harmless.
        notificationManager.createNotificationChannel(channel)
    }

    private fun createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.debug(TAG, "createNotificationChannels")
            // The id strings here are the ones the notification builders below pass; a renamed id
            // would post to a channel that was never created.
            createChannel("keyword_channel", R.string.keyword_notification_channel, android.app.NotificationManager.IMPORTANCE_HIGH)
            createChannel("low_level_channel", R.string.low_level_notification_channel, android.app.NotificationManager.IMPORTANCE_LOW)
            // The debug channel is not created here; createDebugNotificationChannel creates it on
            // demand before each uncached debug notification.
            createChannel("firebase_messages_channel", R.string.default_notification_channel_id, android.app.NotificationManager.IMPORTANCE_HIGH)
        }
    }

    /**
     * Fires a broadcast to NotificationDeleteBroadcastReceiver when the app-active notification is
     * dismissed; its own action and request code keep it apart from the working delete intent.
     */
    private fun createActiveDeleteIntent(context: Context): PendingIntent {
        val intent = Intent(context, NotificationDeleteBroadcastReceiver::class.java)
        intent.action = ACTION_NOTIFICATION_DELETE_ACTIVE
        return PendingIntent.getBroadcast(context, REQUEST_CODE_DELETE_ACTIVE, intent, PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Same as the active delete intent but with the working action and request code, so the
     * receiver can tell the keyword notification's dismissal apart.
     */
    private fun createWorkingDeleteIntent(context: Context): PendingIntent {
        val intent = Intent(context, NotificationDeleteBroadcastReceiver::class.java)
        intent.action = ACTION_NOTIFICATION_DELETE_WORKING
        return PendingIntent.getBroadcast(context, REQUEST_CODE_DELETE_WORKING, intent, PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Maps the messageType passed to showAllRespondersNotification to a large icon; for example, 9
     * gives the telegram drawable, while 2 and any value outside 1 to 17 give 0 and therefore
     * null.
     */
    private fun loadStatusIcon(response: Int): Bitmap? {
        val resId =
            when (response) {
                1 -> R.drawable.sms_resp_selected
                3 -> R.drawable.whatsapp_resp_selected
                4 -> R.drawable.whatsapp_business_resp_selected
                5 -> R.drawable.facebook_resp_selected
                6 -> R.drawable.googlevoice_resp_selected
                7 -> R.drawable.google_chat_selected
                8 -> R.drawable.instagram_resp_selected
                9 -> R.drawable.telegram_resp_selected
                10 -> R.drawable.linkedin_resp_selected
                11 -> R.drawable.viber_resp_selected
                12 -> R.drawable.skype_resp_selected
                13 -> R.drawable.line_resp_selected
                14 -> R.drawable.kakao_talk_resp_selected
                15 -> R.drawable.signal_resp_selected
                16 -> R.drawable.discord_resp_selected
                17 -> R.drawable.ms_teams_resp_selected
                else -> 0
            }
        // A null result leaves the notification with no large icon; the bitmap is decoded again on
        // every call, with no caching.
        return if (resId > 0) {
            BitmapFactory.decodeResource(context.resources, resId)
        } else {
            null
        }
    }

    private fun createSetProfileIntent(): Intent =
        Intent(context, SetProfile::class.java).apply {
            // NEW_TASK with CLEAR_TASK discards the app's existing task, so SetProfile opens as
            // the only screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

    private fun createReportsIntent(): Intent = Intent(context, ReportsList::class.java)

    // Uses the low bits of the current time; falls back to the input's hash code.
    private fun generateUniqueId(input: String?): Int =
        try {
            val timestamp = System.currentTimeMillis()
            // Keeps the low 31 bits of the millisecond clock, so ids repeat only after about 24
            // days; ids below 1000, where all the app's fixed ids lie, are moved above them.
            val id = (timestamp and Int.MAX_VALUE.toLong()).toInt()
            // Example: if the low 31 bits of the clock are 500, the id becomes 1500. Two messages
            // posted in the same millisecond get the same id, so the second replaces the first.
            if (id < 1000) id + 1000 else id
        } catch (e: Exception) {
            Logger.error(TAG, "getUniqueId Exception=${e.message}")
            try {
                // For a null contact name Kotlin's nullable hashCode() returns 0.
                input.hashCode()
            } catch (ex: Exception) {
                Logger.error(TAG, "getUniqueId hashCode Exception=${ex.message}")
                1
            }
        }

    /**
     * Returns the cached debug notification unchanged whatever textId is passed, and only builds
     * and posts when nothing is cached.
     */
    private fun showDebugChannelNotification(textId: Int): NotificationResult? {
        val channelNotification: NotificationResult? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (debugNotification != null) {
                    return debugNotification
                }
                // The debug channel must exist before showChannelNotification posts on it.
                createDebugNotificationChannel()
                val channel = "debug_channel"
                val id = NOTIFICATION_ID_DEBUG
                val autoCancel = true
                val ongoing = true
                val currentIntent = Intent(context, About::class.java)
                // The notification id doubles as the PendingIntent request code, so this intent is
                // kept separate from intents built with other request codes.
                val pendingIntent = PendingIntent.getActivity(context, id, currentIntent, PendingIntent.FLAG_IMMUTABLE)
                val text = context.getString(textId)
                showChannelNotification(id, channel, text, pendingIntent, autoCancel, ongoing)
            } else {
                null
            }
        // Caches the result, which is null before Android 8, so a null result means the next call
        // tries again.
        debugNotification = channelNotification
        return channelNotification
    }

    /**
     * Only reorders arguments for showNotificationOnChannel; each wrapper down to
     * buildAndPostNotification adds one default.
     */
    private fun showChannelNotification(
        id: Int,
        channel: String,
        text: String,
        pendingIntent: PendingIntent?,
        autoCancel: Boolean,
        ongoing: Boolean,
    ): NotificationResult = showNotificationOnChannel(channel, id, text, pendingIntent, autoCancel, ongoing)

    /**
     * Adds the app label as the title.
     */
    private fun showNotificationOnChannel(
        channel: String,
        id: Int,
        text: String,
        pendingIntent: PendingIntent?,
        autoCancel: Boolean,
        ongoing: Boolean,
    ): NotificationResult = showDefaultIconNotification(channel, id, text, appLabel, pendingIntent, autoCancel, ongoing)

    /**
     * Adds the default small icon and 0 for the large icon, so buildAndPostNotification sets no
     * large icon.
     */
    private fun showDefaultIconNotification(
        channel: String,
        id: Int,
        text: String,
        title: String,
        pendingIntent: PendingIntent?,
        autoCancel: Boolean,
        ongoing: Boolean,
    ): NotificationResult = buildAndPostNotification(channel, id, text, title, pendingIntent, autoCancel, ongoing, R.drawable.notification_icon, 0)

    /**
     * Uses the platform Notification.Builder with a channel id, which exists only from Android 8,
     * so it is reached only through the SDK-checked refresh and debug paths.
     */
    private fun buildAndPostNotification(
        channel: String,
        id: Int,
        text: String,
        title: String,
        pendingIntent: PendingIntent?,
        autoCancel: Boolean,
        ongoing: Boolean,
        smallIcon: Int,
        largeIconRes: Int,
    ): NotificationResult {
        Logger.debug(
            TAG,
            "showNotificationForOandMoreByBuilder channelId=$channel id=$id body=$text isAutoCancel=$autoCancel",
        )
        val builder = Notification.Builder(context, channel)
        // Without a content intent, tapping the notification opens nothing.
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent)
        }
        builder
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(smallIcon)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setDefaults(Notification.DEFAULT_ALL)
            .setOngoing(ongoing)
        if (largeIconRes > 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, largeIconRes))
        }
        if (autoCancel) {
            builder.setAutoCancel(true)
        }
        val notification = builder.build()
        // The auto-cancel flag is OR-ed into the built notification as well as set on the builder,
        // so it is present either way.
        if (autoCancel) {
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        }
        Logger.debug(TAG, "create currentNotificationBuilder")
        if (checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            // Posting under an id that is already shown replaces that notification rather than
            // adding a second one.
            notificationManager.notify(id, notification)
        } else {
            Logger.debug(TAG, "No Post Notification permissions.")
        }
        // The result is returned even when permission was denied and nothing was posted, so
        // callers that cache it, such as showRefreshNotification, will not retry later.
        return NotificationResult(id, notification)
    }

    /**
     * Returns null before Android 8. Otherwise the first call posts a low-priority notification
     * with id 8 and every later call returns the cached result.
     */
    fun showRefreshNotification(): NotificationResult? {
        Logger.debug(TAG, "showRefreshNotification refreshNotification=$refreshNotification")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (refreshNotification == null) {
                val id = NOTIFICATION_ID_GENERAL
                val channel = "low_level_channel"
                val text = refreshingText
                val autoCancel = true
                val ongoing = false
                // Active opens SetProfile in a cleared task, paused opens SetProfile plainly, and
                // any other state opens ReportsList; active is checked first, so it wins if both
                // flags are set.
                val intent =
                    if (isActive) {
                        createSetProfileIntent()
                    } else if (isPaused) {
                        Intent(context, SetProfile::class.java)
                    } else {
                        createReportsIntent()
                    }
                val pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE)
                refreshNotification = showChannelNotification(id, channel, text, pendingIntent, autoCancel, ongoing)
            }
            return refreshNotification
        } else {
            return null
        }
    }

    /**
     * Synchronized on the instance, so each per-message post and its summary post finish before
     * another call begins.
     */
    @Synchronized
    fun showAllRespondersNotification(
        contactName: String?,
        message: String,
        replay: String?,
        pendingIntent: PendingIntent?,
        messageType: Int,
    ) {
        Logger.debug(
            TAG,
            "showAllRespondersNotification contactName=$contactName message=$message replay=$replay messageType=$messageType",
        )
        // A null reply becomes empty; for example message "Hello" with no reply gives "Hello > ".
        val replyText = replay ?: ""
        val shortMessage = "${truncate(message, 30)} > ${truncate(replyText, 30)}"
        val summaryTitle = context.resources.getString(R.string.notification_summery_title)
        val summaryText = context.resources.getString(R.string.notification_summery_text)

        // A null contactName yields a notification with no title.
        val responderNotification =
            NotificationCompat
                .Builder(context, "keyword_channel")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(contactName)
                .setContentText(shortMessage)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setGroup(groupKey)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
        // Passing a null bitmap leaves the large icon unset.
        responderNotification.setLargeIcon(loadStatusIcon(messageType))
        val notification = responderNotification.build()

        val notificationGroupSummery =
            NotificationCompat
                .Builder(context, "keyword_channel")
                .setContentTitle(summaryTitle)
                .setContentText(summaryText)
                .setSmallIcon(R.drawable.notification_icon)
                .setStyle(NotificationCompat.BigTextStyle().bigText(summaryText))
                .setGroup(groupKey)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .build()
        // Both notifications are built before this check, but neither is posted without the
        // permission.
        if (checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            Logger.debug(TAG, "No Post Notification permissions.")
            return
        }
        NotificationManagerCompat.from(context).apply {
            // The contact name is only used if reading the clock throws.
            val uniqueId = generateUniqueId(contactName)
            Logger.info(TAG, "UniqueId=$uniqueId")
            notify(uniqueId, notification)
            // The summary always uses the same fixed id, so each call replaces it and only one
            // summary exists for the group.
            notify(NOTIFICATION_ID_GROUP_SUMMERY, notificationGroupSummery)
        }
    }

    /**
     * Posts the ongoing status notification under id 1; a later call replaces it, and
     * removeResponderNotification takes it down.
     */
    fun showResponderNotification(statusName: String) {
        Logger.debug(TAG, "showResponderNotification statusName=$statusName")
        // Plain text replacement rather than format(): every "%s" is replaced, so "Status: %s"
        // with "Busy" gives "Status: Busy".
        val statusText = notificationText.replace("%s", statusName)
        val pendingIntent = getSetProfileIntent(context)
        val builder =
            NotificationCompat
                .Builder(context, "keyword_channel")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(appLabel)
                .setContentText(statusText)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setOngoing(true)
        if (checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.notify(RESPONDER_NOTIFICATION_ID, builder.build())
        } else {
            Logger.debug(TAG, "No Post Notification permissions.")
        }
    }

    fun showDebugNotification(): NotificationResult? = showDebugChannelNotification(R.string.debug_notification)

    /**
     * Does nothing before Android 8. Otherwise it calls the debug builder, which returns the
     * cached notification if one exists, then cancels id 5 and clears the cache so the next
     * showDebugNotification builds again.
     */
    fun stopDebugNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.debug(TAG, "stopDebugNotification")
            showDebugChannelNotification(R.string.debug_turned_off)
            notificationManager.cancel(NOTIFICATION_ID_DEBUG)
            debugNotification = null
        }
    }

    /**
     * Public and safe to repeat, since recreating an existing channel keeps its user settings.
     */
    fun createDebugNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.debug(TAG, "createDebugNotificationChannel")
            createChannel("debug_channel", R.string.debug_notification_channel, android.app.NotificationManager.IMPORTANCE_LOW)
        }
    }

    /**
     * Each remove method cancels one fixed id; cancelling an id that is not shown has no effect.
     */
    fun deleteActiveNotification() {
        Logger.debug(TAG, "deleteApplicationActiveNotification")
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.cancel(NOTIFICATION_ID_APP_ACTIVE)
    }

    fun removeKeywordNotification() {
        Logger.debug(TAG, "removeKeywordNotification")
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.cancel(NOTIFICATION_ID_KEYWORDS)
    }

    fun removeKeywordWarningNotification() {
        Logger.debug(TAG, "removeKeywordWarningNotification")
        notificationManager.cancel(NOTIFICATION_ID_KEYWORDS_WARNING)
    }

    fun removeResponderNotification() {
        Logger.debug(TAG, "removeResponderNotification")
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.cancel(RESPONDER_NOTIFICATION_ID)
    }

    /**
     * Posts the ongoing app-active notification under id 18; the same number is the PendingIntent
     * request code.
     */
    fun showApplicationActiveNotification() {
        Logger.debug(TAG, "showApplicationActiveNotification ")
        val intent = Intent(context, SetProfile::class.java)
        // CLEAR_TOP closes screens above an existing SetProfile instead of stacking another copy
        // on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                NOTIFICATION_ID_APP_ACTIVE,
                intent,
                PendingIntent.FLAG_IMMUTABLE,
            )
        val builder =
            NotificationCompat
                .Builder(context, "keyword_channel")
                .setSmallIcon(R.drawable.app_active_icon)
                .setContentTitle(appLabel)
                .setContentText(activeNotificationText)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
        // From API 34 users can dismiss ongoing notifications, so the delete intent lets the
        // broadcast receiver react to that.
        if (Build.VERSION.SDK_INT >= 34) {
            builder.setDeleteIntent(createActiveDeleteIntent(context))
        }
        val notificationManager = NotificationManagerCompat.from(context)
        if (checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            notificationManager.notify(NOTIFICATION_ID_APP_ACTIVE, builder.build())
        } else {
            Logger.debug(TAG, "No Post Notification permissions.")
        }
    }

    /**
     * Posts the ongoing keyword notification under id 6, returning its result, or null when
     * permission is missing.
     */
    fun showKeywordNotification(): NotificationResult? {
        Logger.debug(TAG, "showKeywordNotification")
        val builder =
            NotificationCompat
                .Builder(context, "keyword_channel")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(appLabel)
                .setContentText(keywordNotificationText)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setAutoCancel(false)
                .setOngoing(true)
        val profileIntent = Intent(context, SetProfile::class.java)
        val stackBuilder = TaskStackBuilder.create(context)
        // Builds a back stack of MainActivity's declared parents, then MainActivity, then
        // SetProfile, so pressing Back from SetProfile goes to MainActivity.
        stackBuilder.addParentStack(MainActivity::class.java)
        stackBuilder.addNextIntent(Intent(context, MainActivity::class.java))
        stackBuilder.addNextIntent(profileIntent)
        val resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE)
        builder.setContentIntent(resultPendingIntent)
        if (Build.VERSION.SDK_INT >= 34) {
            builder.setDeleteIntent(createWorkingDeleteIntent(context))
        }
        // The returned notification is a separate build of the same builder, not the instance that
        // is posted below.
        val notification = builder.build()
        val notificationManager = NotificationManagerCompat.from(context)
        return if (checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            notificationManager.notify(NOTIFICATION_ID_KEYWORDS, builder.build())
            NotificationResult(NOTIFICATION_ID_KEYWORDS, notification)
        } else {
            null
        }
    }

    /**
     * The permission is checked first, so nothing is built when it is missing; the notification is
     * auto-cancelled and posted under id 13.
     */
    fun showKeywordTurnOffNotification() {
        Logger.debug(TAG, "showKeywordTurnOffNotification")
        if (checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            val targetIntent = Intent(context, BuyKeywords::class.java)
            val taskBuilder = TaskStackBuilder.create(context)
            // Adds BuyKeywords' declared parent activities ahead of it, so Back leads through them
            // instead of leaving the app.
            taskBuilder.addParentStack(BuyKeywords::class.java)
            taskBuilder.addNextIntent(targetIntent)
            val pendingIntent =
                taskBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_IMMUTABLE,
                )
            val bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
            val notification =
                NotificationCompat
                    .Builder(context, "keyword_channel")
                    .setColor(context.resources.getColor(R.color.apptheme_color_dark))
                    .setSmallIcon(R.drawable.letter_k)
                    .setContentTitle(appLabel)
                    .setContentText(context.getString(R.string.keyword_turn_off_msg))
                    .setLargeIcon(bitmap)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .build()
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.notify(NOTIFICATION_ID_KEYWORDS_TURN_OFF, notification)
        } else {
            Logger.debug(TAG, "No Post Notification permissions.")
        }
    }

    /**
     * Posts nothing when POST_NOTIFICATIONS is denied; otherwise it posts a maximum-priority
     * notification under id 17.
     */
    fun showMissingPermissionNotification() {
        Logger.debug(TAG, "showMissingNotificationPermissionsNotification")
        if (checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            Logger.debug(TAG, "No Post Notification permissions.")
            return
        }
        val title = context.getString(R.string.change_mode_to_notification_title)
        val text = context.getString(R.string.missing_notification_permissions_text)
        // Tapping opens the system settings screen for notification-listener access.
        val notificationSettingsIntent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                REQUEST_CODE_NOTIFICATION_SETTINGS,
                notificationSettingsIntent,
                PendingIntent.FLAG_IMMUTABLE,
            )
        val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.notification_icon)
        val notification =
            NotificationCompat
                .Builder(context, "keyword_channel")
                .setColor(context.resources.getColor(R.color.apptheme_color_dark))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(bitmap)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.notify(NOTIFICATION_ID_NOTIFICATION_PERMISSIONS, notification)
    }

    /**
     * The fixed ids are all below 1000, and generateUniqueId moves its clock-based ids to 1000 or
     * above, so the two ranges are kept apart.
     */
    companion object {
        private const val TAG = "NotificationHandler"
        private const val ACTION_NOTIFICATION_DELETE_ACTIVE = "com.zalneren.callsautoresponder.notification.delete.active"
        private const val ACTION_NOTIFICATION_DELETE_WORKING = "com.zalneren.callsautoresponder.notification.delete.working"
        private const val RESPONDER_NOTIFICATION_ID = 1
        private const val NOTIFICATION_ID_KEYWORDS_WARNING = 3
        private const val NOTIFICATION_ID_DEBUG = 5
        private const val NOTIFICATION_ID_KEYWORDS = 6
        private const val NOTIFICATION_ID_GENERAL = 8
        private const val NOTIFICATION_ID_KEYWORDS_TURN_OFF = 13
        private const val NOTIFICATION_ID_GROUP_SUMMERY = 15
        private const val NOTIFICATION_ID_NOTIFICATION_PERMISSIONS = 17
        private const val NOTIFICATION_ID_APP_ACTIVE = 18
        /**
         * Request codes, with the intent, tell PendingIntents apart; these numbers differ from the
         * ids reused as request codes above.
         */
        private const val REQUEST_CODE_NOTIFICATION_SETTINGS = 21
        private const val REQUEST_CODE_DELETE_WORKING = 25
        private const val REQUEST_CODE_DELETE_ACTIVE = 26

        /**
         * Volatile so a thread that skips the lock in obtain() sees a fully constructed instance.
         */
        @Volatile
        private var instance: NotificationHandler? = null

        /**
         * Double-checked locking: the fast path reads without locking, and the second check inside
         * synchronized stops two threads from each creating an instance. The context from the
         * first call is kept; later contexts are ignored.
         */
        fun obtain(context: Context): NotificationHandler =
            instance ?: run {
                synchronized(this) {
                    Logger.info(TAG, "getInstance")
                    instance ?: NotificationHandler(context).also { instance = it }
                }
            }

        /**
         * addNextIntentWithParentStack puts SetProfile's declared parent activities before it.
         * Request code 1 with FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and
         * refreshes its extras.
         */
        private fun getSetProfileIntent(context: Context): PendingIntent? {
            val builder =
                TaskStackBuilder
                    .create(context)
                    .addNextIntentWithParentStack(Intent(context, SetProfile::class.java))
            return builder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
    }
}
