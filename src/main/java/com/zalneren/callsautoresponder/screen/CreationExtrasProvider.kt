/*
 * Picks the creation extras for a view model lookup: the producer's result if it gives one, else
 * the owner's default extras, else CreationExtras.Empty. The Lazy owner is only read when the
 * producer is missing or returns null.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Supplies the producer's creation extras, else the owner's defaults, else empty extras.
 */
class CreationExtrasProvider(private val extrasProducer: Function0<*>?, private val ownerProducer: Lazy<*>) :
    Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        val extras: CreationExtras? = extrasProducer?.invoke() as CreationExtras?
        if (extras != null) {
            return extras
        }

        val owner: ViewModelStoreOwner? = this.ownerProducer.value as ViewModelStoreOwner?
        val defaultFactory: HasDefaultViewModelProviderFactory? = owner as? HasDefaultViewModelProviderFactory
        // A null owner, or one without a default factory, falls through to Empty.
        return defaultFactory?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}
