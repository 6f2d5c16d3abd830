/*
 * Watches notifications posted by a fixed set of messaging packages, pulls the sender, group and
 * message text out of each one's extras, asks StatusHandlerUtils for an automatic response, and
 * sends it back through the notification's own reply action. onNotificationPosted routes each
 * notification by package name to one receive method, and each receive method builds a
 * NotificationData and launches replyAndShowSuspend on a background coroutine scope. A Mutex lets
 * only one reply be computed and sent at a time. replyAndShowNotification sends through sendReply,
 * which tries the androidx compat reply action before the framework one, then records the
 * response, shows a notification through NotificationHandler and dismisses the original. The reply
 * keywords and self-names, used to find reply buttons and to skip the user's own messages, are
 * reloaded whenever the device language changes.
 */
package com.zalneren.callsautoresponder.service

import android.app.Notification
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.text.SpannableString
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.NotificationHandler
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils
import com.zalneren.callsautoresponder.screen.Diagnostic
import com.zalneren.keywordmarketingautoresponder.R
import common.ExportUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import animation.LocalizedStrings
import logging.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * As a NotificationListenerService it receives callbacks only while the system keeps it bound with
 * notification access; onListenerDisconnected asks for a rebind while that access is still
 * granted.
 */
class NotificationReceiver : NotificationListenerService() {

    /**
     * Language code last applied by updateLanguage; onNotificationPosted compares against it to
     * know when the keyword arrays must be reloaded.
     */
    private var deviceLanguage: String = ""
    /**
     * Substrings that isReplyString searches for in lowercased action titles. After updateLanguage
     * finds a localized prompt, "reply" stays as the last entry; without one, this initial single
     * entry is kept.
     */
    private var replyKeywords = arrayOf("reply")
    /**
     * Sender names that isOutgoingSms treats as the phone's own user; updateLanguage replaces the
     * whole array on every language change.
     */
    private var meContactNames = arrayOf("me","you")
    /**
     * Set to the application context in onCreate and null before that; replyAndShowNotification
     * skips the NotificationHandler call while it is null.
     */
    private var context: Context? = null

    /**
     * Held for the whole of replyAndShowSuspend, so coroutines launched by different receive
     * methods compute, send and record replies one at a time.
     */
    private val mutext = Mutex()
    /**
     * Runs reply work off the main thread; SupervisorJob keeps one failing reply coroutine from
     * cancelling the others launched on the same scope.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Filled in onCreate; used only to keep this app's own notifications out of the debug log in
     * onNotificationPosted.
     */
    private var ownPackageName = ""

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        // context must be set before updateLanguage runs, because LocalizedStrings reads it; this
        // order is needed.
        deviceLanguage = getDeviceLanguage()
        updateLanguage(deviceLanguage)
        ownPackageName = CallsAutoresponderApplication.getAppPackageName(context)

