/*
 * Returns the activity's ViewModelStore on demand, reading it only when invoked, not at
 * construction.
 */
package com.zalneren.callsautoresponder.screen

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreGetter(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore  = activity.viewModelStore
}
