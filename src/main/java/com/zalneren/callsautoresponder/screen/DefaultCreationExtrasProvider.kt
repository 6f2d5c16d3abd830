/*
 * Resolves creation extras in three steps: the optional producer, then the default extras of an
 * owner that has a default factory, then CreationExtras.Empty. The owner Lazy is touched only
 * after the producer is absent or gives null.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Supplies the producer's creation extras, else the owner's defaults, else empty extras.
 */
class DefaultCreationExtrasProvider(private val extrasProducer: Function0<*>?, private val ownerProducer: Lazy<*>) :
    Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        val defaultExtras: CreationExtras? = extrasProducer?.invoke() as CreationExtras?
        if (defaultExtras != null) {
            return defaultExtras
        }

        val owner: ViewModelStoreOwner? = this.ownerProducer.value as ViewModelStoreOwner?
        val defaultFactory: HasDefaultViewModelProviderFactory? = owner as? HasDefaultViewModelProviderFactory
        // Empty is returned whenever the owner has no default factory.
        return defaultFactory?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}
