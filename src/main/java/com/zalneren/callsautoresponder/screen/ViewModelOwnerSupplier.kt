package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the view model store owner made by the given producer.
 */
final class ViewModelOwnerSupplier(private final val ownerProducer: Function0<*>) :
    Function0<ViewModelStoreOwner> {
    override operator fun invoke(): ViewModelStoreOwner {
        return ownerProducer() as ViewModelStoreOwner;
    }
}
