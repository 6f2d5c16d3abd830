package com.zalneren.callsautoresponder.screen

import kotlinx.coroutines.CoroutineScope

/**
 * Runs SetStatus.loadStatus for the given screen; the scope argument is unused.
 */
class LoadStatusCoroutine(private val status: SetStatus) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SetStatus.loadStatus(status)
    }
}
