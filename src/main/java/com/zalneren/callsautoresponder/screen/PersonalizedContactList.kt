/*
 * Shows a list of contacts, each with a personalized message, kept in alphabetical order by a
 * SortedList inside an inner RecyclerView adapter, plus an editor panel that a MotionLayout slides
 * in to add or change messages. The view model emits item events that onItemChanged applies to the
 * adapter, and user actions call back into the view model to add, edit or delete. A new message
 * starts at the add button, goes through a type dialog, then a contact picker or group chooser
 * whose results fill selectedContactIds/Names or groupId and open the editor through setMode.
 * Saving picks its target from those fields. Long-pressing a row enters selection mode, where taps
 * mark rows and toolbar buttons delete or mark all.
 */
package com.zalneren.callsautoresponder.screen

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback
import animation.CardFlipAnimator
import app.binding.PersonalizedListBinding
import app.binding.PersonalizedListItemBinding
import app.data.model.ContactListsDetails
import app.viewmodel.ItemEvent
import app.viewmodel.PersonalizedItemDataEvent
import app.viewmodel.PersonalizedListViewModel
import com.zalneren.keywordmarketingautoresponder.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext
import utils.BackPressHandler
import logging.Logger

class PersonalizedContactList : AppCompatActivity() ,CoroutineScope {
    companion object

    private lateinit var job: Job

    /**
     * Coroutines run on the main dispatcher under the SupervisorJob created in onCreate, so
     * reading this before onCreate throws because job is still uninitialized.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Holds the Int of a Mode entry, not the enum itself, and starts at New (1); setMode compares
     * against it to decide whether the editor must slide closed.
     */
    private var mode = Mode.New.mode

    // Screen states: idle list, message editor open, contact picker, group chooser
    enum class Mode(val mode: Int) {
        New(1),
        Edit(2),
        AddContant(3),
        AddGroup(4)
    }

    /**
     * Filled only by the contact picker result; together with selectedContactNames it takes first
     * place when a message is saved.
     */
    private var selectedContactIds: Array<String>? = null
    private var selectedContactNames: Array<String>? = null
    /**
     * Set from the group chooser result; it is null only when that result carries no Intent.
     */
    private var groupId: Long? = null
    /**
     * The row the user tapped outside selection mode; setMode(Edit) uses it to prefill the editor
     * title and text.
     */
    private var editingItem: ContactListsDetails? = null
    private var statusId: Int? = null
    private var listType: Int? = null
    private var inputMethodManager: InputMethodManager? = null


    private val viewModel: PersonalizedListViewModel by ViewModelLazy(
        PersonalizedListViewModel::class,
        storeProducer = { this.viewModelStore },
        factoryProducer = {
            PersonalizedListViewModel.FACTORY
        },
        extrasProducer = {
            this.defaultViewModelCreationExtras
        }
    )

    private lateinit var binding: PersonalizedListBinding
    private var adapter: ContactAdapter? = null
    /**
     * When true, taps toggle row marks instead of opening the editor, and the delete and mark-all
     * toolbar buttons are shown.
     */
    private var selectionMode = false

    private fun deleteSelectedItems() {
        adapter?.deleteItems()
    }

