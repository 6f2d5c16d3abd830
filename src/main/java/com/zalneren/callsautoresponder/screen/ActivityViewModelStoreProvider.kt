package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.ViewModelStore

/**
 * Supplies the view model store of the lazily made owner.
 */
class ActivityViewModelStoreProvider(private val ownerProducer: Lazy<*>) :
    Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore {
        return (ownerProducer.value as ViewModelStoreOwner).viewModelStore
    }
}
