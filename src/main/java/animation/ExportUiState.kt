package animation

import android.app.Activity
import java.util.Locale

/** Applies the app's chosen language to an activity's resources (BaseActivity, before its content is set). */
object ExportUiState {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun setLanguage(activity: Activity, language: String) {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val resources = activity.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
