package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the view model store owner made by the given producer.
 */
class ViewModelOwnerFactory(private val ownerProducer: Function0<*>) :
    Function0<ViewModelStoreOwner> {

    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer() as ViewModelStoreOwner
    }
}
