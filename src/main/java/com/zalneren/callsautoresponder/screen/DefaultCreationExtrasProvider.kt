package com.zalneren.callsautoresponder.screen

import androidx.fragment.app.p0_2
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import e1.CreationExtras
import j8.Lazy
import w8.Function0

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

        val owner: ViewModelStoreOwner? = p0_2.a(this.ownerProducer)
        val defaultFactory: HasDefaultViewModelProviderFactory? = owner as? HasDefaultViewModelProviderFactory
        return defaultFactory?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}
