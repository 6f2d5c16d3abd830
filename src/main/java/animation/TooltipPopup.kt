/*
 * Shows a full-width tooltip popup with a string resource's text just below a view. It is
 * dismissed by its close button or by a touch-down the popup window receives. The vertical offset
 * is computed from screen coordinates and, when an anchor view is given, made relative to that
 * anchor's top.
 */
package animation

import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.zalneren.keywordmarketingautoresponder.R

abstract class TooltipPopup {
    companion object {
        fun showTooltip(inflater: LayoutInflater, v: View, textRID: Int, anchor: View?): PopupWindow {
            val mPopupContentView = inflater.inflate(R.layout.popup, null, false)
            val tooltipText = mPopupContentView.findViewById<TextView>(R.id.tooltip_text)
            val mClosePopupWindowButton = mPopupContentView.findViewById<ImageView>(R.id.close_window)
            val window = PopupWindow(mPopupContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

            //set text
            tooltipText.setText(textRID)

            //set click Listener
            mClosePopupWindowButton.setOnClickListener { view -> dismissWindow(window, view) }

            //location
            var location = IntArray(2)
            v.getLocationOnScreen(location)
            // Places the popup 2 pixels below v's bottom edge, in screen coordinates.
            var y = location[1] + v.height + 2

            //if anchor defined position is shifted by its position
            if (anchor != null) {
                location = IntArray(2)
                anchor.getLocationOnScreen(location)
                // Subtracting the anchor's screen top makes y relative to it; e.g. v at screen y
                // 300 with height 50 gives 352, and an anchor at 100 turns that into 252.
                y -= location[1]
            }

            // Initialize the popup window.
            window.isTouchable = true
            // Overrides the focusable value true passed to the constructor, so the popup does not
            // take focus. The next lines also let outside touches reach it and declare that it
            // needs no input method.
            window.isFocusable = false
            window.isOutsideTouchable = true
            window.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
            window.setBackgroundDrawable(BitmapDrawable())
            window.setTouchInterceptor { view, event -> dismissOnTouchOutside(window, view, event) }

            // Show the popup window at the top left, just below v.
            window.showAtLocation(v, Gravity.TOP or Gravity.LEFT, 0, y)

            return window
        }

        private fun dismissWindow(window: PopupWindow, view: View) {
            window.dismiss()
        }

        /**
         * Receives each touch event sent to the popup, including outside ones since outside
         * touches are enabled. Only ACTION_DOWN dismisses the window, and the return value
         * consumes every event.
         */
        private fun dismissOnTouchOutside(window: PopupWindow, view: View, event: MotionEvent): Boolean {
            // Dismiss the window upon ACTION_DOWN.
            if (event.action == MotionEvent.ACTION_DOWN) {
                window.dismiss()
            }

            return true  // Don't let the event go through
        }
    }
}
