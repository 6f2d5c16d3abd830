/*
 * Shows the sent-message items of one profile run and lets the user delete items or export the
 * run's log to a CSV file. Item changes come from ReportDetailListViewModel as events that the
 * inner adapter applies to its own list. Export progress comes back the same way from
 * ExportLogViewModel and drives the progress bar and the result dialogs. Export goes through a
 * file-name dialog, then a storage permission check on older Android versions, then the system
 * document picker, and finally a coroutine on the activity's scope. Delete mode is shared between
 * the activity and the adapter: the activity flag controls the toolbar buttons and back behaviour,
 * and the adapter keeps the selected row ids.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.format.DateFormat
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import animation.CardFlipAnimator
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.keywordmarketingautoresponder.R
import app.contacts.ContactsHandler
import app.binding.ReportDetailsItemBinding
import app.binding.ReportDetailsListBinding
import app.dialogs.AlertDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.data.model.SendingMessagesData
import app.ui.Constants
import app.ui.UiUtils
import androidx.activity.addCallback
import logging.Logger
import app.viewmodel.ExportLogDataEvent
import app.viewmodel.ExportLogViewModel
import app.viewmodel.ItemDetailsDataEvent
import app.viewmodel.ItemEvent
import app.viewmodel.ReportDetailListViewModel
import app.viewmodel.SyncState
import java.sql.Date
import kotlin.coroutines.CoroutineContext

class ReportsDetailList : AppCompatActivity(), CoroutineScope {

    /**
     * Supervisor job behind this activity's coroutine scope; it is created in onCreate and
     * cancelled in onDestroy.
     */
    private lateinit var job: Job
    /**
     * Set to null in onDestroy, so callers reach it through safe calls that do nothing once the
     * activity is torn down.
     */
    private var adapter: SentItemsAdapter? = null
    private lateinit var binding: ReportDetailsListBinding
    private val exportViewModel: ExportLogViewModel by viewModels {
        createViewModelFactory(this)
    }
    private val reportsViewModel: ReportDetailListViewModel by viewModels {
        createReportsFactory()
    }
    /**
     * Registered in a property initializer so registration happens before the activity starts, as
     * the result API requires. It receives the document picker result: on RESULT_OK the chosen URI
     * string, or an empty string when the intent carries no data, is handed to the export. Any
     * other result shows the invalid-file-name error.
     */
    private val createFileLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Logger.info(TAG, "createFileResultLauncher resultCode ${result.resultCode}")
        if (result.resultCode == Activity.RESULT_OK) {
            val intent: Intent? = result.data
            val fileUri = intent?.data?.toString() ?: ""
            exportLogFile(fileUri)
        } else {
            showError(
                getString(
                    R.string.export_logs_not_valid_file_name
                )
            )
        }
    }
    /**
     * Holds the EditText from the most recent file-name dialog, so the name can still be read
     * after the permission request returns.
     */
    private var fileNameInput: EditText? = null
    /**
     * Both ids come from the launching intent and default to 0; they pick which report details are
     * loaded and exported.
     */
    private var profileId: Int = 0
    private var runId: Int = 0
    /**
     * True while items can be selected for deletion; it toggles the toolbar delete buttons and
     * changes what a tap or the back key does.
     */
    private var deleteMode: Boolean = false

    /**
     * A null progress is shown as 0.
     */
    fun updateProgress(progress: Int?) {
        binding.progressBar.progress = progress ?: 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = SupervisorJob()
        profileId = intent.getIntExtra("profile_id", 0)
        runId = intent.getIntExtra("run_id", 0)
        Logger.info(TAG, "onCreate profileId=$profileId runId=$runId")

        binding = ReportDetailsListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()

        registerBackCallback()

        // Delete mode always starts off on creation; the adapter below starts with an empty
        // selection.
        deleteMode = false
        // Stable ids are set before the adapter is attached, because RecyclerView rejects that
        // change once observers are registered. getItemId supplies each item's row id.
        adapter = SentItemsAdapter(this).apply {
            setHasStableIds(true)
        }
        binding.reportList.adapter = adapter

        // Each LiveData observer is tied to this activity's lifecycle, so events arrive only while
        // it is active.
        reportsViewModel.getItems().observe(this) { event ->
            handleItemChangeEvent(this, event)
        }

        exportViewModel.state.observe(this) { event ->
            handleStateEvent(this, event)
        }

        // When export is not allowed, the button is removed from the layout and gets no click
        // handler.
        if (Constants.isExportAllowed(this)) {
            binding.exportBtn.setOnClickListener { v -> onExportClicked(this, v) }
        } else {
            binding.exportBtn.visibility = View.GONE
        }
    }

    private fun handleItemChangeEvent(
        reportsDetailList: ReportsDetailList,
        event: ItemDetailsDataEvent?
    ) {
        reportsDetailList.onReportDetailsListItemChanged(event)
    }

    private fun handleStateEvent(
        reportsDetailList: ReportsDetailList,
        event: ExportLogDataEvent
    ) {
        reportsDetailList.handleExportState(event)
    }

    override fun onDestroy() {
        adapter = null
        job.cancel()
        super.onDestroy()
    }

    /**
     * Sends the text of the last file-name dialog to the document picker as the base file name.
     */
    private fun exportWithEnteredName() {
        createFile(fileNameInput?.text.toString())
    }

    /**
     * The toolbar up arrow closes the screen; the event is still passed on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Logger.debug(TAG, "onRequestPermissionsResult requestCode=$requestCode")
        // 19 is the request code used for the storage permission request
        if (requestCode == 19) {
            // The export continues only when the first result is a grant; a denial or a cancelled
            // request, which gives an empty array, just drops it.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                exportWithEnteredName()
            }
        }
    }

    /**
     * The list is rebuilt on every resume, for example after returning from the help link or the
     * file picker. It is emptied first because the reload delivers ADD_ITEM events that append to
     * the adapter.
     */
    override fun onResume() {
        super.onResume()

        adapter?.clearItems()
        reportsViewModel.loadReportDetails(profileId, runId)
    }

    /**
     * Returns true when the export can go ahead at once. Below Android Q without
     * WRITE_EXTERNAL_STORAGE it requests the permission with code 19 and returns false, and
     * onRequestPermissionsResult then resumes the export. From Q on it always returns true.
     */
    private fun ensureStoragePermission(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                19
            )
            return false
        }
        return true
    }

    /**
     * Opens the system create-document picker for a CSV file named after the entered text plus
     * ".csv". For a name of "run5" the suggested file is "run5.csv". The initial-location extra is
     * only added from Android Q on.
     */
    private fun createFile(mPickerName: String) {
        Logger.info(TAG, "createFile $mPickerName")
        val uri = Uri.parse(Environment.DIRECTORY_DOWNLOADS)
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/csv"
            putExtra(Intent.EXTRA_TITLE, "$mPickerName.csv")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
            }
        }

        createFileLauncher.launch(intent)
    }

    /**
     * Runs the export on this activity's scope, which uses the main dispatcher. Progress and the
     * result come back through exportViewModel.state rather than a return value. Cancelling job in
     * onDestroy cancels an export that is still running here.
     */
    private fun exportLogFile(fileUri: String) {
        Logger.info(TAG, "exportLogFile fileUri:$fileUri profileId:$profileId runId:$runId")
        launch {
            exportViewModel.exportDetailLogs(
                fileUri,
                profileId,
                runId
            )
        }
    }

    /**
     * Needs the Application object to be a CallsAutoresponderApplication; the cast throws
     * otherwise.
     */
    private fun createViewModelFactory(reportsDetailList: ReportsDetailList): ViewModelProvider.Factory {
        val application = reportsDetailList.application as CallsAutoresponderApplication
        return ExportLogViewModel.createFactory(application)
    }

    private fun setupToolbar() {
        // create and attach toolbar
        val toolbar = binding.toolbarBinding.toolbar
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            title = resources.getString(R.string.sent_list_title)
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

        // The navigation icon is tinted white to show against the toolbar.
        toolbar.navigationIcon?.setTint(resources.getColor(R.color.white))

        // Delete and mark-all start hidden; turnDeleteMode shows them only while delete mode is
        // on.
        binding.toolbarBinding.btnDelete.visibility = View.GONE
        binding.toolbarBinding.btnMarkAll.visibility = View.GONE
        binding.toolbarBinding.btnDelete.setOnClickListener { v -> onDeleteClicked(this, v) }
        binding.toolbarBinding.btnMarkAll.setOnClickListener { v -> onMarkAllClicked(this, v) }
    }

    private fun registerBackCallback() {
        // While delete mode is on, back leaves delete mode and keeps the screen; otherwise it
        // closes the activity.
        onBackPressedDispatcher.addCallback(this) {
            if (deleteMode) {
                turnDeleteMode(false)
            } else {
                finish()
            }
        }
    }

    /**
     * Updates the flag and the two toolbar buttons together. When turning off, the selection is
     * cleared and every row is rebound. On rebind, each item that is still marked no longer
     * matches the empty selection, so onBindViewHolder unmarks it and flips its icon back.
     */
    private fun turnDeleteMode(deleteMode: Boolean) {
        Logger.info(TAG, "turnDeleteMode $deleteMode")
        this.deleteMode = deleteMode
        binding.toolbarBinding.btnDelete.visibility = if (this.deleteMode)
            View.VISIBLE else View.GONE
        binding.toolbarBinding.btnMarkAll.visibility = if (this.deleteMode)
            View.VISIBLE else View.GONE

        if (!this.deleteMode) {
            adapter?.clearSelection()
            adapter?.notifyDataSetChanged()
        }
    }

    private fun onMarkAllClicked(reportsDetailList: ReportsDetailList, view: View) {
        Logger.info(TAG, "mark all items for delete")
        reportsDetailList.adapter?.selectAllForDeletion()
    }

    /**
     * Delete selected items that are marked as deleted
     */
    private fun onDeleteClicked(reportsDetailList: ReportsDetailList, view: View) {
        Logger.info(TAG, "delete marked items")
        reportsDetailList.deleteMarkedItems()
    }

    /**
     * Uses the view model's ready-made initializer factory, which needs no arguments from this
     * activity.
     */
    private fun createReportsFactory(): ViewModelProvider.Factory {
        return ReportDetailListViewModel.initializer
    }

    private fun onExportClicked(reportsDetailList: ReportsDetailList, view: View) {
        reportsDetailList.showFileNameDialog()
    }

    /**
     * Builds the export dialog: a help text with a clickable link, a file-name field, and Export
     * and Cancel buttons.
     */
    private fun showFileNameDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.enter_file_name_title)
        val mInflatter: LayoutInflater = layoutInflater
        val view: View = mInflatter.inflate(R.layout.export_file_dialog, null)

        val lWithUrl: TextView =
            view.findViewById<View>(R.id.message_with_link) as TextView
        val descriptionText: String = resources.getString(R.string.enter_file_name_link_text)
        val fullText: String = resources.getString(R.string.enter_file_name_descr)
        val href: String = resources.getString(R.string.enter_file_name_href)
        val clickableSpan: ClickableSpan = ExportLinkSpan(href, this)
        // The link span covers only the text after the two spaces. For example, a 10-character
        // description, 2 spaces and a 5-character link text give a length of 17, so the span runs
        // from 12 to 17.
        val updatedText = SpannableStringBuilder()
            .append(fullText)
            .append("  ")
            .append(descriptionText)
            .apply {
                setSpan(
                    clickableSpan,
                    length - descriptionText.length,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        lWithUrl.text = updatedText
        lWithUrl.linksClickable = true
        // Without LinkMovementMethod the TextView does not send touches to the ClickableSpan, so
        // the link would not respond.
        lWithUrl.movementMethod = LinkMovementMethod.getInstance()

        fileNameInput = view.findViewById<View>(R.id.enter_file_name_et) as EditText

        builder.setView(view)
        // When a permission request is needed, the export resumes from onRequestPermissionsResult
        // instead. The dialog is dismissed in both cases, and the entered name stays available
        // through fileNameInput.
        builder.setPositiveButton(R.string.btn_export) { dialog, id ->
            if (ensureStoragePermission()) {
                exportWithEnteredName()
            }
            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.btn_cancel) { dialog, id ->
            dialog.dismiss()
        }
        val alert: AlertDialog = builder.create()
        alert.show()
    }

    /**
     * Can be called from any thread, because the dialog work is posted to the UI thread.
     */
    fun showError(message: String?) {
        Logger.info(TAG, "errorProgress message=$message")
        runOnUiThread {
            showExportError(this, message)
        }
    }

    /**
     * Hides the progress bar and shows an alert with the given message. A null message falls back
     * to the generic export error text.
     */
    private fun showExportError(reportsDetailList: ReportsDetailList, message: String?) {
        reportsDetailList.binding.progressBar.visibility = View.GONE
        val newMessage = message ?: reportsDetailList.getString(R.string.export_error_msg)
        val dialog = AlertDialogFragment.newInstanceWithMessageResources(
            31,
            R.string.info_title,
            newMessage,
            R.string.btn_close
        )
        dialog.show(reportsDetailList.supportFragmentManager, "alertdialog")
    }

    private fun showProgress() {
        binding.progressBar.visibility = View.VISIBLE
    }

    /**
     * Can be called from any thread, because it posts the success dialog to the UI thread.
     */
    fun showFinishProgress() {
        Logger.info(TAG, "finishProgress")
        runOnUiThread { showFinishProgressDialog(this) }
    }

    private fun showFinishProgressDialog(reportsDetailList: ReportsDetailList) {
        reportsDetailList.binding.progressBar.visibility = View.GONE
        val dialog = AlertDialogFragment.newInstance(
            30,
            R.string.info_title,
            R.string.export_sucess_msg,
            R.string.btn_close
        )
        dialog.show(reportsDetailList.supportFragmentManager, "alertdialog")
    }

    /**
     * Coroutines launched from this activity run on the main thread. Because the job is a
     * SupervisorJob, one failed launch does not cancel the others.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Holds direct references to an item row's views, so binding does not look them up again.
     */
    class SentItemViewHolder(itemBinding: ReportDetailsItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        val itemLayout = itemBinding.container
        val recipientView = itemBinding.recipient
        val sendTypeView = itemBinding.sendType
        val stateView = itemBinding.state
        val startTimeView = itemBinding.startingTime
        val avatarView: ImageView = itemBinding.userpic
        val markedIcon: ImageView = itemBinding.userMarked
    }

    /**
     * Sends the current selection to the view model. The screen leaves delete mode only when a
     * FINISH_DELETE event comes back.
     */
    private fun deleteMarkedItems() {
        adapter?.deleteSelected()
    }

    /**
     * A null event, or a state with no branch here, is ignored. REMOVE_ITEM removes by row id, not
     * by position.
     */
    private fun onReportDetailsListItemChanged(event: ItemDetailsDataEvent?) {
        Logger.info(TAG, "onReportDetailsListItemChanged $event")
        when (event?.itemState) {
            ItemEvent.ADD_ITEM -> {
                event.sentDataItem?.let { adapter?.addItem(it) }
            }

            ItemEvent.REMOVE_ITEM -> {
                adapter?.removeItem(event.dataId)
            }

            ItemEvent.REFRESH_ALL -> {
                adapter?.notifyDataSetChanged()
            }

            ItemEvent.FINISH_DELETE -> {
                adapter?.finishDeleteMode()
            }

            else -> {}
        }
    }

    /**
     * Maps each export state to the UI: START shows the bar, PROGRESS moves it, and FINISH and
     * ERROR hide it and show a dialog. NONE does nothing.
     */
    private fun handleExportState(event: ExportLogDataEvent) {
        when (event.itemState) {
            SyncState.NONE -> {}
            SyncState.START -> {
                showProgress()
            }

            SyncState.PROGRESS -> {
                updateProgress(event.progress)
            }

            SyncState.FINISH -> {
                showFinishProgress()
            }

            SyncState.ERROR -> {
                showError(event.message)
            }
        }
    }

    companion object {
        private val TAG = "ReportsDetailList"

        /**
         * Maps a sending-type code to its label resource. Any code not listed, such as 0 or 1,
         * falls back to the SMS label. For example, 9 gives the Telegram label and 18 gives the
         * calls label.
         */
        fun getTypeLabelRes(sendingType: Int): Int {
            return when (sendingType) {
                18 -> R.string.type_calls
                2 -> R.string.type_mms
                3 -> R.string.type_whatsapp
                4 -> R.string.type_whatsapp_business
                5 -> R.string.type_facebook
                6 -> R.string.type_google_voice
                7 -> R.string.type_hangouts
                8 -> R.string.type_instagram
                9 -> R.string.type_telegram
                10 -> R.string.type_linkedin
                11 -> R.string.type_viber
                12 -> R.string.type_skype
                13 -> R.string.type_line
                14 -> R.string.type_kakao_talk
                15 -> R.string.type_signal
                16 -> R.string.type_discord
                17 -> R.string.type_ms_teams
                else -> R.string.type_sms
            }
        }
    }

    /**
     * An inner class so it can read the activity's deleteMode, call turnDeleteMode and reach
     * reportsViewModel. Items are kept in arrival order, and the selection is kept as a set of row
     * ids apart from each item's own marked flag.
     */
    inner class SentItemsAdapter(private val mContext: Context) :
        RecyclerView.Adapter<SentItemViewHolder>() {

        private val items = ArrayList<SendingMessagesData>()
        /**
         * Captured once when the adapter is created and used as the reference point when sending
         * times are formatted. The 12/24-hour setting below is also read only once.
         */
        private val currentDate: Date = Date(System.currentTimeMillis())
        private val contactImageLoader: ContactsHandler =
            ContactsHandler.getInstance(mContext)
        private val is24HourFormat: Boolean = DateFormat.is24HourFormat(mContext)

        /**
         * Row ids of items chosen for deletion. It is a set, so selecting the same row twice has
         * no extra effect.
         */
        private val selectedIds = HashSet<Int>()

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Items without a row id report id 0, so several of them would share one stable id.
         */
        override fun getItemId(position: Int): Long {
            return (items[position].getRowId() ?: 0).toLong()
        }

        override fun onBindViewHolder(holder: SentItemViewHolder, position: Int) {
            val item: SendingMessagesData = items[position]
            Logger.debug(
                TAG,
                "onBindViewHolder ${item.getDisplayName()} position markedAsDeleted " +
                    "${item.isMarkedAsDeleted()} $position $item"
            )
            // The recipient is the stored display name, then a name found through the contact
            // lookup key, then the phone number.
            var displayName = item.getDisplayName()
            if (TextUtils.isEmpty(displayName)) {
                displayName =
                    contactImageLoader.getDisplayNameByLookup(item.getLookup()) ?: ""
            }
            val recipient: String = if (TextUtils.isEmpty(displayName)) {
                item.getPhoneNumber()
            } else {
                displayName
            }

            holder.recipientView.text = recipient
            loadAvatar(holder.avatarView, item)
            // The marked icon is hidden on every bind because recycled views can still carry a
            // previous row's state.
            holder.markedIcon.alpha = 0f

            // handle item marked as deleted
            item.getRowId()?.let {
                // Brings the item's marked flag in line with selectedIds, using the current
                // deleteMode as the new mark. For example, after selectAllForDeletion adds an id
                // and rebinds, the item is unmarked but selected, so with delete mode on it
                // becomes marked and flips. After turnDeleteMode(false) clears the set, a marked
                // item is unselected, so it is unmarked.
                if (item.isMarkedAsDeleted() != isSelected(it)) {
                    toggleSelection(
                        item, holder.avatarView,
                        holder.markedIcon, deleteMode
                    )
                }
            }
            holder.stateView.setText(R.string.sent_general)

            holder.sendTypeView.setText(
                getTypeLabelRes(item.getSendType())
            )

            holder.startTimeView.text =
                UiUtils.formatDateTime(
                    item.getSendingTime().getTime(),
                    currentDate, is24HourFormat
                )

            // Listeners are set again on every bind so they refer to the item now at this
            // position.
            holder.itemLayout.setOnLongClickListener { view ->
                onItemLongClicked(this@ReportsDetailList, this, item, holder, view)
            }
            holder.itemLayout.setOnClickListener { view ->
                onItemClicked(this@ReportsDetailList, this, item, holder, view)
            }
        }

        /**
         * Tries the item's own bitmap, then a contact photo by lookup key, then a photo by phone
         * number. If all three give null, the image is cleared.
         */
        private fun loadAvatar(
            imageView: ImageView,
            item: SendingMessagesData
        ) {
            var photo = item.getBitmap()
            if (photo == null) {
                if (!TextUtils.isEmpty(item.getLookup())) {
                    photo = contactImageLoader.getContactPhotoByLookup(
                        item.getLookup()
                    )
                }
                if (photo == null && !TextUtils.isEmpty(item.getPhoneNumber())) {
                    photo = contactImageLoader.getContactPhotoByPhone(
                        item.getPhoneNumber()
                    )
                }
            }
            imageView.setImageBitmap(photo)
            imageView.invalidate()
        }

        /**
         * A long press turns on delete mode and flips this item's mark. Returning true consumes
         * the event, so no plain click follows it.
         */
        private fun onItemLongClicked(
            reportsDetailList: ReportsDetailList,
            adapter: SentItemsAdapter,
            item: SendingMessagesData,
            viewHolder: SentItemViewHolder,
            view: View
        ): Boolean {
            reportsDetailList.turnDeleteMode(true)
            adapter.toggleSelection(
                item, viewHolder.avatarView, viewHolder.markedIcon,
                !item.isMarkedAsDeleted()
            )
            return true
        }

        /**
         * Outside delete mode a tap does nothing.
         */
        private fun onItemClicked(
            reportsDetailList: ReportsDetailList,
            adapter: SentItemsAdapter,
            item: SendingMessagesData,
            viewHolder: SentItemViewHolder,
            view: View
        ) {
            if (reportsDetailList.deleteMode) {
                adapter.toggleSelection(
                    item, viewHolder.avatarView, viewHolder.markedIcon,
                    !item.isMarkedAsDeleted()
                )
            }
        }

        private fun resetRotation(view: View?) {
            // the view can be already animated and have some rotation value,
            // this removes that rotation
            if (view != null && view.rotationY != 0f) {
                view.rotationY = 0f
            }
        }

        /**
         * Linear scan comparing stable ids. It returns null when no item has the id, including on
         * an empty list, where the range 0..-1 is empty.
         */
        private fun findPositionById(id: Int): Int? {
            val lastPosition = items.size - 1
            for (position in 0..lastPosition) {
                if (getItemId(position) == id.toLong()) {
                    return position
                }
            }
            return null
        }

        private fun getLastPosition(): Int {
            return items.size - 1
        }

        private fun isSelected(id: Int): Boolean {
            return selectedIds.contains(id)
        }

        /**
         * Appends the item and reports the insert at the new last position, which is the position
         * of the added item.
         */
        fun addItem(sentDataItem: SendingMessagesData) {
            items.add(sentDataItem)
            notifyItemInserted(getLastPosition())
        }

        fun clearItems() {
            items.clear()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SentItemViewHolder {
            val from = LayoutInflater.from(parent.context)
            val itemLayout = ReportDetailsItemBinding.inflate(from, parent, false)
            return SentItemViewHolder(itemLayout)
        }

        /**
         * The argument is a row id. An id that is not in the list is ignored.
         */
        fun removeItem(item: Int) {
            Logger.info(TAG, "removeItem $item")
            val indexOfItem = findPositionById(item)
            if (indexOfItem != null) {
                items.removeAt(indexOfItem)
                notifyItemRemoved(indexOfItem)
            }
        }

        /**
         * Adds the row id to the selection or removes it, then stores the mark on the item and
         * flips the marked icon against the avatar. The icon's rotation is reset and it is made
         * visible before the flip starts. Items without a row id are left untouched.
         */
        private fun toggleSelection(
            item: SendingMessagesData,
            avatarView: View?, markedAsDeletedView: View,
            selectMark: Boolean
        ) {
            item.getRowId()?.let {
                if (selectMark) {
                    selectedIds.add(it)
                } else {
                    selectedIds.remove(it)
                    // Unselecting the last selected item while in delete mode leaves delete mode
                    // automatically.
                    if (selectedIds.isEmpty() && deleteMode) {
                        runOnUiThread { exitDeleteMode(this@ReportsDetailList) }
                    }
                }

                item.setMarkedAsDeleted(selectMark)
                resetRotation(markedAsDeletedView)
                markedAsDeletedView.alpha = 1f
                CardFlipAnimator().flip(
                    mContext, markedAsDeletedView,
                    avatarView!!, selectMark
                )
            }
        }

        private fun exitDeleteMode(reportsDetailList: ReportsDetailList) {
            reportsDetailList.turnDeleteMode(false)
        }

        fun clearSelection() {
            selectedIds.clear()
        }

        /**
         * The live selection set is passed as is, not a copy.
         */
        fun deleteSelected() {
            reportsViewModel.deleteMarkedItems(selectedIds)
        }

        /**
         * Called after the view model reports that deletion finished. It clears the selection
         * again and rebinds all rows, so any leftover marks are cleared on rebind.
         */
        fun finishDeleteMode() {
            turnDeleteMode(false)
            clearSelection()
            notifyDataSetChanged()
        }

        /**
         * Items that are already marked are skipped. Every other item gets its id added and is
         * rebound. The rebind then sets its mark through the mismatch check in onBindViewHolder,
         * which marks it only while delete mode is on.
         */
        fun selectAllForDeletion() {
            for (ii in 0 until items.size) {
                val reportItem = items[ii]
                if (!reportItem.isMarkedAsDeleted()) {
                    selectedIds.add(getItemId(ii).toInt())
                    notifyItemChanged(ii)
                }
            }
        }
    }
}
