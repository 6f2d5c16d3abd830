package com.zalneren.callsautoresponder.screen

import kotlinx.coroutines.CoroutineScope

class RefreshCoroutine(private val status: SetStatus) :
    suspend (CoroutineScope) -> Unit {
    /**
     * The scope is unused; the repeat mode is reloaded before the selected mode is applied again.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        SetStatus.reloadRepeatMode(status)
        SetStatus.setModeFromBinding(status, SetStatus.getSelectedMode(status))
    }
}
