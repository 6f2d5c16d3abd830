/*
 * Lets a plain function serve as a LiveData observer by handing each value to it, with equality
 * and hashing based on the wrapped function.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Wraps a function as a LiveData observer; equal when the wrapped functions are equal.
class LiveDataObserverAdapter(private val function: Function1<Any?, Unit>) : Observer<Any?>,
    FunctionAdapter {

    override fun equals(other: Any?): Boolean {
        val isEqual: Boolean
        // Any observer that is also a FunctionAdapter is compared by its delegate, so two adapters
        // around the same function count as equal.
        if (other is Observer<*> && other is FunctionAdapter) {
            isEqual = this.functionDelegate == other.functionDelegate
        } else {
            isEqual = false
        }
        return isEqual
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Hashes the same delegate that equals compares, keeping the two consistent.
     */
    override fun hashCode(): Int {
        return this.functionDelegate.hashCode()
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
