/*
 * Adapts a function into an Observer that forwards every emitted value to it. Equals and hashCode
 * delegate to the wrapped function, so adapters wrapping the same function are interchangeable
 * when observers are compared.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class SetStatusObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*>){
            return false
        }
        return other is FunctionAdapter && getFunctionDelegate() == (other as FunctionAdapter).getFunctionDelegate()
    }

    override fun getFunctionDelegate(): Function<*> = function
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
