/*
 * Feeds an ExpandableListView with a two-level menu built from a list of MenuData: each list
 * element is a group row, and its submenu entries, if any, are its child rows. Group rows are
 * inflated fresh on every call. Position 0 uses its own layout, and every later row compares its
 * categoryType with its neighbours to decide whether to show a category heading and a divider. The
 * first resource icon that decodes sets an icon width and height kept in fields, which later rows
 * pass to getLeftImgDrawable. The activity and inflater stay held until detach() clears them.
 */
package com.zalneren.callsautoresponder.screen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.NinePatch
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.zalneren.keywordmarketingautoresponder.R

import app.ui.MenuData

import logging.Logger

/**
 * Group and child ids come from MenuData.id. hasStableIds reports true, which tells the list view
 * that these ids name the same item across data changes.
 */
class MenuSimpleArrayAdapter(parent: AppCompatActivity, private val items: List<MenuData>) : BaseExpandableListAdapter() {
    private var inflater: LayoutInflater?
    private var activity: AppCompatActivity? = null
    /**
     * Icon size in pixels, with -1 meaning not measured yet. Rows drawn before the first
     * successful decode pass -1 to getLeftImgDrawable.
     */
    private var iconWidth = -1
    private var iconHeight = -1

    init {
        val size = items.size
        for (i in 0 until size) {
            val item = items[i]
        }
        inflater = parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        activity = parent
    }

    /**
     * After this, getChildView and getGroupView throw a NullPointerException at their inflater!!
     * dereference.
     */
    fun detach() {
        activity = null
        inflater = null
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        // An out-of-range group or a negative child yields null. A child index past the submenu's
        // end is not checked here, so it reaches List.get, which throws IndexOutOfBoundsException.
        return if (groupPosition < 0 || items.size <= groupPosition || childPosition < 0) {
            null
        } else if (items[groupPosition] != null && items[groupPosition].submenu != null) {
            items[groupPosition].submenu!![childPosition]
        } else
            null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Returns -1 for an invalid position, otherwise the child's MenuData.id widened to Long.
        return if (groupPosition < 0 || items.size <= groupPosition || childPosition < 0) {
            -1
        } else if (items[groupPosition] != null && items[groupPosition].submenu != null) {
            items[groupPosition].submenu!![childPosition].id.toLong()
        } else-1
    }

