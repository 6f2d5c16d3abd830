package com.zalneren.callsautoresponder.screen

import androidx.fragment.app.Fragment

/**
 * Supplies the fragment for a view model lookup.
 */
class HostFragmentProvider(private val hostFragment: Fragment  ) :
    Function0<Fragment> {
    override fun invoke() = hostFragment
}
