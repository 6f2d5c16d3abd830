package com.zalneren.callsautoresponder.animation

import android.view.View

/** Shows or hides groups of views with a short fade (the backup screens' panels). */
object AnimationHelper {

    private const val DURATION = 200L

    @JvmStatic
    fun show(vararg views: View) {
        for (view in views) {
            if (view.visibility != View.VISIBLE) {
                view.alpha = 0f
                view.visibility = View.VISIBLE
                view.animate().alpha(1f).setDuration(DURATION).start()
            }
        }
    }

    @JvmStatic
    fun hide(vararg views: View) {
        for (view in views) {
            view.animate().cancel()
            view.alpha = 1f
            view.visibility = View.GONE
        }
    }
}
