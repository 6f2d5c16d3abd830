/*
 * Declares an abstract main-thread coroutine dispatcher with delay support; its private
 * constructor limits subclassing.
 */
package app.dispatch

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

@OptIn(InternalCoroutinesApi::class)
abstract class HandlerDispatcher private constructor() : MainCoroutineDispatcher(), Delay