    /**
     * Reuses cachedView when one is given, otherwise inflates simple_list_item_1 with no parent,
     * and shows only the child's subname. The cast relies on getChild being non-null, which holds
     * for positions counted by getChildrenCount.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, cachedView: View?, parent: ViewGroup): View {
        var view: View? = null
        if (null == cachedView) {
            view = inflater!!.inflate(R.layout.simple_list_item_1, null)
        } else {
            view = cachedView
        }
        val label = view!!.findViewById<TextView>(R.id.text1)
        val child = getChild(groupPosition, childPosition) as MenuData
        label.text = child.subname
        return view
    }

    /**
     * Groups without a submenu, and out-of-range positions, report zero children, so the list asks
     * for no child views for them.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        if (groupPosition < 0 || items.size <= groupPosition) {
            return 0
        }
        val submenu = items[groupPosition].submenu
        if (submenu != null) {
            return submenu.size
        }
        return 0
    }

    override fun getGroup(groupPosition: Int): Any? {
        return if (groupPosition < 0 || items.size <= groupPosition) {
            null
        } else items[groupPosition]
    }

    override fun getGroupCount(): Int {
        return items.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return if (groupPosition < 0 || items.size <= groupPosition) {
            -1
        } else items[groupPosition].id.toLong()
    }

    /**
     * cachedView is ignored, so every call inflates a new row. Position 0 returns the
     * menu_first_item layout without binding any item data.
     */
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, cachedView: View?, parent: ViewGroup): View {
        if (groupPosition == 0) {
            return inflater!!.inflate(R.layout.menu_first_item, parent, false)
        }
        val view = inflater!!.inflate(R.layout.menu_item, parent, false)
        val prevItem = items[groupPosition - 1]
        val item = items[groupPosition]
        val nextItem: MenuData?
        if (groupPosition >= items.size - 1) {
            nextItem = null
        } else {
            nextItem = items[groupPosition + 1]
        }
        // True when this row's categoryType differs from the previous row's, meaning the row opens
        // a new category. For types A, A, B, row 1 gets false and row 2 gets true.
        val isCategoryInvisible = prevItem.categoryType != item.categoryType
        // Example: for types A, A, B, row 1 shows a divider because row 2 is A; row 2 shows none.
        val nextItemIsTheSameCategory = nextItem != null && nextItem.categoryType == item!!.categoryType

        //Category name
        val catView = view.findViewById<TextView>(R.id.category_name)
        var categoryName : String? = null;
        if (item.categoryNameResId != null ) {
            categoryName = parent.resources.getString(item.categoryNameResId!!);
        }

        // The heading appears only on a category's first row, and only when categoryIsShown.
        // setText with an Int resolves the string resource.
        if (isCategoryInvisible && item.categoryIsShown) {
            // Category name should be shown in new category
            val actionEntryNameResId = item.categoryNameResId
            if (actionEntryNameResId != null) {
                val categoryName = actionEntryNameResId
                catView.setText(categoryName)
            }
            catView.visibility = View.VISIBLE
        } else {
            catView.visibility = View.GONE
        }

        val label = view.findViewById<TextView>(R.id.label)
        // An empty name leaves whatever text the menu_item layout supplies.
        if (!TextUtils.isEmpty(item.name)) {
            label.text = item.name
        }

        // The drawable is requested with the stored icon size, which is -1 until a resource icon
        // has been measured.
        val leftImgBitmapDrawable = item.getLeftImgDrawable(iconWidth, iconHeight)
        if (null != leftImgBitmapDrawable) {
            label.setCompoundDrawablesWithIntrinsicBounds(leftImgBitmapDrawable, null, null, null)
        }

        if (item.leftImgResId != null) {
            // The size is worked out once, from the first resource icon that decodes, and then
            // reused for every row. The decoded bitmap is already scaled to the screen density, so
            // its size is used as is.
            if (iconWidth < 0 || iconHeight < 0) {
                val metrics = DisplayMetrics()
                activity!!.windowManager.defaultDisplay.getMetrics(metrics)

                var bitmap: Bitmap? = null
                try {
                    // A thrown exception is logged, and a null result is skipped. Either way the
                    // size stays unmeasured, so the next row with a resource icon tries again.
                    bitmap = BitmapFactory.decodeResource(activity!!.resources, item.leftImgResId!!)
                } catch (e: Exception) {
                    Logger.error("MenuSimpleArrayAdapter", "decodeResource exception=" + e.message, e)
                }

                if (bitmap != null) {
                    iconWidth = bitmap.width
                    iconHeight = bitmap.height
                }
            }
            // The resource-id overload replaces any left drawable set from getLeftImgDrawable
            // above.
            label.setCompoundDrawablesWithIntrinsicBounds(item.leftImgResId!!, 0, 0, 0)
        }

        // If the bitmap carries a nine-patch chunk, it is wrapped in a NinePatchDrawable so it
        // stretches with the label. Otherwise it is used as a plain background, and the label
        // height is forced to the bitmap height.
        val Bmg = item.getImageDrawable()
        if (Bmg != null) {
            val bitmap = Bmg.getBitmap()
            if (bitmap != null) {
                val np = bitmap.ninePatchChunk
                if (NinePatch.isNinePatchChunk(np)) {
                    label.setBackgroundDrawable(NinePatchDrawable(activity!!.resources, bitmap, np, Rect(), "name3.9.png"))
                } else {
                    label.setBackgroundDrawable(Bmg)
                    Logger.info("MenuSimpleArrayAdapter", "Set bg bitmap height " + bitmap.height + " width=" + bitmap.width)
                    label.height = Bmg.getBitmap().height
                }
            }
        }

        // Shows the divider only between two consecutive rows of the same category.
        view.findViewById<View>(R.id.divider).visibility = if (nextItemIsTheSameCategory) View.VISIBLE else View.GONE

        return view
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

}
