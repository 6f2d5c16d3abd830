/*
 * A MutableLiveData whose setValue records in an atomic flag that a value has been set, then
 * stores it normally.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean

class OneTimeLiveData<T> : MutableLiveData<T>() {
    companion object Factory {
    }

    private val valueSet = AtomicBoolean(false)

    override fun setValue(t: T) {
        valueSet.set(true)
        super.setValue(t)
    }
}
