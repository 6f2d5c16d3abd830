package com.zalneren.callsautoresponder.screen

import androidx.fragment.app.Fragment

/**
 * Supplies the fragment for a view model lookup.
 */
class ChildFragmentProvider(private val childFragment: Fragment) :
    Function0<Fragment> {
    override fun invoke(): Fragment {
        return childFragment
    }
}
