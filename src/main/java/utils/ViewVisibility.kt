package utils

import android.view.View

/** Shows or hides several views at once (hidden views take no space). */
object ViewVisibility {
    @JvmStatic
    fun show(vararg views: View) {
        for (view in views) view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(vararg views: View) {
        for (view in views) view.visibility = View.GONE
    }
}
