package utils

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback

/** Hands the activity's Back presses to [onBack] (an always-enabled OnBackPressedCallback). */
object BackPressHandler {
    @JvmStatic
    fun register(activity: ComponentActivity, onBack: () -> Unit) {
        activity.onBackPressedDispatcher.addCallback(activity, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onBack()
        })
    }
}
