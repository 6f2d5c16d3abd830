package com.zalneren.callsautoresponder.screen

import androidx.fragment.app.p0_2
import androidx.lifecycle.ViewModelStore
import j8.Lazy
import w8.Function0

/**
 * Supplies the view model store of the lazily made owner.
 */
class ActivityViewModelStoreProvider(private val ownerProducer: Lazy<*>) :
    Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore {
        return p0_2.a(ownerProducer).viewModelStore
    }
}
