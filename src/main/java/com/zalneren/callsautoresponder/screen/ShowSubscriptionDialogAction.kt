package com.zalneren.callsautoresponder.screen

import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils
import f9.CoroutineScope

/**
 * Refreshes all statuses and, when not every profile could be activated,
 * tells the user that more subscriptions are needed.
 */
class ShowSubscriptionDialogAction(private val subscribed: Boolean, private val fragment: ProfileFragment) {
    suspend operator fun invoke(scope: CoroutineScope) {
        StatusHandlerUtils.sendRefreshAll(false, CallsAutoresponderApplication.Companion.appContext())
        if (!subscribed) {
            fragment.showNeedMoreSubscriptionsDialog()
        }
    }
}
