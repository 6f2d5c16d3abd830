package com.zalneren.callsautoresponder.screen

import f9.CoroutineScope

/**
 * Checks whether the contacts may be read.
 */
class CheckContactsPermissionAction(private val fragment: ProfileFragment    ) {
    suspend operator fun invoke(scope  : CoroutineScope) = fragment.hasReadContactsPermissions()
}
