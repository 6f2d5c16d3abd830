/*
 * Base for list screens that show CallItem rows in an ArrayAdapter, track one selected item by id
 * across configuration changes, and can show per-row checkboxes while delete mode is on. When an
 * ActivityQueryHandler query completes for a live activity, the cursor is stored and
 * onCursorLoaded is called. ItemAdapter.getView recycles row views through a ViewHolder kept in
 * the view tag, and sets checkboxes and selection highlight. ItemClickListener updates selectedId
 * and the items' isSelected flags, redraws the list, then calls onItemClicked.
 */
package com.zalneren.callsautoresponder.screen

import android.app.Activity
import android.content.AsyncQueryHandler
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import app.ui.CallItem
import com.zalneren.keywordmarketingautoresponder.R
import logging.Logger
import java.lang.ref.WeakReference

abstract class ListSelectedActivity : BaseActivity() {
    /**
     * Nullable: ItemClickListener returns early while it is null, but restoreItems uses !!, so it
     * must be set before restoreItems is called.
     */
    protected var adapter: ItemAdapter? = null

    /**
     * Id of the single selected item, -1 meaning none. It is written to the saved state in
     * onSaveInstanceState and read back in restoreItems.
     */
    @JvmField
    protected var selectedId: Long = -1

    /**
     * Flag that the delete mode is on. In this mode adapter's item
     * show checkBoxes to select deleted item.
     */
    private var deleteModeOn = false

    /**
     * Cursor that return from the querying items async handler (ActivityQueryHandler)
     */
    private var cursor: Cursor? = null
    /**
     * Returns true only in delete mode, so getView knows it should also set the checkbox's checked
     * state.
     */
    protected fun bindItemSelection(itemPosition: Int, holder: CheckBoxRowHolder): Boolean {
        if (deleteModeOn) {
            showSelectionViews(itemPosition, holder)
            return true
        } else {
            hideSelectionViews(holder)
            return false
        }
    }

    protected fun hideSelectionViews(holder: CheckBoxRowHolder) {
        holder.checkBox?.visibility = View.GONE
        holder.delimiter?.visibility = View.GONE
    }

