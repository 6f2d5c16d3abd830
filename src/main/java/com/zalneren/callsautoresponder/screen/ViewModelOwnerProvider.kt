package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the view model store owner made by the given producer.
 */
class ViewModelOwnerProvider(private val owner: Function0<*>) :
    Function0<ViewModelStoreOwner> {

    override fun invoke(): ViewModelStoreOwner {
        return owner() as ViewModelStoreOwner
    }
}
