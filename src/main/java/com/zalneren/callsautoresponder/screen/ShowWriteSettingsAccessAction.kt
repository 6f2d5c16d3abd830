package com.zalneren.callsautoresponder.screen

import f9.CoroutineScope

/**
 * Asks for access to the system settings.
 */
class ShowWriteSettingsAccessAction(private val fragment: ProfileFragment, private val showMessage: Boolean, private val startPermissionAdd: Boolean)  {
    suspend operator fun invoke(scope: CoroutineScope) = fragment.showWriteSettingsAccess(showMessage, startPermissionAdd)
}
