/*
 * Shows and edits the block list for one status, identified by the "status_id" intent extra. The
 * activity loads the initial BlockListData items from BlockListViewModel into a SortedList-backed
 * adapter. It then applies the view model's BlockItemDataEvent stream to that adapter as items are
 * added, removed, updated or deleted. New entries come from four paths chosen in a dialog: a
 * single number form, a range form, a contacts picker activity and a group chooser activity, and
 * each path ends in a view model call and a return to the list state. Long-pressing a row enters a
 * delete mode that shows toolbar buttons and lets rows be marked with a flip animation, and the
 * marked set is then handed to the view model.
 */
package com.zalneren.callsautoresponder.screen

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback

import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.keywordmarketingautoresponder.R

import animation.CardFlipAnimator
import app.contacts.ContactsHandler
import androidx.activity.result.contract.ActivityResultContracts
import app.binding.BlockListBinding
import app.binding.BlockListItemBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import app.data.model.BlockListData
import kotlin.coroutines.CoroutineContext
import logging.Logger
import utils.BackPressHandler
import app.viewmodel.BlockItemDataEvent
import app.viewmodel.BlockListViewModel
import app.viewmodel.ItemEvent

/**
 * Implements CoroutineScope with a Job created in onCreate, so coroutineContext can only be read
 * after onCreate has run.
 */
class BlockList : AppCompatActivity(), CoroutineScope {
    private lateinit var job: Job

    /**
     * Read from the intent in onCreate, where a missing extra gives 0; later calls unwrap it with
     * !!, so they rely on onCreate having run first.
     */
    private var statusId: Int? = null

    /**
     * Built lazily on first access from the application, this activity and the intent extras; the
     * first access is in onCreate, when the intent is already available.
     */
    private val viewModel: BlockListViewModel by viewModels {
        BlockListViewModel.create(application as CallsAutoresponderApplication, this, intent.extras)
    }
    private var adapter: BlockListAdapter? = null

    /**
     * True while rows can be marked for deletion; it decides toolbar button visibility, whether a
     * plain row tap marks a row, and what back does.
     */
    private var deleteMode = false
    /**
     * Holds the last value passed to setShowState, which compares against it to skip a transition
     * back to the list when the list is already showing.
     */
    private var showState = SHOW_STATE_BLOCK_LIST
    private var inputMethodManager: InputMethodManager? = null
    private lateinit var binding: BlockListBinding

