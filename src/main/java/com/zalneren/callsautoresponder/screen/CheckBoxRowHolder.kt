/*
 * Looks up a list row's delete check box and its delimiter by fixed ids and keeps them in public
 * fields, so subclasses can reach them without repeated lookups.
 */
package com.zalneren.callsautoresponder.screen

import android.view.View
import android.widget.CheckBox
import com.zalneren.keywordmarketingautoresponder.R

/*
 * Class for storing child Views for using later
 */

abstract class CheckBoxRowHolder {
    @JvmField
    var checkBox: CheckBox? = null
    @JvmField
    var delimiter: View? = null

    /**
     * Call once per inflated row before reading either field; a field stays null when parent has
     * no view with that id.
     */
    fun bindViews(parent: View) {
        this.checkBox = parent.findViewById<CheckBox>(R.id.delete_id)
        this.delimiter = parent.findViewById<View>(R.id.checkbox_delim)
    }
}