    /**
     * The listener is replaced on every bind, so a recycled row's checkbox reports the position it
     * currently shows, not an earlier one.
     */
    protected fun showSelectionViews(itemPosition: Int, holder: CheckBoxRowHolder?) {
        holder?.checkBox?.visibility = View.VISIBLE
        holder?.checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            Logger.debug(TAG,
                "onCheckedChanged position=" + itemPosition + " isChecked=" + isChecked + " deleteModeOn=" + deleteModeOn + " buttonView=" + buttonView
            )
            onItemChecked(itemPosition, isChecked)
        };
        holder?.delimiter?.visibility = View.VISIBLE
    }

    /**
     * Hook with an empty default; it receives checkbox changes made in delete mode.
     */
    protected open fun onItemChecked(itemPosition: Int, isChecked: Boolean) {}

    protected open fun createViewHolder(): ViewHolder {
        return ViewHolder()
    }

    @Suppress("UNCHECKED_CAST")
    protected fun getSelectedIds(): ArrayList<Long>? {
        return selectedIds as ArrayList<Long>?
    }

    override fun initContent(savedInstanceState: Bundle?): Boolean = true

    /**
     * Only records the flag; rows change the next time getView binds them.
     */
    override fun onDeleteModeChanged(isOn: Boolean) {
        deleteModeOn = isOn
    }

    protected open fun getItemLayout(): Int {
        return R.layout.simple_list_item
    }

    protected fun getCursor(): Cursor? {
        return cursor
    }

    /**
     * The selected id is restored only when there is saved state. The adapter is then cleared and
     * refilled; a null list leaves it empty.
     */
    protected fun restoreItems(savedInstanceState: Bundle?, calls: ArrayList<CallItem>?) {
        if (savedInstanceState != null) {
            selectedId = savedInstanceState.getLong(EXTRA_SELECTED_ID);
        }
        adapter!!.clear()
        calls?.let { adapter!!.addAll(it) }
    }

    /**
     * The base version ignores inflater and parent. view must be non-null and contain R.id.text,
     * otherwise the !! or the lookup fails.
     */
    protected open fun initViewHolder(
        inflater: LayoutInflater?,
        view: View?,
        parent: ViewGroup?
    ): ViewHolder {
        val holder = createViewHolder();
        val titleView: TextView = view!!.findViewById(R.id.text)

        holder.titleView = titleView

        holder.bindViews(view)
        return holder
    }

    protected open fun showCheckBoxes(): Boolean = false

    protected fun isSelectable(): Boolean = false

    open class ViewHolder : CheckBoxRowHolder() {
        var titleView: TextView? = null
        private var checkBox2: CheckBox? = null
        fun getCheckBox(): CheckBox? {
            return checkBox2;
        }
    }

    /**
     * Default true; getView uses it to decide whether a selected row gets the selected background.
     */
    protected open fun isHighlightSelected(): Boolean = true

    protected fun setCursor(cursor: Cursor?) {
        this.cursor = cursor
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Stores selectedId so restoreItems can read it back after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong(EXTRA_SELECTED_ID, selectedId)
        super.onSaveInstanceState(outState)
    }

    /**
     * Called when some item was clicked
     *
     */
    protected abstract fun onItemClicked(callItem: CallItem?);

    protected abstract fun onCursorLoaded()

    /**
     * The handler is a way to run asynchronous operations on a different thread than that from which the query was made
     */
    protected inner class ActivityQueryHandler(
        context: Context,
        activity: Activity
    ) : AsyncQueryHandler(context.contentResolver) {
        /**
         * Weak reference, so a pending query does not keep a finished activity alive
         */
        private val activityWeakReference: WeakReference<Activity>

        init {
            activityWeakReference = WeakReference(activity)
        }

        // Runs when the async query finishes. A cleared or finishing activity gets the cursor
        // closed and nothing else. A null cursor is ignored and keeps any earlier cursor.
        // Otherwise the cursor is stored on the enclosing activity before onCursorLoaded runs, so
        // the subclass can read it through getCursor.
        override fun onQueryComplete(token: Int, cookie: Any?, cursor: Cursor?) {
            Logger.debug(TAG, "#### onQueryComplete cursor:" + cursor);
            /*
             * Check if the activity is finishing. If so, we need to make sure to close out the cursor.
             */
            val activity = activityWeakReference.get();
            if (activity == null || activity.isFinishing()) {
                if (cursor != null && !cursor.isClosed()) {
                    Logger.debug(TAG, "#### onQueryComplete. Activity finished. Close cursor");
                    cursor.close();
                }
                return;
            }
            if (cursor == null) {
                return;
            }
            setCursor(cursor)
            Logger.debug(TAG, "#### onQueryComplete cursor count=" + cursor?.count);

            onCursorLoaded()
        }
    }

    /**
     * Turns a row click into a selection change, then redraws and notifies the subclass.
     */
    protected inner class ItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            if (Logger.debugEnabled) Logger.debug(TAG, "onItemClick")
            if (adapter == null) {
                return
            }
            val item: CallItem? = adapter?.getItem(position)

            item?.let {
                // Example: with selectedId 5, clicking item 7 selects 7, clears item 5's flag and
                // sets selectedId to 7. Clicking 7 again takes this first branch, so the item
                // stays selected. The middle branch only runs for an item flagged as selected
                // whose id differs from selectedId.
                if (it.id == selectedId) {
                    it.isSelected = true
                } else if (it.isSelected) { // already has been selected
                    it.isSelected = false
                    selectedId = -1;

                } else {
                    it.isSelected = true
                    if (selectedId >= 0) {
                        val previous: CallItem? = adapter!!.findItemById(selectedId)
                        previous?.isSelected = false
                    }
                    selectedId = it.id;
                }
                // Forces every visible row to rebind, so getView repaints the highlight from the
                // new flags.
                adapter!!.notifyDataSetInvalidated()

                onItemClicked(it)
            } ?: run {
                if (Logger.debugEnabled) Logger.debug(TAG, "Error click position : no return item for position ${position}")
            }
        }
    }

    protected inner class ItemAdapter : ArrayAdapter<CallItem?> {

        constructor(context: Context?, resource: Int) : super(context!!, resource)


        /**
         * Adds items one at a time through add; null entries are kept.
         */
        override fun addAll(c: Collection<CallItem?>) {
            for (item in c) {
                super.add(item);
            }
        }


        /**
         * Linear scan that returns the first item with a matching id. A negative id, such as the
         * -1 meaning nothing is selected, returns null at once.
         */
        fun findItemById(id: Long): CallItem? {
            if (id < 0) {
                return null;
            }
            val count = this.count

            for (i in 0..count - 1) {
                val item: CallItem? = this.getItem(i);
                item?.let { if (it.id == id) return it }
            }
            return null;
        }

        /**
         * Requires a non-null item at position; otherwise the !! throws.
         */
        override fun getItemId(position: Int): Long {
            val item: CallItem? = getItem(position);
            return item?.id!!;
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            var view: View?

            val holder: ViewHolder

            // New rows are inflated and get their holder stored in the tag. Recycled rows must
            // carry a ViewHolder tag set by this branch.
            if (convertView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(getItemLayout(), parent, false)
                holder = initViewHolder(inflater, view, parent);
                view!!.setTag(holder)
            } else {
                view = convertView
                holder = view.getTag() as ViewHolder
            }
            val item: CallItem? = getItem(position);
            if (isSelectable()) {
                val checkBox: CheckBox = holder.getCheckBox()!!
                checkBox.visibility = View.VISIBLE
                checkBox.setOnCheckedChangeListener { b: CompoundButton, isChecked: Boolean ->
                    item!!.isChecked = isChecked;
                }
                checkBox.setChecked(item!!.isChecked);
            }

            // The delete checkbox and delimiter are looked up on every bind. Their checked state
            // comes from getSelectedIds and is false when that list is null.
            if (showCheckBoxes()) {
                holder.checkBox = view.findViewById<View>(R.id.delete_id) as CheckBox;
                holder.delimiter = view.findViewById(R.id.checkbox_delim)
                if (bindItemSelection(position, holder)) {
                    val isSelected = getSelectedIds()?.contains(item!!.id) ?: false
                    holder.checkBox?.setChecked(isSelected);
                }
            }
            // The title is set after this hook, so any title text the hook writes is overwritten
            // by item.toString().
            onBindItem(holder, item)
            val titleView = holder.titleView
            titleView!!.text = item.toString()
            // Both branches set a background color, so a recycled row never keeps the highlight of
            // the item it showed before.
            if (!isSelectable()) {
                if (item!!.isSelected && isHighlightSelected()) {
                    view.setBackgroundColor(resources.getColor(R.color.selected_light_bg))
                } else {
                    view.setBackgroundColor(resources.getColor(R.color.light_bg))
                }
                holder.titleView?.setTextColor(resources.getColor(R.color.text));
            }

            return view
        }
    }

    /**
     * Per-row hook with an empty default, called for each bound item before its title is set.
     */
    open fun onBindItem(holder: ViewHolder?, item: CallItem?) {

    }

    companion object {
        private const val EXTRA_SELECTED_ID = "selected_id"
        private const val TAG = "ListSelectedActivity"
    }
}
