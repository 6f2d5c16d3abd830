package com.zalneren.callsautoresponder.screen

import f9.CoroutineScope

/**
 * Leaves the delete mode of the profile list.
 */
class DisableDeleteModeAction(private val fragment: ProfileFragment) {
    suspend operator fun invoke(scope: CoroutineScope) {
        fragment.turnDeleteMode(false)
    }
}