    private fun registerBackHandler() {
        // The first back press only leaves selection mode; a back press outside selection mode
        // closes the screen.
        BackPressHandler.register(this) {
            if (selectionMode) {
                setSelectionMode(false)
            } else {
                finish()
            }
        }
    }


    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)

        supportActionBar?.run {
            setTitle(getResources().getString(R.string.personalized_list))
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        binding.toolbar.toolbar.navigationIcon?.setTint(getResources().getColor(R.color.white))
        // Delete and mark-all stay hidden until setSelectionMode(true) shows them.
        binding.toolbar.btnDelete.visibility = View.GONE
        binding.toolbar.btnMarkAll.visibility = View.GONE
        binding.toolbar.btnDelete.setOnClickListener{deleteSelectedItems()}
        binding.toolbar.btnMarkAll.setOnClickListener{adapter?.selectAll()}
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onItemChanged(event: PersonalizedItemDataEvent?) {
        Logger.debug("PersonalizedContactList", "onPersonalizedListItemChanged ${event?.personalizedContactDataItem}")
        if (event == null) return
        // REMOVE_ITEM goes through containsItem, which removes the item from the sorted list and
        // returns whether it was there; FINISH_DELETE clears the selection after a delete.
        when (event.itemState) {


            ItemEvent.ADD_ITEM -> event.personalizedContactDataItem?.let {
                adapter?.addItem(it)
            }

            ItemEvent.REMOVE_ITEM -> {
                adapter?.containsItem(event.personalizedContactDataItem)
            }

            ItemEvent.UPDATE_ITEM -> adapter?.refreshItem(event.personalizedContactDataItem)
            ItemEvent.REFRESH_ALL -> adapter?.notifyDataSetChanged()
            ItemEvent.FINISH_DELETE -> adapter?.exitSelection()
            else -> {}
        }
    }

    inner class ContactAdapter(private val context: Context) :
        RecyclerView.Adapter<ContactViewHolder>() {
        /**
         * Rows picked for deletion, matched through the item's equals via indexOf; the same list
         * is handed to the view model by deleteItems.
         */
        private val selectedItems = ArrayList<ContactListsDetails>()

        /**
         * Rows are ordered by display name and identified by contactListData.id, and their
         * contents count as unchanged while the display name is equal.
         */
        private val diffCallback = object : SortedListAdapterCallback<ContactListsDetails>(this) {
            override fun areContentsTheSame(oldItem: ContactListsDetails, newItem: ContactListsDetails): Boolean =
                oldItem.contactListData.displayName == newItem.contactListData.displayName

            override fun compare(data1: ContactListsDetails, data2: ContactListsDetails): Int =
                data1.contactListData.displayName.compareTo(data2.contactListData.displayName)

            override fun areItemsTheSame(item1: ContactListsDetails, item2: ContactListsDetails): Boolean =
                item1.contactListData.id == item2.contactListData.id
        }

        private val sortedList = SortedList(
            ContactListsDetails::class.java,
            diffCallback
        )

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): ContactViewHolder {
            val itemBinding =
                PersonalizedListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ContactViewHolder(itemBinding)
        }

        private fun resetRotation(view: View?) {
            // Recycled views may keep a rotationY left by an earlier flip animation, so it is set
            // back to zero before a new flip starts.
            if (view?.rotationY != 0f) {
                view?.rotationY = 0f
            }
        }

        private fun tintBackground(view: ImageView){
            val bShape = view.background
            // Only a GradientDrawable background is recolored; any other background keeps its own
            // color.
            if (bShape is GradientDrawable) {
                bShape.setColor(Color.parseColor("#cfe9fc"))
            }
        }

        private fun isSelected(item: ContactListsDetails): Boolean {
            return selectedItems.indexOf(item) >= 0
        }

        private fun setItemSelected(
            item: ContactListsDetails,
            userPic: View?,
            userMarked: View?,
            selected: Boolean
        ) {
            // Adding and removing are both guarded, so selecting twice never stores a duplicate
            // and deselecting an absent item does nothing.
            if (selected) {
                if (!isSelected(item)) {
                    selectedItems.add(item)
                }
            } else {
                if (isSelected(item)) {
                    selectedItems.remove(item)
                }
                // Leave selection mode once the last item is deselected
                if (selectedItems.size == 0 && selectionMode) {
                    runOnUiThread {
                        setSelectionMode(false)
                    }
                }
            }
            // The item's own mark is kept equal to the requested state, which onBindViewHolder
            // later compares with selectedItems to spot rows that need to flip.
            item.markedAsDeleted = selected
            resetRotation(userMarked)
            userMarked?.alpha = 1f
            // The flip swaps the visible face between the picture and the mark view; the views are
            // required non-null here.
            CardFlipAnimator().flip(context, userMarked!!, userPic!!, selected)
        }

        fun containsItem(item: ContactListsDetails?) = item?.let { sortedList.remove(it) } ?: false

        /**
         * Finds the item's current position in the sorted list and replaces it there so the row is
         * redrawn.
         */
        fun refreshItem(item: ContactListsDetails?) {
            val index = sortedList.indexOf(item)
            sortedList.updateItemAt(index, item)
        }

        override fun getItemCount() = sortedList.size()

        override fun getItemId(position: Int): Long {
            // Stable ids are enabled in onCreate, so each row's id comes from contactListData.id,
            // and a null id maps to 0.
            return sortedList.get(position).contactListData.id?.toLong() ?: 0L
        }

        fun addItem(dataItem: ContactListsDetails) {
            sortedList.add(dataItem)
        }

        override fun onBindViewHolder(holder: ContactViewHolder, i: Int) {
            val item = sortedList.get(i)

            holder.userName.text = item.contactListData.displayName
            holder.messageView.text = item.messageData?.message
            tintBackground(holder.userPic)

            // Rows are reset to show the picture first, because a recycled holder may still show
            // another item's mark.
            holder.userPic.alpha = 1f
            holder.userMarked.alpha = 0f
            val selected = isSelected(item)
            // Sync the item's mark with the current selection state
            if (item.markedAsDeleted != selected) {
                setItemSelected(item, holder.userPic, holder.userMarked, selectionMode)
            } else if (item.markedAsDeleted) {
                holder.userPic.alpha = 0f
                holder.userMarked.alpha = 1f
            }
            holder.itemLayout.setOnLongClickListener {
                // A long press always turns selection mode on first, then toggles this row, so the
                // first long press marks the row.
                setSelectionMode(true)
                setItemSelected(item, holder.userPic, holder.userMarked, !item.markedAsDeleted)
                true
            }

            holder.itemLayout.setOnClickListener {
                if (selectionMode) {
                    setItemSelected(item, holder.userPic, holder.userMarked, !item.markedAsDeleted)
                } else {
                    // Outside selection mode a tap opens the editor prefilled with this row's
                    // message.
                    applyEditingItem(item)
                }
            }
        }

        fun clearSelection() {
            selectedItems.clear()
        }

        fun deleteItems() {
            // The view model gets the live selectedItems list; the selection is cleared later,
            // when a FINISH_DELETE event calls exitSelection.
            viewModel.deleteItemsById(selectedItems)
        }

        fun exitSelection() {
            setSelectionMode(false)
            clearSelection()
            // Rebinding every row lets onBindViewHolder flip back any row whose mark no longer
            // matches the cleared selection.
            notifyDataSetChanged()
        }

        fun selectAll() {
            val s = sortedList.size()
            for(i in 0 until s){
                val item =sortedList.get(i)
                // Only unmarked rows are added, so rows already selected are not added twice; the
                // range rebind then marks the new ones.
                if(!item.markedAsDeleted){
                    selectedItems.add(item)
                }
            }
            notifyItemRangeChanged(0, sortedList.size())
        }
    }

    class ContactViewHolder(itemBinding: PersonalizedListItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        val userPic = itemBinding.userPic
        val userName = itemBinding.userName
        val itemLayout = itemBinding.layout
        val userMarked = itemBinding.userMarked
        val messageView = itemBinding.personalizedMessage
    }

    private fun openContactsPicker() {
        val contactChooserIntent = Intent(this, ContactsPickerActivity::class.java)
        addContactLauncher.launch(contactChooserIntent)
    }

    private val addContactLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // If the picker returns without RESULT_OK, nothing changes and mode keeps the picker value
        // set by setMode.
        if (it.resultCode == RESULT_OK) {
            selectedContactIds = it.data?.getStringArrayExtra("contactsIds")
            selectedContactNames = it.data?.getStringArrayExtra("contactDisplayNames")

            // Either extra missing or empty counts as no choice and returns to the idle list.
            if(selectedContactIds.isNullOrEmpty() || selectedContactNames.isNullOrEmpty()) {
                setMode(Mode.New.mode)
            } else {
                val displayName =
                    if ((selectedContactIds?.size ?: 0) > 1) {
                        resources.getString(R.string.all_choosed_contacts)
                    } else {
                        selectedContactNames!![0]
                    }

                setDialogTitle(R.string.assign_message_dialog_title, displayName)

                setMode(Mode.Edit.mode)
            }
        }
    }

    private fun openGroupChooser() {
        val groupChooserIntent = Intent(this, GroupChooser::class.java)
        // The screen's status id and list type are passed on to the chooser with the same keys
        // this screen reads from its own Intent.
        groupChooserIntent.putExtra("status_id", statusId)
        groupChooserIntent.putExtra("list_type", listType)

        addGroupOfContactsLauncher.launch(groupChooserIntent)
    }

    private val addGroupOfContactsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == RESULT_OK) {
            groupId = it.data?.getLongExtra("GroupId", -1)
            if (groupId != null) {
                // A missing name falls back to an empty string so the dialog title is still set.
                val groupName = it.data?.getStringExtra("GroupName") ?: ""
                Logger.info("PersonalizedContactList", "addGroupOfContactsLauncher groupName=$groupName")
                setDialogTitle(R.string.assign_message_dialog_title, groupName)
                setMode(Mode.Edit.mode)
            } else{
                setMode(Mode.New.mode)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        job = SupervisorJob()
        Logger.debug("PersonalizedContactList", "onCreate")

        inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        // getIntExtra defaults to 0, so statusId is never null after this, which the non-null
        // assertions in savePersonalizedMessage depend on.
        statusId = getIntent().getIntExtra("status_id", 0)
        listType = getIntent().getIntExtra("list_type", 0)

        // The binding must exist before setupToolbar and the click listeners, which all reach
        // views through it.
        binding = PersonalizedListBinding.inflate(layoutInflater)

        setContentView(binding.root)

        setupToolbar()

        registerBackHandler()

        selectionMode = false

        adapter = ContactAdapter(this).apply {
            setHasStableIds(true)
        }

        // The adapter is attached before observing the view model so that events arriving at once
        // land in the list.
        binding.personalizedList.adapter = adapter

        viewModel.getItems().observe(this) {
            onItemChanged(it)
        }

        // Initialization comes after the observer is registered, so item events it produces are
        // not missed.
        viewModel.initialize(statusId, listType)

        binding.addBtn.setOnClickListener {
            // Leftover picks or an edited row from an earlier attempt are cleared so they cannot
            // take precedence when the new message is saved.
            clearEditor()
            if(selectionMode){
                setSelectionMode(false)
            }
            showTypeDialog()
        }

        binding.addPersonalizedMessage.cancelAddBtn.setOnClickListener {
            clearEditor()
            setMode(Mode.New.mode)
        }

        binding.addPersonalizedMessage.assignMessageNumber.setOnClickListener {
            // The editor stays open when saving fails because the text is empty.
            if (savePersonalizedMessage()) {
                setMode(Mode.New.mode)
            }
        }

        binding.addPersonalizedMessage.personalizedMessage.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // The empty-text error shown by savePersonalizedMessage is hidden as soon as any
                // text is typed.
                if (!TextUtils.isEmpty(s.toString())) {
                    binding.addPersonalizedMessage.errorMessage.visibility = View.GONE
                }
            }
        })
    }

    override fun onDestroy() {
        // Later adapter calls, which all use safe calls, become no-ops once the activity is being
        // destroyed.
        adapter = null
        super.onDestroy()
    }

    private fun clearEditor(){
        // Resets every save target, so with nothing picked and no edited row, saving sends the
        // text nowhere.
        editingItem = null
        selectedContactIds = null
        selectedContactNames = null
        groupId = null
        binding.addPersonalizedMessage.errorMessage.visibility = View.GONE
        binding.addPersonalizedMessage.personalizedMessage.setText("")
    }


    /**
     * Takes the Int of a Mode entry; the picker modes only launch their activity, and their
     * results call back here with Edit or New.
     */
    private fun setMode(w: Int) {
        when (w) {
            Mode.AddGroup.mode -> {
                openGroupChooser()
            }
            Mode.AddContant.mode -> {
                openContactsPicker()
            }
            Mode.Edit.mode -> {
                // For picker flows editingItem was cleared, so the title set by the result
                // callback is kept; for an edited row, title and text come from that row.
                editingItem?.let{ item ->
                    setDialogTitle(R.string.edit_message_dialog_title, item.contactListData.displayName)
                    binding.addPersonalizedMessage.personalizedMessage.setText(item.messageData?.message)
                }

                binding.motionLayout.setTransition(R.id.addPersonilizedMessageTransition)
                binding.motionLayout.transitionToEnd()
            }
            Mode.New.mode -> {
                // The editor slides closed only if it was not already idle, so repeated New calls
                // do not replay the transition.
                if (mode != Mode.New.mode) {
                    binding.motionLayout.transitionToStart()
                }
            }
        }
        // The mode is stored even for picker modes, so a later New call sees a non-New value and
        // closes the editor.
        mode = w
    }

    /**
     * The title is built by replacing a literal %s in the resource string; a null source leaves
     * the current title unchanged.
     */
    private fun setDialogTitle(resourceId: Int, sourceString: String?) {
        sourceString?.let {
            val s = resources.getString(resourceId)
            binding.addPersonalizedMessage.personalizedMessageTitle.setText(s.replace("%s", sourceString))
        }
    }

    private fun applyEditingItem(item: ContactListsDetails?) {
        item?.let {item ->
            editingItem = item
            setMode(Mode.Edit.mode)
        }
    }

    private fun savePersonalizedMessage(): Boolean {
        val inputText = binding.addPersonalizedMessage.personalizedMessage.getText().toString()

        Logger.debug("PersonalizedContactList", "savePersonalizedMessage $inputText")
        if (TextUtils.isEmpty(inputText)) {
            binding.addPersonalizedMessage.errorMessage.visibility = View.VISIBLE
            return false
        } else {
            // The field is cleared only after its text has been read into inputText.
            binding.addPersonalizedMessage.personalizedMessage.setText("")

            // Picked contacts take precedence, then a picked group, then the item being edited
            selectedContactIds?.let {selectedIds ->
                selectedContactNames?.let {selectedNames  ->
                    viewModel.addPersonalizedMessage(
                        statusId!!,
                        selectedIds,
                        selectedNames,
                        inputText
                    )
                    // The picked contacts are consumed here so the next save cannot reuse them.
                    selectedContactIds = null
                    selectedContactNames = null
                }
            }?: run{
                groupId?.let {
                    // The group branch runs only when no contact pair was used and is consumed in
                    // the same way.
                    viewModel.addPersonalizedMessageToGroup(this, statusId!!, it, inputText)
                    groupId = null
                } ?: run{
                    // An edited row is the last fallback; if none is set, the text is dropped but
                    // the editor still closes.
                    editingItem?.let {item ->
                        viewModel.editPersonalizedMessage(
                            item,
                            inputText
                        )
                        editingItem = null
                    }
                }
            }

            setMode(Mode.New.mode)
            hideKeyboard(binding.addPersonalizedMessage.personalizedMessage.windowToken)
            return true
        }
    }

    private fun hideKeyboard(windowToken: IBinder?) {
        inputMethodManager?.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Maps the dialog's list position to a mode: 0 gives AddContant (3), 1 gives AddGroup (4), and
     * any other value, such as -1 for no checked row, gives New (1).
     */
    private fun mapTypeIndex(i: Int): Int {
        return when (i) {
            0 -> Mode.AddContant.mode
            1 -> Mode.AddGroup.mode
            else -> Mode.New.mode
        }
    }

    private fun showTypeDialog() {

        val builder = AlertDialog.Builder(this)

        builder
            .setTitle(R.string.choose_personalized_type)
            .setSingleChoiceItems(R.array.personalized_types, 0) { _, _ ->
            }.setPositiveButton(R.string.btn_ok) { di, i ->
                // The chosen type is read from the dialog's list when OK is pressed
                val item = (di as AlertDialog).listView.checkedItemPosition
                setMode(mapTypeIndex(item))

            }.setNegativeButton(R.string.btn_cancel) { di, i ->
                setMode(Mode.New.mode)
            }.create().show()
    }

    /**
     * Turning the mode off clears the selection and rebinds all rows, which unmarks them through
     * onBindViewHolder.
     */
    private fun setSelectionMode(enabled: Boolean) {

        selectionMode = enabled

        binding.toolbar.btnDelete.visibility = if (enabled) View.VISIBLE else View.GONE
        binding.toolbar.btnMarkAll.visibility = if (enabled) View.VISIBLE else View.GONE

        if (!selectionMode) {
            adapter?.clearSelection()
            adapter?.notifyDataSetChanged()
        }

        // Entering selection mode while the editor is open closes the editor so both are never
        // active together.
        if (selectionMode && mode == Mode.Edit.mode) {
            setMode(Mode.New.mode)
        }


    }

}