        Logger.debug(TAG, "onCreate NotificationReceiver replyStrArr=${replyKeywords[0]} meContactNames=$meContactNames deviceLanguage=$deviceLanguage")
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        Logger.info(TAG, "onListenerConnected")
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        Logger.info(TAG, "onListenerDisconnected")
        // Rebind is requested only if this package is still among the enabled listeners; otherwise
        // requestRebind does nothing and the service stays unbound.
        requestRebind(hasNotificationPermission())
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        super.onNotificationRemoved(sbn)
    }

    override fun onNotificationPosted(statusBarNotification: StatusBarNotification) {
        super.onNotificationPosted(statusBarNotification)

        // Ongoing notifications are never answered, and they are dropped before the language check
        // and the logging.
        if (statusBarNotification.isOngoing) {
            return
        }

        // The language is rechecked on every posted notification. A locale change while the
        // service runs therefore refreshes replyKeywords and meContactNames before this
        // notification's actions are searched.
        val newLanguage = getDeviceLanguage()
        if (deviceLanguage != newLanguage) {
            updateLanguage(newLanguage)
        }

        val packageName = statusBarNotification.packageName
        val now = System.currentTimeMillis()
        // Only other apps' notifications are logged here; a null package name still goes on to the
        // list lookups below.
        if (packageName != null && packageName != ownPackageName) {
            val time = timeFormat.format(now)
            Logger.debug(TAG, "onNotificationPosted packageName=$packageName now=$now($time)")
        }

        // Lists are checked in this order and the first one containing the package wins, each
        // branch returning; a package in no list is ignored. The number passed to each handler is
        // the message type that reaches StatusHandlerUtils and recordResponse.
        if (smsPackages.indexOf(packageName) > -1) {
            receiveSmsMessage(statusBarNotification,now,packageName)
            return
        } else if (whatsAppPackages.indexOf(packageName) > -1) {
            receiveWhatsAppMessage(statusBarNotification,false, now)
            return
        } else if (whatsAppBusinessPackages.indexOf(packageName) > -1) {
            receiveWhatsAppMessage(statusBarNotification,true, now)
            return
        } else if (facebookPackages.indexOf(packageName) > -1) {
            receiveFacebookMessage(statusBarNotification, now)
            return
        } else if (googleVoicePackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receiveGoogleVoiceMessage")
            // Sources without their own parser share receiveGenericMessage, which reads the title
            // and text; they differ only in the message type passed here.
            receiveGenericMessage(statusBarNotification, now, 6)
            return
        } else if (hangoutsPackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receiveHangoutsMessage")
            receiveGenericMessage(statusBarNotification, now, 7)
            return
        } else if (instagramPackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receiveInstagramMessage")
            receiveInstagramMessage(statusBarNotification, now)
            return
        } else if (telegramPackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receiveTelegramMessage")
            // For this source the full notification contents are logged before the generic parse.
            printAllData(statusBarNotification)
            receiveGenericMessage(statusBarNotification, now, 9)
            return
        } else if (linkedInPackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receiveLinkedInMessage")
            receiveLinkedInMessage(statusBarNotification, now)
            return
        } else if (viberPackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receiveViberMessage")
            receiveGenericMessage(statusBarNotification, now, 11)
            return
        } else if (skypePackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receiveSkypeMessage")
            receiveGenericMessage(statusBarNotification, now, 12)
            return
        } else if (linePackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receive Line Message")
            receiveGenericMessage(statusBarNotification, now, 13)
            return
        } else if (kakaoTalkPackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receive KakaoTalk Message")
            receiveGenericMessage(statusBarNotification, now, 14)
            return
        } else if (signalPackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receive Signal Message")
            receiveGenericMessage(statusBarNotification, now, 15)
            return
        } else if (discordPackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receive Discord Message")
            receiveGenericMessage(statusBarNotification, now, 16)
            return
        } else if (teamsPackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receive Ms Teams Message")
            receiveGenericMessage(statusBarNotification, now, 17)
            return
        }
    }

    /**
     * Result of extractContactData: the contact part of a title, whether the conversation is a
     * group, and the group part; receiveGenericMessage reads all three.
     */
    private inner class NotificationSimpleData(private val contactName: String?, private val isGroup: Boolean, private val groupName: String?) {
        fun getContactName(): String? { return contactName }
        fun getGroupName(): String? { return groupName }
        fun isGroup(): Boolean { return isGroup }

        override fun toString(): String {
            return "NotificationSimpleData { " +
                    "contactNameOrPhoneNumber=$contactName, " +
                    "isGroup=$isGroup, " +
                    "groupName=$groupName" +
                    " }"
        }
    }

    /**
     * Parsed message handed to replyAndShowSuspend. Callers put the sender in contactName, an
     * optional phone number in text (empty on most paths, so replyAndShowNotification falls back
     * to the response's number), the message body in subText and, where present, a group or sender
     * name in tag.
     */
    private inner class NotificationData {
        private var text: String = ""
        private var contactName: String = ""
        private var subText: String = ""
        private var group: Boolean = false
        private var account: String? = null
        private var tag: String? = null
        private var messageType: Int = -1

        /**
         * Used on every path except extractFacebookData. Null strings become empty and leading and
         * trailing characters at or below space are trimmed; tag is kept as given, possibly null.
         */
        constructor(
                contactName: String?,
                text: String?,
                group: Boolean,
                tag: String?,
                subText: String?) {
            this.contactName = contactName?.trim { it <= ' ' } ?: ""
            this.text = text?.trim { it <= ' ' } ?: ""
            this.group = group
            this.tag = tag
            this.subText = subText?.trim { it <= ' ' } ?: ""
        }

        /**
         * Variant used by extractFacebookData that adds account and a message type; account is
         * trimmed like the other strings and becomes "" when null.
         */
        constructor(
            contactName: String?,
            text: String?,
            account: String?,
            msgType: Int,
            group: Boolean,
            tag: String?,
            subText: String?) {
            this.contactName = contactName?.trim { it <= ' ' } ?: ""
            this.text = text?.trim { it <= ' ' } ?: ""
            this.account = account?.trim { it <= ' ' } ?: ""
            this.messageType = msgType
            this.group = group
            this.tag = tag
            this.subText = subText?.trim { it <= ' ' } ?: ""
        }

        fun getContactName(): String { return contactName }
        /**
         * Returns the tag passed to the constructor, not the account field;
         * replyAndShowNotification hands this value to sendReply, which stores it through
         * recordResponse.
         */
        fun getAccount(): String? { return tag }
        fun getText(): String { return text }
        fun getSubText(): String { return subText }
        fun isGroup(): Boolean { return group }
        /**
         * receiveWhatsAppMessage sets this after parsing when the parser did not already mark the
         * message as a group.
         */
        fun setGroup(group: Boolean) { this.group = group }
    }

    /**
     * Synchronized on the service instance, as most helpers below are; the reply itself runs later
     * on scope, after this lock has been released.
     */
    @Synchronized
    private fun receiveSmsMessage(
        statusBarNotification: StatusBarNotification,
        now: Long,
        packageName: String) {

        val notificationPostTime: Long = statusBarNotification.postTime
        val notification = statusBarNotification.notification
        Logger.debug(TAG, "SMS_PACKEGES notificationPostTime=$notificationPostTime Notification=$notification")

        // With both checks off, isNotificationExpired returns false here, so SMS notifications are
        // never skipped for their age.
        if (isNotificationExpired(statusBarNotification,notification, checkPostTime = false, checkWhenTime = false)) {
            Logger.debug(TAG, "Notification Expired. Return.")
            return
        }

        if (notification != null) {
            val bundle = notification.extras
            if (bundle != null) {
                Logger.debug(TAG, "SMS_PACKEGES bundle=$bundle")

                // The title is cleaned twice: stripCaretMarkers removes isolate marks and edge
                // carets, then stripOnePlusPrefix drops a leading label for com.oneplus.mms only.
                // Example for that package: "^Team: Alice^" becomes "Team: Alice", then "Alice".
                val rawSender = getBundleString(bundle, Notification.EXTRA_TITLE)
                val contactNameOrPhoneNumber = stripOnePlusPrefix(
                    packageName,
                    stripCaretMarkers(rawSender)
                )
                val text = getBundleString(bundle, Notification.EXTRA_TEXT)
                val icon = notification.largeIcon
                Logger.debug(TAG,
                    "Incoming Sms : contactNameOrPhoneNumber=$contactNameOrPhoneNumber text=$text"
                )

                // The diagnostic's test message has come back to this phone.
                if (Diagnostic.isInstanceAlive() && text == getString(R.string.diagnostic_test_message)) {
                    // This runs before the outgoing-sender test, so a diagnostic message is
                    // reported even when no reply follows.
                    Diagnostic.notifyTestMessageReceived()
                }

                // This is the only caller that passes a package name, so the flag test for one
                // package applies only on this path; the other paths pass null and rely on the
                // name checks.
                if (isOutgoingSms(packageName,notification.flags,contactNameOrPhoneNumber)) {
                    Logger.debug(TAG,
                        "isOutgoingSmsNotification packageName=$packageName flags=${notification.flags} contactNameOrPhoneNumber=$contactNameOrPhoneNumber don't respond."
                    )
                    return
                }

                // The body goes into the subText slot and text stays empty, so the number used
                // when recording comes from the response data. Every path passes responder type 1.
                val data = NotificationData(contactNameOrPhoneNumber, null, false, null, text)
                // The coroutine captures notification and statusBarNotification and may run after
                // this method has returned and released its lock.
                scope.launch {
                    replyAndShowSuspend(
                        notification,
                        1,
                        1,
                        data,
                        now,
                        notification.contentIntent,
                        statusBarNotification,
                        null,
                        icon
                    )
                }
            }
        }
    }

    /**
     * Tries sort-key parsing first and falls back to text parsing; only the post-time check (older
     * than 10 s) can reject the notification here.
     */
    @Synchronized
    private fun receiveWhatsAppMessage(
        statusBarNotification: StatusBarNotification,
        isBusinessMode: Boolean,
        now: Long) {

        Logger.debug(TAG, "receiveWhatsApp isBusiness=$isBusinessMode")
        val notification = statusBarNotification.notification
        if (isNotificationExpired(statusBarNotification, notification,
                checkPostTime = true,
                checkWhenTime = false)) {
            Logger.debug(TAG, "Notification Expired. Return.")
            return
        }

        if (notification != null) {
            // A notification without extras is dropped without logging.
            val bundle = notification.extras ?: return

            var notificationData = extractFromSoftKey(
                notification,
                bundle,
                statusBarNotification.tag
            )

            // extractFromSoftKey returns null when the sort key is null or parsing throws;
            // extractFromText then reads the title, text and expanded text lines instead.
            if (null == notificationData) {
                notificationData = extractFromText(notification,bundle)
            }

            notificationData!!.let {
                // A group flag already set by isGroupMessage is kept; otherwise the
                // isGroupConversation boolean in the extras decides.
                if (!it.isGroup()) {
                    it.setGroup(isGroupConversation(bundle))
                }

                if (isOutgoingSms(null,notification.flags,it.getContactName())) {
                    Logger.info(TAG,
                        "isOutgoingSmsNotification contactName=${it.getContactName()} don't respond."
                    )
                    return
                }
                val pendingIntent = notification.contentIntent
                val icon = notification.largeIcon
                // The business and standard variants differ only in this message type.
                val msgType = when {
                    isBusinessMode -> 4
                    else -> 3
                }
                scope.launch {
                    replyAndShowSuspend(
                        notification,
                        msgType,
                        1,
                        it, now, pendingIntent,
                        statusBarNotification, null, icon
                    )
                }
            }
        }
    }

    /**
     * Returns true when the sender looks like the phone's own user, so callers skip replying to
     * messages the user sent. Example: with meContactNames ["me","you"], "You" matches through the
     * lowercase comparison; a null contactName never matches.
     */
    @Synchronized
    private fun isOutgoingSms(
        packageName: String?,
        flags: Int,
        contactName: String?
    ) : Boolean {
        // Bit 8 of the flags is tested only for this one package; for every other package the
        // flags play no part.
        if ("com.samsung.android.messaging" == packageName && (flags and 8) != 0) {
            return true
        }

        for (str in meContactNames) {
            if (str.lowercase(Locale.getDefault()) == contactName?.lowercase(Locale.getDefault())) {
                return true
            }
        }
        // "me" is matched even when the localized list from updateLanguage leaves it out.
        return "me".equals(contactName, ignoreCase = true)
    }

    /**
     * Shared parser for the sources routed with a plain message type; it makes no expiry check.
     */
    private fun receiveGenericMessage(
        statusBarNotification: StatusBarNotification,
        now: Long,
        messageType: Int
    ) {
        val notificationPostTime = statusBarNotification.postTime
        val notification = statusBarNotification.notification

        Logger.debug(TAG,
            "receiveMassageByType notificationPostTime=$notificationPostTime Notification=$notification")

        if (notification != null) {
            val bundle = notification.extras
            if (bundle != null) {
                Logger.debug(TAG, "receiveMassageByType bundle=$bundle")
                val contactNameOrPhoneNumber = getBundleString(bundle, Notification.EXTRA_TITLE)
                val text = getBundleString(bundle, Notification.EXTRA_TEXT)
                val icon = notification.largeIcon

                // The outgoing check uses the part after the title's first colon when there is one
                // (see extractContactData), while the full title is what goes into
                // NotificationData.
                val contactData = extractContactData(bundle, contactNameOrPhoneNumber)
                if (isOutgoingSms(null, notification.flags, contactData.getContactName())) {
                    Logger.info(TAG,"isOutgoingSmsNotification contactName=${contactData.getContactName()} don't respond.")
                    return
                }

                Logger.debug(TAG, "receiveMassageByType $contactData text=$text")

                // The group name from extractContactData lands in the tag slot, which getAccount
                // later returns, and the message text goes to subText.
                val notificationData = NotificationData(contactNameOrPhoneNumber, null, contactData.isGroup(), contactData.getGroupName(), text)
                scope.launch {
                    replyAndShowSuspend(
                        notification,
                        messageType,
                        1,
                        notificationData, now, notification.contentIntent,
                        statusBarNotification, null, icon
                    )
                }
            }
        }
    }

    /**
     * Example: title "prefix: Bob" becomes "Bob", then the text "Bob: hi there" becomes "hi there"
     * because everything up to and including "Bob:" is removed. Text that does not contain "Bob:"
     * is kept whole.
     */
    private fun receiveLinkedInMessage(
        statusBarNotification: StatusBarNotification,
        now: Long
    ) {
        val notificationPostTime = statusBarNotification.postTime
        val notification = statusBarNotification.notification

        Logger.debug(TAG,
            "receiveMassageByType notificationPostTime=$notificationPostTime Notification=$notification")

        if (notification != null) {
            val bundle = notification.extras
            if (bundle != null) {
                Logger.debug(TAG, "receiveMassageByType bundle=$bundle")

                // getBundleString gives "" for a missing title, so a missing key does not make
                // this !! fail.
                var contactNameOrPhoneNumber = getBundleString(bundle, Notification.EXTRA_TITLE)!!
                val delim = contactNameOrPhoneNumber.indexOf(":")
                if (delim > -1) {
                    contactNameOrPhoneNumber = contactNameOrPhoneNumber.substring(delim + 1).trim { it <= ' ' }
                }
                var text = getBundleString(bundle, "android.text")
                val searchString = "$contactNameOrPhoneNumber:"
                val posI = text!!.indexOf(searchString)
                if (posI >= 0) {
                    text = text.substring(posI + searchString.length).trim { it <= ' ' }
                }
                val icon = notification.largeIcon

                Logger.debug(TAG,
                    "receiveMassageByType contactNameOrPhoneNumber=$contactNameOrPhoneNumber text=$text")

                val notificationData = NotificationData(contactNameOrPhoneNumber, null, false, null, text)
                scope.launch {
                    replyAndShowSuspend(notification,
                        10,
                        1,
                        notificationData, now, notification.contentIntent,
                        statusBarNotification, null, icon)
                }
            }
        }
    }

    /**
     * Takes the mutex, asks StatusHandlerUtils which response to send for this message, then sends
     * and records it. Because the lock covers both steps, a second message waits until the first
     * reply has finished. The unlock in finally keeps the mutex usable after an exception.
     */
    private suspend fun replyAndShowSuspend(
        notification: Notification,
        messageType: Int,
        responderType: Int,
        data: NotificationData,
        time: Long,
        intent: PendingIntent?,
        statusBarNotification: StatusBarNotification,
        account: String?,
        largeIcon: Bitmap?
    ) {

        Logger.info(TAG, "replyAndShowNotificationTest thread ${Thread.currentThread()}")
        mutext.lock()

        try {
            // A null result or an empty message makes replyAndShowNotification skip sending, so
            // nothing is shown or recorded.
            val exportUiState = StatusHandlerUtils.getMessageStringRespond(
                context,
                messageType,
                responderType,
                data.getText(),
                data.getContactName(),
                null,
                data.getSubText(),
                data.isGroup(),
                account,
                largeIcon,
                time
            )
            replyAndShowNotification(exportUiState, notification, messageType, data, time, intent, statusBarNotification)
        } finally {
            // Ensure the mutex is unlocked after the operation
            mutext.unlock()
        }
    }

    /**
     * Message text is expected as "sender: message". Example: "bob: see you" gives the contact
     * "bob" and the text "see you". Without a colon, the title is the contact and the whole text
     * is the message; a colon at index 0 gives an empty contact.
     */
    private fun receiveInstagramMessage(
        statusBarNotification: StatusBarNotification,
        now: Long
    ) {
        val notificationPostTime = statusBarNotification.postTime
        val notification = statusBarNotification.notification

        Logger.debug(TAG,
            "receiveInstagramMassage notificationPostTime=$notificationPostTime Notification=$notification")

        if (notification != null) {
            val bundle = notification.extras
            if (bundle != null) {
                Logger.debug(TAG, "receiveMassageByType bundle=$bundle")

                var contactNameOrPhoneNumber: String
                val text: String

                val fullText = getBundleString(bundle, Notification.EXTRA_TEXT)!!
                val delim = fullText.indexOf(":")
                if (delim >= 0) {
                    contactNameOrPhoneNumber = fullText.substring(0, delim).trim { it <= ' ' }
                    text = fullText.substring(delim + 1).trim { it <= ' ' }
                } else {
                    contactNameOrPhoneNumber = getBundleString(bundle, Notification.EXTRA_TITLE) ?: ""
                    text = fullText
                }

                val icon = notification.largeIcon

                Logger.debug(TAG,
                    "receiveMassageByType contactNameOrPhoneNumber=$contactNameOrPhoneNumber text=$text")

                val notificationData = NotificationData(contactNameOrPhoneNumber, null, false, null, text)
                scope.launch {
                    replyAndShowSuspend(notification,
                        8,
                        1,
                        notificationData, now, notification.contentIntent, statusBarNotification,
                        null, icon)
                }
            }
        }
    }

    /**
     * No expiry or outgoing-sender check is made on this path; the account passed to
     * replyAndShowSuspend is the tag value of the parsed data.
     */
    private fun receiveFacebookMessage(
        statusBarNotification: StatusBarNotification,
        now: Long
    ) {
        Logger.debug(TAG, "receiveFacebookMessage")
        val notification = statusBarNotification.notification

        if (notification != null) {
            val bundle = notification.extras
            if (bundle != null) {
                val data = extractFacebookData(bundle, statusBarNotification.tag)
                if (null == data) {
                    return
                }
                val pendingIntent = notification.contentIntent
                val icon = notification.largeIcon
                scope.launch {
                    replyAndShowSuspend(notification,
                        5,
                        1,
                        data, now, pendingIntent, statusBarNotification,
                        data.getAccount(), icon)
                }
            }
        }
    }

    /**
     * Example: title "Alice·Book club", text "Bob: hi" and tag "GROUP:x" give the contact "Alice",
     * the account "Book club", the tag "Bob", the subText "hi" (trimmed by the constructor), group
     * true and type 5. A tag starting with "SMS:" gives type 1. The dot split needs the dot after
     * the first character, but the colon split accepts index 1 and above.
     */
    private fun extractFacebookData(bundle: Bundle?, tag: String?): NotificationData? {
        if (bundle != null) {
            Logger.info(TAG, "extractFacebookData tag:$tag")
            var contactNameOrPhoneNumber = getBundleString(bundle, Notification.EXTRA_TITLE)
            var title: String? = null
            if (!TextUtils.isEmpty(contactNameOrPhoneNumber)) {
                val delim = contactNameOrPhoneNumber!!.indexOf("·")
                if (delim > 0) {
                    title = contactNameOrPhoneNumber.substring(delim + 1, contactNameOrPhoneNumber.length)
                    contactNameOrPhoneNumber = contactNameOrPhoneNumber.substring(0, delim)
                }
            }

            var text = getBundleString(bundle, Notification.EXTRA_TEXT)
            Logger.debug(TAG, "extractFacebookData contactNameOrPhoneNumber=$contactNameOrPhoneNumber title=$title text=$text tag=$tag")
            val group = tag != null && tag.startsWith("GROUP:")
            var name: String? = null
            var delim = text?.indexOf(":") ?: -1
            if (delim >= 1) {
                name = text?.substring(0, delim)
                delim += 1
                text = text?.substring(delim) ?: ""
            }
            return NotificationData(contactNameOrPhoneNumber, null, title, if (tag != null && tag.startsWith("SMS:")) 1 else 5, group, name, text)
        }
        return null
    }

    /**
     * Only a non-empty response message is sent. The recorded number is the data's text slot, or
     * the response's phone number when that slot is empty, and the contact falls back the same
     * way. On success a notification is shown and the original is removed; on failure the original
     * stays.
     */
    @Synchronized
    private fun replyAndShowNotification(
        responseData: ExportUiState?,
        notification: Notification,
        messageType: Int,
        data: NotificationData,
        time: Long,
        pendingIntent: PendingIntent?,
        statusBarNotification: StatusBarNotification
    ) {
        Logger.info(TAG, "replyAndShowNotification start")

        if (responseData != null && responseData.getMessage().isNotEmpty()) {
            val msgnumber = if (data.getText().isEmpty())
                responseData.getPhoneNumber() else data.getText()

            val msgs = if (data.getContactName().isEmpty())
                responseData.getContactName() else data.getContactName()

            if (sendReply(
                    notification,
                    responseData,
                    messageType,
                    msgnumber,
                    msgs,
                    data.getSubText(),
                    data.isGroup(),
                    data.getAccount(),
                    time)) {

                context?.let {
                    NotificationHandler.obtain(it)
                        .showAllRespondersNotification(
                            data.getContactName(),
                            data.getSubText(),
                            responseData.getMessage(),
                            pendingIntent,
                            messageType)
                }

                // Dismisses the answered notification by key; this happens only after sendReply
                // reports success.
                cancelNotification(statusBarNotification.key)
            }
        }

        Logger.info(TAG, "replyAndShowNotification end")
    }

    /**
     * The compat path is tried first, and the framework path runs only if it returns false; the
     * response is recorded only after one of them reports a send. groupName receives the subText
     * from replyAndShowNotification, paramBoolean the group flag and paramString the tag.
     */
    @Synchronized
    private fun sendReply(paramNotification: Notification?,
                          responseData: ExportUiState,
                          messageType: Int,
                          number: String,
                          contactName: String,
                          groupName: String?,
                          paramBoolean: Boolean,
                          paramString: String?,
                          time: Long): Boolean {
        val actions = paramNotification?.actions.toString()
        val replayMessage = responseData.getMessage()
        Logger.info(TAG, "replyMessage paramNotification=$paramNotification actions=$actions phoneNumber=$number replayMessage=$replayMessage")
        if (paramNotification != null
            && (replyWithCompatAction(paramNotification, responseData.getMessage())
                || replyWithAction(paramNotification, responseData.getMessage()))
        ) {
            recordResponse(context, messageType, number, contactName, groupName, responseData, paramBoolean,
                paramString, time, responseData.getStatusId())
            return true
        }
        Logger.info(TAG, "replyMessage NOT sent")
        return false
    }

    @Synchronized
    private fun isGroupMessage(
        notification: Notification,
        tag: String?,
        contactName: String?
    ): Boolean {
        val hasGroupTag = tag != null && tag.isNotEmpty() && tag.endsWith("@g.us")
        val hasGroupNameDelimiter = isGroupName(contactName)
        val hasGroupChannel = hasGroupChannel(notification)

        Logger.info(TAG, "hasGroupChannel=$hasGroupChannel hasGroupTag=$hasGroupTag hasGroupDelimiter=$hasGroupNameDelimiter")
        return hasGroupChannel || hasGroupTag || hasGroupNameDelimiter
    }

    @Synchronized
    private fun hasGroupChannel(notification: Notification): Boolean {
        // Channel ids exist only from API 26, so earlier versions always report no group channel.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) isGroupChannel(notification) else false
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun isGroupChannel(notification: Notification): Boolean {
        val channelId = notification.channelId
        return channelId != null && channelId.startsWith("group_chat_")
    }

    /**
     * Example: title "Alice: Team" gives the contact "Team", the group name "Alice" and group
     * true. A title with no colon after its first character is returned whole as a non-group with
     * group name "". When the extras flag isGroupConversation is true, the result is a group even
     * without a colon, with null contact and group name.
     */
    private fun extractContactData(bundle: Bundle?, contactNameOrPhoneNumber: String?): NotificationSimpleData {
        val delim = contactNameOrPhoneNumber!!.indexOf(":")
        var male: String? = null
        var name: String? = null

        if (delim > 0) {
            male = contactNameOrPhoneNumber.substring(delim + 1).trim { it <= ' ' }
            name = contactNameOrPhoneNumber.substring(0, delim).trim { it <= ' ' }
        }

        bundle?.let {
            val isGroupConversation = it.get("android.isGroupConversation")
            val conversationTitle = it.get("android.conversationTitle")
            Logger.info(TAG, "Group info from bundle : isGroup=$isGroupConversation name=$conversationTitle")

            // Comparing the raw value with true matches only a Boolean true; any other type or a
            // missing key falls through to the colon rule.
            if (isGroupConversation == true) {
                Logger.info(TAG, "isGroupFromBundle == true")
                return NotificationSimpleData(male, true, name)
            }
        }

        return if (delim > 0)
            NotificationSimpleData(male, true, name) else
                NotificationSimpleData(contactNameOrPhoneNumber, false, "")
    }

    /**
     * Scans the keys for the group flag; a missing key or a non-Boolean value gives false.
     */
    @Synchronized
    private fun isGroupConversation(bundle: Bundle): Boolean {
        for (paramString in bundle.keySet()) {
            if ("android.isGroupConversation" == paramString) {
                val value = bundle[paramString]
                if (value is Boolean) {
                    return value
                }
            }
        }
        return false
    }

    /**
     * Last fallback of replyWithAction: builds a reply action from the CarExtender unread
     * conversation, if the notification has one.
     */
    private fun findUnreadReplyAction(notification: Notification): Notification.Action? = createUnreadConversationReply(notification)

    /**
     * Looks for a reply action in three places, in order: the wearable extension's actions, the
     * notification's own actions, then the CarExtender unread conversation, used when nothing was
     * found or the found action lacks remote inputs. The message is stored under every remote
     * input's result key and the action's PendingIntent is fired with that intent. Returns true
     * once the send succeeds with a non-empty message.
     */
    @Synchronized
    private fun replyWithAction(paramNotification: Notification,
                                paramString: String): Boolean {
        var action = getActionFromWearable(paramNotification.extras)
        val bundle = Bundle()
        if (action == null) {
            action = getActionFromNotification(paramNotification)
        }
        val intent = Intent()
        intent.addFlags(268435456)
        Logger.info(TAG, "replyAction=$action")
        if (action == null || action.remoteInputs == null) {
            action = findUnreadReplyAction(paramNotification)
        }
        if (action != null) {
            Logger.info(TAG, "replyAction process")
            val remoteInputs = action.remoteInputs
            remoteInputs?.let {
                for (remoteInput in remoteInputs) {
                    bundle.putCharSequence(remoteInput.resultKey, paramString)
                }
                android.app.RemoteInput.addResultsToIntent(remoteInputs, intent, bundle)
            }
            try {
                if (paramString.isNotEmpty()) {
                    action.actionIntent.send(this, 0, intent)
                    Logger.info(TAG, "replyMessage sent")
                    return true
                }
            } catch (e: PendingIntent.CanceledException) {
                // A cancelled PendingIntent is logged and the method returns false, which lets
                // sendReply report failure.
                Logger.error(TAG, "replyMessage CanceledException " + e.message, e)
            }
        }
        Logger.info(TAG, "replyMessage NOT sent")
        return false
    }

    /**
     * androidx counterpart of replyWithAction: it picks an action by title through
     * NotificationCompat, and otherwise builds one from the compat CarExtender unread
     * conversation. It returns true once the intent is sent for a non-empty message.
     */
    @Synchronized
    private fun replyWithCompatAction(paramNotification: Notification, paramString: String): Boolean {
        var action = getCompatReplyAction(paramNotification)
        val intent = Intent()
        intent.addFlags(268435456)
        val bundle = Bundle()
        if (action == null || action.remoteInputs == null) {
            val unreadConversation = NotificationCompat.CarExtender(paramNotification).unreadConversation
            if (unreadConversation != null) {
                Logger.info(TAG, "Create send reply action")
                action = NotificationCompat.Action.Builder(0, "send_reply", unreadConversation.replyPendingIntent).addRemoteInput(unreadConversation.remoteInput).build()
            }
        }
        if (action != null) {
            Logger.info(TAG, "reply compat Action process")
            val remoteInputs = action.remoteInputs
            if (remoteInputs != null) {
                for (remoteInput in remoteInputs) {
                    bundle.putCharSequence(remoteInput.resultKey, paramString)
                }
                RemoteInput.addResultsToIntent(action.remoteInputs!!, intent, bundle)
            }
            try {
                if (paramString.isNotEmpty()) {
                    action.actionIntent?.send(this, 0, intent)
                    Logger.info(TAG, "reply compat action send")
                    return true
                }
            } catch (e: PendingIntent.CanceledException) {
                Logger.error(TAG, "reply compat Message CanceledException " + e.message, e)
            }
        }
        Logger.info(TAG, "reply compat Message NOT sent")
        return false
    }

    /**
     * Takes the title up to its first colon as the contact ("Alice: Team" becomes "Alice") and the
     * digits and '+' of the tag before its '@' as the phone number. The number goes into the text
     * slot and the message into subText, so replyAndShowNotification records this number instead
     * of the response's. Any exception is logged and yields null.
     */
    @Synchronized
    private fun extractFromSoftKey(notification: Notification, bundle: Bundle, notificationTag: String?): NotificationData? {
        try {
            val softKey = notification.sortKey
            Logger.debug(TAG, "extractDataFromNotificationSoftKey softKey=$softKey notificationTag=$notificationTag")

            // A null sort key means this parser does not apply; the caller then uses
            // extractFromText.
            if (softKey != null) {
                var contactNameOrPhoneNumber: String = getBundleString(bundle, Notification.EXTRA_TITLE)!!
                val delim = contactNameOrPhoneNumber.indexOf(":")
                if (delim > 0) {
                    contactNameOrPhoneNumber = contactNameOrPhoneNumber.substring(0, delim)
                }
                val text = getBundleString(bundle, Notification.EXTRA_TEXT)
                val group = isGroupMessage(notification, notificationTag, contactNameOrPhoneNumber)
                val phoneNumber = extractPhoneNumber(notificationTag)

                Logger.debug(TAG,
                    "Incoming NotificationData : phoneNumber=$phoneNumber contactName=$contactNameOrPhoneNumber text=$text")

                return NotificationData(contactNameOrPhoneNumber, phoneNumber, group, null, text)
            }
        } catch (e: Exception) {
            Logger.error(TAG, "extractDataFromNotificationSoftKey exception " + e.message, e)
        }
        return null
    }

    /**
     * The sender comes from the last expanded text line when it reads "name: ..." (see
     * extractSenderFromLines), otherwise from the title. The message is the last line after its
     * colon, or the text after its first colon when there are no lines. The group flag is set only
     * when the ticker text has an '@' after its first character. Any exception is logged and gives
     * null.
     */
    @Synchronized
    private fun extractFromText(notification: Notification,bundle: Bundle): NotificationData? {
        try {
            Logger.debug(TAG, "extractDataFromText bundle=$bundle")
            var contactNameOrPhoneNumber: String? = getBundleString(bundle, Notification.EXTRA_TITLE)
            val text = getBundleString(bundle, Notification.EXTRA_TEXT)
            val subText = getBundleString(bundle, Notification.EXTRA_SUB_TEXT)
            val textLines = bundle.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)
            val infoText = getBundleString(bundle, Notification.EXTRA_INFO_TEXT)
            val summaryText = getBundleString(bundle, Notification.EXTRA_SUMMARY_TEXT)
            val conversationTitle = getBundleString(bundle, Notification.EXTRA_CONVERSATION_TITLE)
            val bigText = bundle.getCharSequence(Notification.EXTRA_BIG_TEXT)
            val tickerText = notification.tickerText?.toString()

            Logger.debug(TAG,
                "title=$contactNameOrPhoneNumber text=$text subtext=$subText textLines=$textLines infoText=$infoText summaryText=$summaryText conversationTitle=$conversationTitle bigText=$bigText tickerText=$tickerText")

            textLines?.let {
                for (i in textLines.indices) {
                    Logger.debug(TAG, "textLines[=$i] =" + textLines[i].toString())
                }
            }

            val sender = extractSenderFromLines(textLines)
            if (!TextUtils.isEmpty(sender)) {
                contactNameOrPhoneNumber = sender
            }

            val group = isGroupName(tickerText)
            val lastTextLine = extractLastLineText(textLines)
            // Example: a last line "Bob: see you" gives " see you"; the NotificationData
            // constructor trims the leading space.
            val phoneNumberSmall = lastTextLine ?: extractNameAfterColon(text)

            Logger.debug(TAG,
                "Incoming NotificationData : phoneNumber=NULL isGroup=$group contactName=$contactNameOrPhoneNumber text=${ stripSenderPrefix(text!!) }")

            return NotificationData(contactNameOrPhoneNumber, null, group, null, phoneNumberSmall)
        } catch (e: Exception) {
            Logger.error(TAG, "extractDataFromText exception " + e.message, e)
        }
        return null
    }

    /**
     * Reads only the last line. Example: "Bob@Team: hi" gives "Team", and "Bob: hi" gives "Bob".
     * Returns null when there are no lines or no colon after the first character.
     */
    @Synchronized
    private fun extractSenderFromLines(textLines: Array<CharSequence>?): String? {
        textLines?.let {
            val lastLine = textLines[textLines.size - 1].toString()
            val delim = lastLine.indexOf(":")
            Logger.info(TAG, "extract delim=$delim")

            if (delim > 0) {
                val usrName = lastLine.substring(0, delim)
                val groupMsgUsrNameDelimiter: Int = usrName.indexOf("@")
                Logger.info(TAG, "extract groupDelim=$groupMsgUsrNameDelimiter")
                return if (groupMsgUsrNameDelimiter > 0)
                    usrName.substring(groupMsgUsrNameDelimiter + 1) else
                        usrName
            }
        }
        return null
    }

    /**
     * Searches the wearable extensions bundle in the extras for an "actions" ArrayList and returns
     * the first entry whose title isReplyString accepts. Entries are cast to Notification.Action,
     * so the list must hold only actions.
     */
    @Synchronized
    private fun getActionFromWearable(bundle: Bundle): Notification.Action? {
        Logger.info(TAG, "getActionFromWearableExtention bundle=$bundle")

        for (key in bundle.keySet()) {
            val value = bundle[key]
            if ("android.wearable.EXTENSIONS" == key) {
                val extensions = value as Bundle
                for (extensionKey in extensions.keySet()) {
                    val extensionValue = extensions[extensionKey]
                    if (extensionKey != null && extensionValue != null && "actions" == extensionKey && extensionValue is ArrayList<*>) {
                        val actions = extensionValue.iterator()
                        while (actions.hasNext()) {
                            val action = actions.next() as Notification.Action
                            Logger.info(TAG, "next action=" + action.title)
                            val remoteInputs = action.remoteInputs
                            if (isReplyAction(action)) {
                                return action
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Returns the first of the notification's own actions whose title isReplyString accepts; null
     * when there are no actions.
     */
    @Synchronized
    private fun getActionFromNotification(notification: Notification): Notification.Action? {
        Logger.info(TAG, "getActionFromNotification")

        notification.actions?.let {
            for (action in it) {
                Logger.info(TAG, "next notification action=" + action.title)
                if (isReplyAction(action)) {
                    return action
                }
            }
        }
        return null
    }

    /**
     * Language code of the system locale, for example "en"; it is read from system resources, so
     * it follows the device setting rather than the app's own configuration.
     */
    private fun getDeviceLanguage(): String {
        return Resources.getSystem().configuration.locale.language
    }

    /**
     * The title is lowercased with the default locale before matching; a null action or title
     * gives false.
     */
    @Synchronized
    private fun isReplyAction(action: Notification.Action?): Boolean {
        return action?.title?.toString()?.let {
            isReplyString(it.lowercase(Locale.getDefault()))
        } ?: false
    }

    /**
     * Compat counterpart of isReplyAction, with the same rules.
     */
    @Synchronized
    private fun isReplyCompatAction(action: NotificationCompat.Action?): Boolean {
        return action?.let {
            it.title?.let { title ->
                isReplyString(title.toString().lowercase(Locale.getDefault()))
            } ?: false
        } ?: false
    }

    /**
     * Substring match: with the keywords ["reply"], a title "reply all" matches and "send" does
     * not. Keywords are trimmed and lowercased on each call, and blank keywords are skipped so
     * they cannot match every title.
     */
    @Synchronized
    private fun isReplyString(actionTitle: String): Boolean {
        val isReply: Boolean = if (TextUtils.isEmpty(actionTitle)) {
            false
        } else {
            replyKeywords.any {
                val strArr = it.trim { it <= ' ' }.lowercase(Locale.getDefault())
                if (!TextUtils.isEmpty(strArr) && actionTitle.indexOf(strArr) >= 0)
                    true
                else
                    false
            }
        }

        Logger.info(TAG, "isReplyString for actionTitle=$actionTitle is reply $isReply")
        return isReply
    }

    /**
     * Walks the actions by index through NotificationCompat and returns the first one that
     * isReplyCompatAction accepts.
     */
    @Synchronized
    private fun getCompatReplyAction(notification: Notification): NotificationCompat.Action? {
        val cnt = NotificationCompat.getActionCount(notification)
        Logger.info(TAG, "Compat getReplyActionByName count=$cnt")

        for (i in 0 until cnt) {
            val action = NotificationCompat.getAction(notification, i)

            if (isReplyCompatAction(action)) {
                return action
            }
        }

        return null
    }

    /**
     * Wraps the framework CarExtender unread conversation's reply PendingIntent and RemoteInput in
     * a new action titled "send_reply"; null when the notification has no unread conversation.
     */
    private fun createUnreadConversationReply(notification: Notification) : Notification.Action? {
        Logger.info(TAG, "createReplyActionFromUnreadConversationM")
        val unreadConvExtender = Notification.CarExtender(notification).unreadConversation

        unreadConvExtender?.let {
            return Notification.Action.Builder(
                0,
                "send_reply",
                it.replyPendingIntent)
                .addRemoteInput(it.remoteInput)
                .build()
        }

        return null
    }

    /**
     * Example: the tag "+1 555-0100@host" gives "+15550100", because every character except digits
     * and '+' is removed from the part before '@'. Returns "" for a null or empty tag, or when '@'
     * is missing or first.
     */
    @Synchronized
    private fun extractPhoneNumber(str: String?): String {
        var phoneNum = ""

        if (str != null && str.isNotEmpty()) {
            val delim = str.indexOf("@")
            if (delim > 0) {
                val sub = str.substring(0, delim)
                phoneNum = Regex("[^0-9+]*").replace(sub, "")
            }
        }
        return phoneNum
    }

    @Synchronized
    private fun isGroupName(paramString: String?) = paramString != null && paramString.indexOf("@") > 0

    /**
     * Returns the last line after its first colon, keeping the leading space, or the whole line
     * when there is no colon after the first character; null when there are no lines.
     */
    @Synchronized
    private fun extractLastLineText(textLines: Array<CharSequence>?): String? {
        textLines?.let {
            val msg = textLines[it.size - 1].toString()
            val delim = msg.indexOf(":")

            return if (delim > 0) msg.substring(delim + 1) else msg
        }
        return null
    }

    /**
     * Same colon rule for a single string; null stays null.
     */
    @Synchronized
    private fun extractNameAfterColon(str: String?): String? {
        if (str == null) {
            return null
        }
        val idx = str.indexOf(":")
        return if (idx > 0) str.substring(idx + 1) else str
    }

    /**
     * A zero postTime or when counts as now, so that test cannot fire. Post-time expiry means
     * older than 10 s and when-time expiry older than 3 s. Each flag enables one test, both flags
     * OR the results, and no flag always gives false. Example: posted 12 s ago with only
     * checkPostTime gives true.
     */
    @Synchronized
    private fun isNotificationExpired(
        statusBarNotification: StatusBarNotification,
        notification: Notification?,
        checkPostTime: Boolean,
        checkWhenTime: Boolean
    ) : Boolean {
        val now = System.currentTimeMillis()
        var postTime = statusBarNotification.postTime

        if (postTime == 0L) {
            postTime = now
        }
        val expiredByPostTime = now - postTime > NOTIFICATION_EXPIRATION_TIME_POST

        var whenTime = notification!!.`when`
        if (whenTime == 0L) {
            Logger.debug(TAG, "SET NOW to whenTime")
            whenTime = now
        }
        val whenTimeDelta = now - whenTime
        val expiredByWhenTime = whenTimeDelta > NOTIFICATION_EXPIRATION_TIME_WHEN

        Logger.debug(TAG, "postTime=${Date(postTime)} isPostTimeExpired=$expiredByPostTime")
        Logger.debug(TAG, "whenTime=${Date(whenTime)} whenDiff=$whenTimeDelta isWhenTimeExpired=$expiredByWhenTime")

        return if (checkPostTime && checkWhenTime) {
            expiredByPostTime || expiredByWhenTime
        } else if (checkPostTime) {
            expiredByPostTime
        } else checkWhenTime && expiredByWhenTime
    }

    /**
     * Saves a sent reply in three steps: the response row with the status id, a sent-report entry,
     * then the noOp call with paramInt2, the response's status id from sendReply. paramInt1 is the
     * message type, and paramString3 carries the subText passed as groupName in sendReply.
     */
    @Synchronized
    private fun recordResponse(
        context: Context?,
        paramInt1: Int,
        phoneNumber: String,
        paramString2: String,
        paramString3: String?,
        responseData: ExportUiState,
        paramBoolean: Boolean,
        paramString4: String?,
        time: Long,
        paramInt2: Int) {

        StatusHandlerUtils.recordResponseData(
            context,
            paramInt1,
            phoneNumber,
            paramString2,
            paramString3,
            responseData.getStatus().getId(),
            paramBoolean,
            paramString4,
            time,
            responseData.getMessage())

        StatusHandlerUtils.insertResponseDataToSentReport(context, responseData, 2)
        StatusHandlerUtils.noOp(context, paramInt2, paramInt1, phoneNumber, responseData.getContactName(), paramString3)
        Logger.info(TAG, "ResponseData inserted to TimeTbl and SentReport")
    }

    /**
     * Checks whether this package is among the enabled notification listener packages, that is,
     * whether the user still grants access.
     */
    private fun hasNotificationPermission(): Boolean {
        val hasPermissions = NotificationManagerCompat.getEnabledListenerPackages(this).contains(packageName)
        Logger.info(TAG, "hasNotificationPermissions $hasPermissions")
        return hasPermissions
    }

    /**
     * A rebind is requested only on API 24 and up and only with access granted; failures are
     * logged and not rethrown.
     */
    private fun requestRebind(accessAllowed: Boolean) {
        if (Build.VERSION.SDK_INT >= 24 && accessAllowed) {
            val componentName = ComponentName(applicationContext, NotificationReceiver::class.java)
            try {
                NotificationListenerService.requestRebind(componentName)
            } catch (e: Exception) {
                Logger.error(TAG, "Rebind failed", e)
            }
        }
    }

    /**
     * Returns a String as stored, a SpannableString as its text, and "" for anything else,
     * including a missing key or other CharSequence types. Callers can therefore apply !! without
     * a missing key making it fail.
     */
    @Synchronized
    private fun getBundleString(bundle: Bundle, key: String): String? {
        val any = bundle[key]
        return when {
            any is String -> bundle.getString(key)
            any is SpannableString -> any.toString()
            else -> ""
        }
    }

    /**
     * Used only in the extractFromText log; "Bob: hi" gives " hi".
     */
    @Synchronized
    private fun stripSenderPrefix(text: String): String {
        val colonPos: Int = text.indexOf(":")
        return if (colonPos > 0) text.substring(colonPos + 1) else text
    }

    /**
     * Example for com.oneplus.mms: "Team: Alice" gives "Alice". Text from any other package is
     * returned unchanged.
     */
    private fun stripOnePlusPrefix(packageName: String?, text: String?): String? =
        if ("com.oneplus.mms" == packageName) {
            val idx = text!!.indexOf(":")
            if (idx > 0) text.substring(idx + 1).trim { it <= ' ' } else text
        } else {
            text
        }

    /**
     * Diagnostic dump called on the telegram path; it only reads and logs, including an
     * isNotificationExpired run with both checks enabled.
     */
    private fun printAllData(statusBarNotification: StatusBarNotification) {
        Logger.debug(TAG, "#### printAllData ####")
        val notification = statusBarNotification.notification

        Logger.debug(TAG, "notification=$notification")
        Logger.debug(TAG, "isExpired=" + isNotificationExpired(statusBarNotification,notification, checkPostTime = true, checkWhenTime = true))

        if (notification != null) {
            val bundle = notification.extras
            Logger.debug(TAG, "bundle=$bundle")

            if (bundle != null) {
                Logger.debug(TAG, "-- extractDataFromNotificationSoftKey --")
                val softKey = notification.sortKey
                val notificationTag = statusBarNotification.tag
                Logger.debug(TAG, "softKey=$softKey notificationTag=$notificationTag")

                Logger.debug(TAG, "-- extractDataFromText --")
                val tickerText = notification.tickerText
                tickerText?.let {
                    Logger.debug(TAG, "tickerText=$tickerText")
                }

                val textLines = bundle.getCharSequenceArray("android.textLines")
                textLines?.let {
                    for (i in textLines.indices) {
                        Logger.debug(TAG, "textLines[=$i] =" + textLines[i].toString())
                    }
                }

                val intent = notification.contentIntent
                val icon = notification.largeIcon

                Logger.debug(TAG, "contentIntent=$intent")
                Logger.debug(TAG, "largeIcon=$icon")

                notification.actions?.let {
                    for (item in it) {
                        Logger.debug(TAG, "action=" + item.title)
                    }
                }
            }
        }
    }

    /**
     * Example: a localized prompt "x,y" gives the keywords ["x","y","reply"]. An empty prompt
     * keeps the previous keywords, while the self-names are always replaced.
     */
    private fun updateLanguage(language: String) {
        deviceLanguage = language
        val str = LocalizedStrings.getReplyPrompt(context, language)

        if (!TextUtils.isEmpty(str)) {
            val value = "$str,reply"
            replyKeywords = Regex(",").split(value, 0).toTypedArray()
        }
        meContactNames = LocalizedStrings.getSelfParticipants(context, language)
    }

    companion object {
        /**
         * Package names routed to receiveSmsMessage, also exposed through getSmsPackages;
         * onNotificationPosted matches them by exact equality.
         */
        private val smsPackages: List<String> = listOf(
            "com.google.android.apps.messaging",
            "com.samsung.android.messaging",
            "com.calea.echo",
            "com.handcent.app.nextsms",
            "xyz.klinker.messenger",
            "com.verizon.messaging.vzmsgs",
            "com.textra",
            "com.p1.chompsms",
            "com.link.messages.sms",
            "com.samsung.android.communicationservice",
            "com.android.mms",
            "com.mysms.android.sms",
            "com.oneplus.mms",
            "com.microsoft.android.smsorganizer",
            "com.truecaller",
            "free.text.sms",
            "com.banana.studio.sms",
            "org.whiteglow.antinuisance",
            "sms.mms.messages.text.free",
            "com.moez.QKSMS",
            "com.messaging.textrasms.manager",
            "com.messages.chat",
            "rpkandrodev.yaata"
        )

        fun getSmsPackages() = smsPackages

        private val googleVoicePackages = listOf(
            "com.google.android.apps.googlevoice",
            ""
        )

        private val whatsAppPackages = listOf("com.whatsapp")
        private val whatsAppBusinessPackages = listOf("com.whatsapp.w4b")
        @JvmField
        val facebookPackages: List<String> = listOf(
            "com.facebook.orca",
            "com.facebook.mlite",
            "com.facebook.katana"
        )

        private val hangoutsPackages = listOf("com.google.android.apps.dynamite")
        private val instagramPackages = listOf("com.instagram.android")
        private val telegramPackages = listOf("org.telegram.messenger")
        private val linkedInPackages = listOf("com.linkedin.android")
        private val viberPackages = listOf("com.viber.voip")
        private val skypePackages = listOf("com.skype.raider")
        private val linePackages = listOf("jp.naver.line.android")
        private val kakaoTalkPackages = listOf("com.kakao.talk")
        @JvmField
        val signalPackages = listOf("org.thoughtcrime.securesms")
        private val discordPackages = listOf("com.discord")
        private val teamsPackages = listOf("com.microsoft.teams")

        /**
         * Exposed through getReplyablePackages; onNotificationPosted does not consult it.
         */
        private var replyablePackages = listOf(
            "com.facebook.orca",
            "com.facebook.mlite",
            "com.facebook.katana",
            "org.thoughtcrime.securesms",
            "com.discord"
        )

        fun getReplyablePackages() = replyablePackages

        private const val TAG = "NotificationReceiver"
        /**
         * Age limit in ms for postTime, used when checkPostTime is set (receiveWhatsAppMessage and
         * printAllData).
         */
        private const val NOTIFICATION_EXPIRATION_TIME_POST = 10000L
        /**
         * Age limit in ms for the notification's when field; only printAllData enables that check.
         */
        private const val NOTIFICATION_EXPIRATION_TIME_WHEN = 3000L
        /**
         * Shared formatter for the debug timestamp logged in onNotificationPosted.
         */
        private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS")

        // Replaces Unicode isolate marks with spaces, trims, and drops a leading and a trailing '^'
        private fun stripCaretMarkers(value: String?): String? {
            // Example: an isolate-wrapped "^Alice^" becomes "Alice", and null is returned as null.
            // Only one caret is removed from each end, so "^^Bob" becomes "^Bob".
            var sanitized = value
                ?.replace('\u2068', ' ')
                ?.replace('\u2069', ' ')
                ?.trim { it <= ' ' }
                ?: return value

            if (sanitized.startsWith("^")) {
                sanitized = sanitized.substring(1)
            }
            if (sanitized.endsWith("^")) {
                sanitized = sanitized.substring(0, sanitized.length - 1)
            }
            return sanitized
        }
    }
}
