/*
 * Shows one help page whose layout, image, background, title and text all come from resource ids
 * in the fragment arguments. newInstanceWithArgs writes those ids into a Bundle, and onCreate
 * reads them back into fields under the same string keys. onCreateView then inflates the layout
 * and fills in only the parts whose id is positive, so an id of 0 leaves a part unset or hidden.
 * newInstance passes no arguments, so every id stays 0.
 */
package com.zalneren.callsautoresponder.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import animation.UiUtils
import com.zalneren.keywordmarketingautoresponder.R
import logging.Logger

class HelpSlidePageFragment : Fragment(){
    private var layoutResId: Int = 0
    private var imageResId: Int = 0
    private var imageBackgroundResId: Int = 0
    private var stringResId: Int = 0
    private var titleResId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, as from newInstance, this block is skipped and every id keeps its 0
        // default. A key missing from the Bundle also reads as 0.
        arguments?.apply{
            layoutResId = getInt("layout_resource_id")
            // This key string must match the one written in newInstanceWithArgs character for
            // character, or the image id reads as 0.
            imageResId = getInt("image_resoutce_id")
            imageBackgroundResId = getInt("image_background_resource_id")
            titleResId = getInt("title_resource_id")
            stringResId = getInt("string_resource_id")
        }
        Logger.debug(className, "onCreate imageResId=$imageResId stringResId=$stringResId")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger.debug(className, "onCreateView")
        // A layout id of 0 falls back to the welcome help page layout.
        val tmpLayoutResId:Int = if (layoutResId == 0) R.layout.fragment_screen_welcome_help_page else layoutResId
        val rootView = inflater.inflate(tmpLayoutResId, container, false) as ViewGroup
        val helpImg:ImageView? = rootView.findViewById<ImageView>(R.id.help_img)
        val helpTitle:TextView? = rootView.findViewById<TextView>(R.id.help_title)
        val helpText:TextView? = rootView.findViewById<TextView>(R.id.help_text)

        // A null titleResId in newInstanceWithArgs puts no title key in the Bundle, so it reads as
        // 0 and the title view is hidden rather than left empty.
        if(titleResId > 0){
            helpTitle?.apply {
                text = resources.getString(titleResId)
            }
        } else {
            helpTitle?.apply {
                visibility = View.GONE
            }
        }
        // Image and text are filled only when a text id is set. With stringResId 0 the image stays
        // as the layout defines it, even if imageResId is positive.
        if(stringResId > 0){
            helpImg?.apply {
                if(imageResId > 0) setImageResource(imageResId)
                if(imageBackgroundResId > 0) setBackgroundResource(imageBackgroundResId)
            }
            // The layout in use must contain a help_text view, or this throws a
            // NullPointerException.
            UiUtils.applyLinksAndBold(requireContext(), helpText!!, stringResId)
        }
        return rootView
    }

    companion object {
        private const val className = "HelpSlidePageFragment"

        fun newInstance() : HelpSlidePageFragment {
            return HelpSlidePageFragment()
        }

        fun newInstanceWithArgs(
            imageResId: Int,imageBackgroundResId: Int,
            titleResId: Int?, stringResId: Int, layoutResId: Int
        ): HelpSlidePageFragment {
            val fragment = HelpSlidePageFragment()
            val args = Bundle()
            args.putInt("image_resoutce_id", imageResId)
            args.putInt("image_background_resource_id", imageBackgroundResId)
            // The title key is written only when an id is given, so reading it back gives 0 when
            // it is absent.
            titleResId?.apply {args.putInt("title_resource_id", this)}
            args.putInt("string_resource_id", stringResId)
            args.putInt("layout_resource_id", layoutResId)
            fragment.arguments = args
            return fragment
        }
    }
}