    /**
     * Both launchers are registered as field initializers, during construction, which is before
     * the activity starts, as registerForActivityResult requires.
     */
    private val pickContactsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        handleContactsResult(it)
    }
    private val groupChooserLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        handleGroupResult(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()

        Logger.log(TAG, "onCreate")
        inputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        statusId = intent.getIntExtra("status_id", 0)
        binding = BlockListBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        setupToolbar()

        deleteMode = false

        setupBackHandler()

        val events = viewModel.events
        events.observe(this) { onEvent(it) }

        // Stable ids come from getItemId, which uses each item's id.
        adapter = BlockListAdapter(this).apply {
            setHasStableIds(true)
        }

        // Loads the initial items in one batch, so the SortedList sorts them and merges its insert
        // notifications.
        adapter?.submitItems(viewModel.items)

        binding.blockList.setAdapter(adapter)

        // The add button does not add anything itself: it leaves delete mode if active and opens
        // the range type dialog.
        binding.addBtn.setOnClickListener { onToggleDeleteClick() }
        binding.addSingleNumber.addBlockNumber.setOnClickListener { onAddSingleClick() }
        binding.addSingleNumber.cancelAddBtn.setOnClickListener { onCancelClick() }
        binding.addRangeOfNumbers.addRangeOfNumbers.setOnClickListener { onSaveRangeClick() }
        binding.addRangeOfNumbers.cancelRangeOfNumbers.setOnClickListener { onCancelClick() }
    }
    /**
     * Up closes the activity, and the call still falls through to the superclass, whose result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onEvent(itemEvent: BlockItemDataEvent?) {
        handleEvent(itemEvent)
    }

    private fun onAddSingleClick() {
        addSingleNumber()
    }

    /**
     * addNumberRange already switches to the list state, so this second call finds showState set
     * and runs no transition.
     */
    private fun onSaveRangeClick() {
        addNumberRange()

        setShowState(SHOW_STATE_BLOCK_LIST)
    }

    private fun onCancelClick() {
        setShowState(SHOW_STATE_BLOCK_LIST)
    }

    /**
     * Back first leaves delete mode, clearing the marks; only a back press outside delete mode
     * finishes the activity.
     */
    private fun setupBackHandler() {
        BackPressHandler.register(this) {
            if (deleteMode) {
                setDeleteMode(false)
            } else {
                finish()
            }
        }
    }

    /**
     * The entered text goes to the view model as is, and this field is not cleared, so it keeps
     * its value the next time the form opens.
     */
    private fun addSingleNumber() {
        val singleNumber = binding.addSingleNumber.blockNumber.text.toString()
        viewModel.addNumber(statusId!!, singleNumber)
        setShowState(SHOW_STATE_BLOCK_LIST)
        hideKeyboard(binding.addSingleNumber.blockNumber.windowToken)
    }

    /**
     * Both range fields are read and then cleared before the view model call, so the form opens
     * empty next time; the keyboard is hidden with the end field's window token.
     */
    private fun addNumberRange() {
        val startNumber = binding.addRangeOfNumbers.startBlockRange.text.toString()
        val endNumber = binding.addRangeOfNumbers.endBlockRange.text.toString()

        binding.addRangeOfNumbers.startBlockRange.setText("")
        binding.addRangeOfNumbers.endBlockRange.setText("")

        viewModel.addRange(statusId!!, startNumber, endNumber)
        setShowState(SHOW_STATE_BLOCK_LIST)
        hideKeyboard(binding.addRangeOfNumbers.endBlockRange.windowToken)
    }

    /**
     * Null events or events without an itemState are ignored. ADD_ITEM inserts at the sorted
     * position, REMOVE_ITEM looks the row up by dataId, UPDATE_ITEM goes to removeItem, which
     * replaces the matching entry in place, REFRESH_ALL rebinds all rows and FINISH_DELETE leaves
     * delete mode.
     */
    private fun handleEvent(event: BlockItemDataEvent?) {
        if (event == null) {
            return
        }
        val itemState = event.itemState ?: return

        when (itemState) {
            ItemEvent.ADD_ITEM -> {
                val addedItem = event.blockDataItem
                if (addedItem != null) {
                    adapter?.addItem(addedItem)
                }
            }
            ItemEvent.REMOVE_ITEM -> {
                adapter?.removeItemById(event.dataId)
            }
            ItemEvent.UPDATE_ITEM -> {
                adapter?.removeItem(event.blockDataItem)
            }
            ItemEvent.REFRESH_ALL -> {
                adapter?.notifyDataSetChanged()
            }
            ItemEvent.FINISH_DELETE -> {
                adapter?.finishDelete()
            }
            else -> {
            }
        }
    }

    /**
     * The delete and mark-all buttons start hidden and appear only through setDeleteMode(true).
     */
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)
        supportActionBar?.apply {
            title = this@BlockList.resources.getString(R.string.block_list)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        binding.toolbar.toolbar.navigationIcon?.setTint(resources.getColor(R.color.white))

        binding.toolbar.btnDelete.visibility = View.GONE
        binding.toolbar.btnMarkAll.visibility = View.GONE
        binding.toolbar.btnDelete.setOnClickListener { deleteMarkedClick(it) }
        binding.toolbar.btnMarkAll.setOnClickListener { markAllItems(it) }
    }

    /**
     * Each form state first selects its own transition and runs it to the end, while the list
     * state runs the current transition back to its start. The two picker states only launch
     * activities and leave the layout as it is. The new state is stored last, so the list check
     * compares against the previous state.
     */
    private fun setShowState(showState: Int) {
        Logger.debug(TAG, "setShowState : $showState")
        when(showState) {
            SHOW_STATE_BLOCK_LIST -> {
                if (this.showState != SHOW_STATE_BLOCK_LIST) {
                    binding.contentLayout.transitionToStart()
                }
            }
            SHOW_STATE_ADD_SINGLE -> {
                binding.contentLayout.setTransition(R.id.addSingleNumberTransition)
                binding.contentLayout.transitionToEnd()
            }
            SHOW_STATE_ADD_RANGE -> {
                binding.contentLayout.setTransition(R.id.addRangeOfNumbersTransition)
                binding.contentLayout.transitionToEnd()
            }
            SHOW_STATE_FROM_CONTACTS -> {
                pickFromContacts()
            }
            SHOW_STATE_FROM_CONTACT_GROUP -> {
                openGroupChooser()
            }
        }
        this.showState = showState
    }

    /**
     * The dialog opens with position 0 checked. Only OK reads the checked position, which
     * mapRangeType turns into a show state, and Cancel returns to the list state.
     */
    private fun showRangeTypeDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.choose_range_type)
        builder.setSingleChoiceItems(R.array.range_types, 0) { _, _ ->
        }
        builder.setPositiveButton(R.string.btn_ok) { di, _ ->
            setShowState(mapRangeType((di as AlertDialog).listView.checkedItemPosition))
        }
        builder.setNegativeButton(R.string.btn_cancel) { _, _ ->
            setShowState(SHOW_STATE_BLOCK_LIST)
        }
        builder.create().show()
    }

    /**
     * Any position outside 0 to 3, such as -1 from checkedItemPosition when nothing is checked,
     * falls back to the list state.
     */
    private fun mapRangeType(itemPosition: Int): Int {
        return when (itemPosition) {
            0 -> {
                SHOW_STATE_ADD_SINGLE
            }
            1 -> {
                SHOW_STATE_ADD_RANGE
            }
            2 -> {
                SHOW_STATE_FROM_CONTACTS
            }
            3 -> {
                SHOW_STATE_FROM_CONTACT_GROUP
            }
            else -> {
                SHOW_STATE_BLOCK_LIST
            }
        }
    }

    private fun onToggleDeleteClick() {
        if (deleteMode) {
            setDeleteMode(false)
        }
        showRangeTypeDialog()
    }

    /**
     * Leaving delete mode clears the adapter's selection and rebinds every row so marks are
     * redrawn. Entering it while a form is open moves the layout back to the list.
     */
    private fun setDeleteMode(deleteMode: Boolean) {
        Logger.log(TAG, "turnDeleteMode $deleteMode")
        this.deleteMode = deleteMode
        binding.toolbar.btnDelete.visibility = if (deleteMode) View.VISIBLE else View.GONE
        binding.toolbar.btnMarkAll.visibility = if (deleteMode) View.VISIBLE else View.GONE
        if (!this.deleteMode) {
            adapter?.clearSelection()
            adapter?.notifyDataSetChanged()
        }
        if (this.deleteMode && showState != SHOW_STATE_BLOCK_LIST) {
            setShowState(SHOW_STATE_BLOCK_LIST)
        }
    }

    private fun deleteMarkedItems() {
        adapter?.deleteSelected()
    }

    private fun hideKeyboard(token: IBinder?) {
        inputMethodManager?.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * With the reference dropped, later event handling reaches the adapter only through safe calls
     * and does nothing.
     */
    override fun onDestroy() {
        adapter = null
        super.onDestroy()
    }

    /**
     * Coroutines launched on this scope run on the main thread and are children of job.
     */
    override val coroutineContext: CoroutineContext
        get() = this@BlockList.job.plus(Dispatchers.Main)

    private fun pickFromContacts() {
        Logger.debug(TAG, "pickFromContacts")
        val intent = Intent(this, ContactsPickerActivity::class.java)
        pickContactsLauncher.launch(intent)
    }

    /**
     * Only RESULT_OK is handled. The contact lookups come from the "contactsIds" string array
     * extra, which may be null and is passed on as is.
     */
    private fun handleContactsResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val data: Intent? = result.data
            val lookupOfContacts = data?.getStringArrayExtra("contactsIds")
            Logger.debug(TAG, "onActivityResult lookupOfContacts=$lookupOfContacts")
            viewModel.addNumbers(statusId!!, lookupOfContacts)
            setShowState(SHOW_STATE_BLOCK_LIST)
        }
    }

    private fun openGroupChooser() {
        val intent = Intent(this, GroupChooser::class.java)
        intent.putExtra("status_id", statusId)
        groupChooserLauncher.launch(intent)
    }

    /**
     * A missing result or missing extra gives group id -1, and that value is still passed to
     * getContactsOfGroup. The group's contacts are read synchronously in the result callback, cast
     * to a list of string arrays and handed to importEntries.
     */
    private fun handleGroupResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val data: Intent? = result.data
            val contactGroup = data?.getLongExtra("GroupId", -1L) ?: -1L
            Logger.debug(TAG, "onActivityResult contactGroup=$contactGroup")
            val contactsIds = ContactsHandler.getInstance(this).getContactsOfGroup(contactGroup, null) as ArrayList<Array<String>>?
            viewModel.importEntries(statusId!!, contactsIds)
            setShowState(SHOW_STATE_BLOCK_LIST)
        }
    }

    private fun markAllItems(view: View) {
        Logger.log(TAG, "mark all items for delete")
        adapter?.selectAll()
    }

    private fun deleteMarkedClick(view: View) {
        Logger.log(TAG, "delete marked items")
        deleteMarkedItems()
    }

    /**
     * Rows live in a SortedList whose callback both orders the items and forwards change
     * notifications to this adapter. selectedItems holds the rows marked in delete mode, matched
     * by BlockListData equality. It is kept alongside each item's markedAsDeleted flag, and
     * bindItem reconciles the two.
     */
    inner class BlockListAdapter(private val context: Context) : RecyclerView.Adapter<BlockListViewHolder>() {
        private val selectedItems = arrayListOf<BlockListData>()
        private val differ: SortedList<BlockListData>

        /**
         * onChanged is not overridden, so update notifications use SortedListAdapterCallback's own
         * handling.
         */
        private val diffCallback = object : SortedListAdapterCallback<BlockListData>(this) {
            override fun onMoved(fromPosition: Int, toPosition: Int) {
                notifyItemMoved(fromPosition, toPosition)
            }

            override fun onInserted(position: Int, count: Int) {
                notifyItemRangeInserted(position, count)
            }

            override fun onRemoved(position: Int, count: Int) {
                notifyItemRangeRemoved(position, count)
            }

            override fun compare(o1: BlockListData?, o2: BlockListData?): Int {
                return compareItems(o1!!, o2!!)
            }

            override fun areContentsTheSame(oldItem: BlockListData?, newItem: BlockListData?): Boolean {
                return isSameContent(oldItem!!, newItem!!)
            }

            override fun areItemsTheSame(item1: BlockListData?, item2: BlockListData?): Boolean {
                return isSameId(item1!!, item2!!)
            }

            private fun isSameId(item1: BlockListData, item2: BlockListData): Boolean {
                return item1.id == item2.id
            }

            // Contacts sort after number ranges
            private fun compareItems(o1: BlockListData, o2: BlockListData): Int {
                // Two contacts compare by name and two ranges by start text, so ranges are ordered
                // as strings: "100" sorts before "20". An item that is neither a contact nor a
                // range returns 0 and counts as equal in order.
                if (isContact(o1) && isContact(o2)) {
                    return o1.contactName!!.compareTo(o2.contactName!!)
                }
                if (isContact(o1) && isRange(o2)) {
                    return 1
                }
                if (isContact(o2) && isRange(o1)) {
                    return -1
                }
                if (isRange(o1) && isRange(o2)) {
                    return o1.startRange!!.compareTo(o2.startRange!!)
                }

                return 0
            }

            // An empty string counts as absent, the same as null.
            private fun isRange(o1: BlockListData) = !o1.startRange.isNullOrEmpty()

            private fun isContact(o1: BlockListData) = !o1.contactName.isNullOrEmpty()

            // Only the names, or else the start ranges, are compared, so changes to phone or end
            // range are not seen. Items with neither a name nor a start range never count as
            // having the same content.
            private fun isSameContent(oldItem: BlockListData, newItem: BlockListData): Boolean {
                if (!oldItem.contactName.isNullOrEmpty() && !newItem.contactName.isNullOrEmpty()) {
                    return oldItem.contactName.equals(newItem.contactName, ignoreCase = false)
                }
                if (!oldItem.startRange.isNullOrEmpty() && !newItem.startRange.isNullOrEmpty()) {
                    return oldItem.startRange.equals(newItem.startRange, ignoreCase = false)
                }
                return false
            }
        }

        /**
         * differ must be created after diffCallback, because property initializers and init blocks
         * run top to bottom.
         */
        init {
            differ = SortedList(BlockListData::class.java, diffCallback)
        }

        /**
         * Null or empty text hides the view with GONE so it takes no space. Recycled rows need
         * visibility set in both branches.
         */
        fun setTextOrHide(kTextView: TextView, text: String?) {
            if (text.isNullOrEmpty()) {
                kTextView.visibility = View.GONE
            } else {
                kTextView.visibility = View.VISIBLE
                kTextView.text = text
            }
        }

        /**
         * Does nothing when the id is null or not found.
         */
        fun removeItemById(dataId: Int?) {
            val index = indexOfItemId(dataId)
            if (index >= 0) {
                differ.removeItemAt(index)
            }
        }

        /**
         * Looks for the item by equality first and then falls back to a scan by id. It replaces
         * the entry with updateItemAt, which lets the SortedList move the entry if its sort key
         * changed. An item that is not found leaves the list unchanged.
         */
        fun removeItem(blockDataItem: BlockListData?) {
            var index = differ.indexOf(blockDataItem)
            if (index < 0) {
                index = indexOfItemId(blockDataItem?.id)
            }
            if (index >= 0) {
                differ.updateItemAt(index, blockDataItem)
            }
        }

        override fun getItemCount(): Int {
            return differ.size()
        }

        /**
         * A null id maps to 0.
         */
        override fun getItemId(position: Int): Long {
            val blockDataItem = differ.get(position)
            return blockDataItem.id?.toLong() ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlockListViewHolder {
            return BlockListViewHolder(
                BlockListItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: BlockListViewHolder, position: Int) {
            bindItem(holder, position)
        }

        /**
         * A range shows as "start - end", for example "100 - 199". A null startRange gives null
         * rangeText, which hides the view. Every bind first resets the avatar and the mark icon to
         * the unmarked look.
         */
        private fun bindItem(holder: BlockListViewHolder, position: Int) {
            val itemData = differ.get(position)
            setTextOrHide(holder.nameView, itemData.contactName)
            setTextOrHide(holder.phoneView, itemData.phone)
            val rangeText = itemData.startRange?.let {
                "$it - ${itemData.endRange}"
            }
            setTextOrHide(holder.rangeView, rangeText)

            applyGradientColor(holder.userPic)
            holder.userPic.alpha = 1f
            holder.markedIcon.alpha = 0f
            // When the stored flag and the selection list disagree, toggleSelection is called with
            // deleteMode as the target: outside delete mode it unmarks the row, inside delete mode
            // it marks it. When both agree and the row is marked, the mark icon is shown without
            // animation.
            if ((itemData.markedAsDeleted == true) != isItemSelected(itemData)) {
                toggleSelection(itemData, holder.userPic, holder.markedIcon, deleteMode)
            } else if (itemData.markedAsDeleted == true) {
                holder.userPic.alpha = 0f
                holder.markedIcon.alpha = 1f
            }
            // A long press enters delete mode and flips this row's mark; a plain tap flips the
            // mark only while delete mode is on.
            holder.rootLayout.setOnLongClickListener {
                setDeleteMode(true)
                toggleSelection(itemData, holder.userPic, holder.markedIcon, itemData.markedAsDeleted != true)
                true
            }
            holder.rootLayout.setOnClickListener {
                if (deleteMode) {
                    toggleSelection(itemData, holder.userPic, holder.markedIcon, itemData.markedAsDeleted != true)
                }
            }
        }

        /**
         * Recolors the avatar background only when it is a GradientDrawable and leaves any other
         * drawable unchanged.
         */
        private fun applyGradientColor(view: ImageView) {
            val drawable = view.background

            if (drawable is GradientDrawable) {
                val newColor = Color.parseColor("#cfe9fc")
                drawable.setColor(newColor)
            }
        }

        /**
         * Adds the item to selectedItems or removes it, without adding duplicates, and stores the
         * same value in markedAsDeleted. Unmarking the last selected item while in delete mode
         * leaves delete mode through runOnUiThread. The mark icon's rotation is reset before the
         * flip so each animation starts from a flat card. Both views must be non-null.
         */
        private fun toggleSelection(itemData: BlockListData, userPic: View?, userMarkedIcon: View?, selected: Boolean) {
            if (selected) {
                if (!isItemSelected(itemData)) {
                    selectedItems.add(itemData)
                }
            } else {
                if (isItemSelected(itemData)) {
                    selectedItems.remove(itemData)
                }
                if (selectedItems.size == 0 && deleteMode) {
                    this@BlockList.runOnUiThread {
                        setDeleteMode(false)
                    }
                }
            }
            itemData.markedAsDeleted = selected
            resetRotation(userMarkedIcon)
            userMarkedIcon?.alpha = 1f
            CardFlipAnimator().flip(context, userMarkedIcon!!, userPic!!, selected)
        }

        private fun resetRotation(card: View?) {
            if (card?.rotationY != 0f) {
                card?.rotationY = 0f
            }
        }

        /**
         * Matching goes through indexOf, so it depends on how BlockListData defines equals.
         */
        private fun isItemSelected(itemData: BlockListData): Boolean {
            return selectedItems.indexOf(itemData) >= 0
        }

        /**
         * Linear scan over the sorted list; a null id returns -1 without scanning.
         */
        private fun indexOfItemId(dataId: Int?): Int {
            if (dataId != null) {
                for (i in 0 until differ.size()) {
                    val item = differ.get(i)
                    if (item.id == dataId) {
                        return i
                    }
                }
            }
            return -1
        }

        fun addItem(addedItem: BlockListData) {
            differ.add(addedItem)
        }

        /**
         * Only empties the list. Items keep their markedAsDeleted flags, and the next bind sees
         * the mismatch and unmarks them when delete mode is off.
         */
        fun clearSelection() {
            selectedItems.clear()
        }

        /**
         * Hands the view model the live selection list itself, not a copy.
         */
        fun deleteSelected() {
            viewModel.deleteItems(selectedItems)
        }

        /**
         * Runs on FINISH_DELETE. setDeleteMode(false) hides the toolbar buttons, and the rebind
         * resets each row's mark.
         */
        fun finishDelete() {
            this@BlockList.setDeleteMode(false)
            clearSelection()
            notifyDataSetChanged()
        }

        /**
         * Adds inside one batch so the SortedList merges notifications. An item that matches an
         * existing one by both compare and areItemsTheSame replaces it instead of being added
         * twice.
         */
        fun submitItems(items: List<BlockListData>) {
            differ.beginBatchedUpdates()
            for (item in items) {
                differ.add(item)
            }
            differ.endBatchedUpdates()
        }

        /**
         * Selects every item whose flag is not set, without setting the flag. The rebind that
         * follows sees flag false but selected true, so it calls toggleSelection with deleteMode,
         * which marks the row while delete mode is on.
         */
        fun selectAll() {
            for (i in 0 until differ.size()) {
                val item = differ.get(i)
                if (item.markedAsDeleted != true) {
                    selectedItems.add(item)
                }
            }
            notifyItemRangeChanged(0, differ.size())
        }

    }

    /**
     * Holds each row's views once per holder, so binding does not look them up again.
     */
    class BlockListViewHolder(itemBinding: BlockListItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        val rootLayout: ConstraintLayout = itemBinding.itemLayout
        val userPic: ImageView = itemBinding.userPic
        val markedIcon: ImageView = itemBinding.userMarkedIcon
        val nameView: TextView = itemBinding.userName
        val phoneView: TextView = itemBinding.phoneNumber
        val rangeView: TextView = itemBinding.rangeOfNumbers
    }

    /**
     * Show states are plain Ints, and setShowState handles only these five values.
     */
    companion object {
        private const val TAG = "BlockList"

        private const val SHOW_STATE_BLOCK_LIST = 1
        private const val SHOW_STATE_ADD_SINGLE = 2
        private const val SHOW_STATE_ADD_RANGE = 3
        private const val SHOW_STATE_FROM_CONTACTS = 4
        private const val SHOW_STATE_FROM_CONTACT_GROUP = 5
    }
}
