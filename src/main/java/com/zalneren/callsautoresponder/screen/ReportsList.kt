/*
 * Shows the list of message-sending reports, lets the user mark rows for deletion and exports logs
 * to a CSV file chosen in the system picker. ReportListViewModel feeds rows through ItemDataEvent
 * values, which handleListItemChange applies to the inner ReportsAdapter. ExportLogViewModel
 * reports export progress through its state, which handleState turns into progress-bar and dialog
 * updates. Delete mode is state shared by the activity and the adapter. A long click turns it on,
 * and back, an emptied selection or a finished delete turns it off. Export goes through a
 * file-name dialog, an optional storage-permission request on older Android, and the
 * create-document picker, in that order.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.format.DateFormat
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.binding.ReportListBinding
import app.binding.ReportListItemBinding
import app.dialogs.AlertDialogFragment
import app.data.model.SendingMessagesCounts
import app.ui.Constants
import app.ui.UiUtils
import app.viewmodel.ExportLogViewModel
import app.viewmodel.ExportLogDataEvent
import app.viewmodel.SyncState
import app.viewmodel.ItemDataEvent
import app.viewmodel.ItemDeleteInfo
import app.viewmodel.ItemEvent
import app.viewmodel.ReportListViewModel
import animation.CardFlipAnimator
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.keywordmarketingautoresponder.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger
import java.sql.Date
import java.util.ArrayList
import java.util.HashSet
import kotlin.coroutines.CoroutineContext

class ReportsList : AppCompatActivity(), CoroutineScope {
    companion object {
        private const val TAG = "ReportsList"
        /**
         * Request code that lets onRequestPermissionsResult tell the storage request made by
         * ensureStoragePermission apart from any other request.
         */
        private const val PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_RU = 19

        @JvmStatic
        fun doOnReadPermissionGranted() {
        }

        /** The reports screen while it is in front (onResume to onPause); null otherwise. */
        private var shown: ReportsList? = null

        /** New sent reports (SenderService): the reports screen in front loads its list again. */
        @JvmStatic
        fun refresh() {
            // When no reports screen is in front, nothing happens, because onResume reloads the
            // list anyway when the screen comes back.
            val screen = shown ?: return
            // The adapter and RecyclerView may only be touched on the main thread, and the caller
            // may be on another thread.
            screen.runOnUiThread {
                screen.adapter?.clearItems()
                screen.mainViewModel.loadReportList()
            }
        }

        /** A profile's run has ended (StatusHandler): as refresh. */
        @JvmStatic
        fun resetCompanion() = refresh()

    }

    private lateinit var binding: ReportListBinding
    private lateinit var job: Job
    /**
     * True while rows are being marked for deletion. Back presses, row clicks and bind decisions
     * read it, and only setDeleteMode writes it.
     */
    private var deleteMode: Boolean = false
    private var adapter: ReportsAdapter? = null
    /**
     * The file-name field of the most recent export dialog, kept so the name can still be read
     * after the dialog closes and a permission request returns.
     */
    private var fileNameInput: EditText? = null
    /**
     * Created lazily on first access with the factory below, and it survives configuration changes
     * like any activity-scoped view model.
     */
    private val mainViewModel by viewModels<ReportListViewModel> { createMainFactory() }
    private val reportsViewModel by viewModels<ExportLogViewModel> { createSentFactory() }

    /**
     * Registration has to happen while the activity is being constructed, which is why this is a
     * property initializer; the picker's result is routed to handleCreateFileResult.
     */
    private val createFileLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(StartActivityForResult(), ::handleCreateFileResult)

    /**
     * Coroutines launched from the activity run on the main thread and are all cancelled together
     * when job is cancelled in onDestroy.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A SupervisorJob lets one failed child coroutine end without cancelling the others; it
        // must exist before anything calls launch.
        job = SupervisorJob()

        Logger.i(TAG, "onCreate")
        binding = ReportListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()

        deleteMode = false
        adapter = ReportsAdapter(this)
        // Stable ids come from getItemId, which returns each report's id, so RecyclerView can keep
        // its views matched to rows across changes.
        adapter?.setHasStableIds(true)
        binding.reportList.adapter = adapter

        // Both observers follow the activity lifecycle, so events are delivered only while the
        // screen is at least started.
        mainViewModel.getItems().observe(this) { handleListItemChange(it) }
        reportsViewModel.state.observe(this) { handleState(it!!) }

        // When export is not allowed, the button is removed from the layout entirely instead of
        // just being disabled.
        if (Constants.isExportAllowed(this)) {
            binding.exportBtn.setOnClickListener { onExportClick(it) }
        } else {
            binding.exportBtn.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.i(TAG, "onResume: clear -> list initialization")
        // The list is rebuilt on every resume. Clearing first means rows added afterwards through
        // ADD_ITEM events start from an empty list instead of duplicating old rows.
        adapter?.clearItems()
        mainViewModel.loadReportList()
        shown = this
    }

    override fun onPause() {
        // The identity check stops an older instance that pauses later from unregistering a newer
        // instance that has already resumed.
        if (shown === this) shown = null
        super.onPause()
    }

    override fun onDestroy() {
        // With the adapter nulled, late refresh calls or events hit only the null-safe calls and
        // change nothing; cancelling job stops any export coroutine still running in this scope.
        adapter = null
        job.cancel()
        super.onDestroy()
    }

    /**
     * In delete mode, back only leaves delete mode and clears the marks; the screen closes on the
     * next back press.
     */
    override fun onBackPressed() {
        if (deleteMode) {
            setDeleteMode(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes this screen instead of going through the parent activity.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Logger.d(TAG, "onRequestPermissionsResult requestCode=$requestCode")

        // For Android 9 or less
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_RU) {
            // Only the first result is checked because exactly one permission is requested. On
            // grant, export resumes with the name still held in fileNameInput; a denial silently
            // ends the export.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                exportWithEnteredName()
            }
        }
    }

    private fun createMainFactory(): ViewModelProvider.Factory = ReportListViewModel.initializer

    /**
     * The export view model is built from the application object, so the application must be a
     * CallsAutoresponderApplication.
     */
    private fun createSentFactory(): ViewModelProvider.Factory = ExportLogViewModel.createFactory(
        application as CallsAutoresponderApplication
    )

    /// /////////////////////////////////////////////////////////////////////////////////////////////
    // Export messages and results
    /// /////////////////////////////////////////////////////////////////////////////////////////////

    private fun launchCreateFile(name: String) {
        // Opens the system "create document" picker for a CSV file and suggests the entered name
        // plus ".csv", e.g. "report" becomes "report.csv". The initial-folder hint is only added
        // on Android 10 and higher.
        Logger.i(TAG, "createFile $name")
        val pickerInitialUri = Uri.parse(Environment.DIRECTORY_DOWNLOADS)
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/csv"
            putExtra(Intent.EXTRA_TITLE, "$name.csv")
            // Optionally, specify a URI for the directory that should be opened in
            // the system file picker before your app creates the document.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri)
            }
        }
        createFileLauncher.launch(intent)
    }

    /**
     * Gets the picked file's URI and hands it to exportLogFile when the picker returns OK. Any
     * other result, including the user backing out, shows the not-valid-file-name error dialog.
     */
    private fun handleCreateFileResult(result: ActivityResult) {
        Logger.i(TAG, "createFileResultLauncher resultCode ${result.resultCode}")
        if (result.resultCode == Activity.RESULT_OK) {
            val fileUri: Any = result.data?.data ?: ""
            exportLogFile(fileUri.toString())
        } else {
            showErrorProgress(resources.getString(R.string.export_logs_not_valid_file_name))
        }

    }

    private fun exportWithEnteredName() {
        launchCreateFile(fileNameInput?.text.toString())
    }

    private fun deleteMarkedItems() {
        adapter?.deleteSelected()
    }

    /**
     * Posts to the UI thread so it can be called from anywhere. It hides the progress bar and
     * shows a closable info dialog, replacing a null message so the dialog still opens.
     */
    private fun showErrorProgress(message: String?) {
        Logger.i(TAG, "errorProgress message=$message")
        runOnUiThread {
            binding.progressBar.visibility = View.GONE
            val fragment: AlertDialogFragment = AlertDialogFragment.Builder.newInstanceWithMessageResources(
                31, R.string.info_title, message ?: "", R.string.btn_close
            )
            fragment.show(supportFragmentManager, "alertdialog")
        }
    }

    private fun exportLogFile(fileUri: String) {
        Logger.i(TAG, "exportLogFile fileUri=$fileUri")
        // Runs on the activity scope, on the main dispatcher. Start, progress, finish and error
        // come back through reportsViewModel.state into handleState.
        launch {
            reportsViewModel.exportGeneralLogs(fileUri)
        }
    }

    /**
     * Below Android 10, writing needs WRITE_EXTERNAL_STORAGE. If it is missing, the request is
     * started and false returned, and the export continues in onRequestPermissionsResult. On newer
     * versions this always returns true.
     */
    private fun ensureStoragePermission(): Boolean {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_RU
                )
                return false
            }
        }
        return true
    }

    /**
     * Hides the progress bar and shows the export-success dialog; it posts to the UI thread like
     * showErrorProgress.
     */
    private fun showFinishProgress() {
        Logger.i(TAG, "finishProgress")
        runOnUiThread {
            binding.progressBar.visibility = View.GONE
            val fragment: AlertDialogFragment = AlertDialogFragment.Builder.newInstanceWithResources(
                30, R.string.info_title, R.string.export_sucess_msg, R.string.btn_close
            )
            fragment.show(supportFragmentManager, "alertdialog")
        }
    }


    /// /////////////////////////////////////////////////////////////////////////////////////////////
    // UI
    /// /////////////////////////////////////////////////////////////////////////////////////////////
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)
        supportActionBar?.apply {
            title = resources.getString(R.string.sent_list_title)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        binding.toolbar.toolbar.navigationIcon?.setTint(resources.getColor(R.color.white))

        // The delete and mark-all buttons stay hidden until setDeleteMode(true) shows them.
        binding.toolbar.btnDelete.visibility = View.GONE
        binding.toolbar.btnMarkAll.visibility = View.GONE
        binding.toolbar.btnDelete.setOnClickListener { onDeleteClick(it) }
        binding.toolbar.btnMarkAll.setOnClickListener { onMarkAllClick(it) }
    }

    private fun onDeleteClick(view: View) {
        Logger.i(TAG, "delete marked items")
        deleteMarkedItems()
    }

    private fun onMarkAllClick(view: View) {
        Logger.i(TAG, "mark all items for delete")
        adapter?.selectAll()
    }

    private fun onExportClick(view: View) = showExportDialog()

    /**
     * START shows the bar, PROGRESS moves it, and FINISH and ERROR hide it behind a dialog; NONE
     * leaves the screen unchanged.
     */
    private fun handleState(state: ExportLogDataEvent) {
        when (state.itemState) {
            SyncState.NONE -> {}
            SyncState.START -> showProgress()
            SyncState.PROGRESS -> setProgress(state.progress)
            SyncState.FINISH -> {
                showFinishProgress()
            }
            SyncState.ERROR -> {
                showErrorProgress(state.message)
            }
        }
    }

    /**
     * A null event falls into the else branch and is ignored, and an ADD_ITEM without a row object
     * adds nothing. REMOVE_ITEM removes a row by its id, and an unknown id is ignored by
     * removeItem.
     */
    private fun handleListItemChange(event: ItemDataEvent?) {
        Logger.i(TAG, "onReportListItemChanged: ${event?.itemState} ")
        when (event?.itemState) {
            ItemEvent.ADD_ITEM -> event.sentCountItem?.let { adapter?.addItem(it) }
            ItemEvent.REMOVE_ITEM -> adapter?.removeItem(event.dataId)
            ItemEvent.REFRESH_ALL -> adapter?.notifyDataSetChanged()
            ItemEvent.FINISH_DELETE -> adapter?.cancelDeleteMode()
            else -> {}
        }
    }

    private fun setProgress(progress: Int?) {
        // A null progress resets the bar to 0.
        binding.progressBar.progress = progress ?: 0
    }

    /**
     * Builds and shows the export dialog each time. It replaces fileNameInput with the new
     * dialog's field, so only the latest entered name is ever exported.
     */
    private fun showExportDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.enter_file_name_title)
        val viewGroup = layoutInflater.inflate(R.layout.export_file_dialog, null)
        val messageWithLink: TextView = viewGroup.findViewById(R.id.message_with_link)
        val link = resources.getString(R.string.enter_file_name_link_text)
        val href = resources.getString(R.string.enter_file_name_href)

        // set text with link
        val spannableString = SpannableStringBuilder()
            .append(resources.getString(R.string.enter_file_name_descr))
            .append("  ")
            .append(link)
        // The span covers exactly the appended link text, e.g. a 10-char description, two spaces
        // and a 4-char link give length 16 and a span from 12 to 16.
        spannableString.setSpan(LinkSpan(href, this), spannableString.length - link.length, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        messageWithLink.text = spannableString
        messageWithLink.setLinksClickable(true)
        // enable the links in the text view
        messageWithLink.movementMethod = LinkMovementMethod.getInstance()

        fileNameInput = viewGroup.findViewById(R.id.enter_file_name_et)
        builder.setView(viewGroup)
        builder.setPositiveButton(R.string.btn_export) { di, i -> onExportConfirmed(di, i) }
        builder.setNegativeButton(R.string.btn_cancel) { di, i -> onExportCancelled(di, i) }

        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    private fun onExportConfirmed(dialog: DialogInterface, index: Int) {
        // When a permission request is pending, the export is deferred to
        // onRequestPermissionsResult. The dialog is dismissed either way, and fileNameInput still
        // holds its field for the later read.
        if (ensureStoragePermission()) {
            exportWithEnteredName()
        }
        dialog.dismiss()
    }

    private fun onExportCancelled(dialog: DialogInterface, index: Int) = dialog.dismiss()

    private fun showProgress() {
        binding.progressBar.visibility = View.VISIBLE
    }

    /**
     * The only writer of deleteMode; it also shows or hides the two toolbar buttons to match.
     */
    private fun setDeleteMode(value: Boolean) {
        Logger.i(TAG, "turnDeleteMode $value")
        deleteMode = value
        binding.toolbar.btnDelete.visibility = if (value) View.VISIBLE else View.GONE
        binding.toolbar.btnMarkAll.visibility = if (value) View.VISIBLE else View.GONE
        // Leaving delete mode drops every mark and rebinds all rows so their marked overlays are
        // reset.
        if (!deleteMode) {
            // cancel selection and update items UI
            adapter?.clearSelection()
            adapter?.notifyDataSetChanged()
        }
    }

    /// /////////////////////////////////////////////////////////////////////////////////////////////
    // Adapter
    /// /////////////////////////////////////////////////////////////////////////////////////////////
    inner class ReportsAdapter(private val context: Context) : RecyclerView.Adapter<ReportItemHolder>() {
        private val items = ArrayList<SendingMessagesCounts>()
        private val selectedKeys = HashSet<ItemDeleteInfo>()
        /**
         * Captured once when the adapter is created and used as the reference date for formatting
         * every row's start time.
         */
        private val currentDate = Date(System.currentTimeMillis())
        /**
         * Read once from the device setting; a change while the screen is open is not picked up
         * until a new adapter is created.
         */
        private val is24Hour = DateFormat.is24HourFormat(context)
        private val colors = context.resources.getIntArray(R.array.colors_array)

        private fun lastPosition() = items.size - 1
        /**
         * Colors repeat every ten rows, e.g. position 13 uses colors[3].
         */
        private fun getItemColor(position: Int) = colors[position % 10]

        /**
         * Does a linear scan that compares each position's stable id. On an empty list the range
         * 0..-1 is empty, so it returns null.
         */
        private fun findPositionById(id: Int): Int? {
            for (index in 0..lastPosition()) {
                if (getItemId(index) == id.toLong()) {
                    return index
                }
            }
            return null
        }

        private fun isSelected(id: Int, profileId: Int, runId: Int) = selectedKeys.contains(ItemDeleteInfo(id, profileId, runId))

        /**
         * Marks every row whose flag is not yet set and redraws it. The row's own flag is set
         * later, when onBindViewHolder sees the key and calls setItemSelected with the current
         * deleteMode.
         */
        fun selectAll() {
            for ((index, item) in items.withIndex()) {
                if (!item.isComplete()) {
                    selectedKeys.add(ItemDeleteInfo(item.getId(), item.getProfileId(), item.getRunId()))
                    notifyItemChanged(index)
                }
            }
        }

        fun addItem(sentDataItem: SendingMessagesCounts) {
            items.add(sentDataItem)
            // After the add, lastPosition is the new row's index, e.g. size 3 gives index 2.
            notifyItemInserted(lastPosition())
        }

        fun clearItems() {
            items.clear()
            notifyDataSetChanged()
        }

        fun clearSelection() {
            selectedKeys.clear()
        }

        /**
         * Hands the current selection to the view model. The resulting removals and the end of
         * delete mode come back as REMOVE_ITEM and FINISH_DELETE events.
         */
        fun deleteSelected() = mainViewModel.deleteMarkedItems(selectedKeys)

        /**
         * Runs on FINISH_DELETE to leave delete mode, clear the marks and redraw every row.
         */
        fun cancelDeleteMode() {
            setDeleteMode(false)
            clearSelection()
            notifyDataSetChanged()
        }

        fun removeItem(id: Int) {
            val position = findPositionById(id)
            position?.let {
                items.removeAt(it)
                notifyItemRemoved(it)
            }
        }

        override fun getItemCount(): Int = items.size
        /**
         * Out-of-range positions give NO_ID, so findPositionById and stable-id lookups never index
         * past the list.
         */
        override fun getItemId(position: Int): Long = if (position < 0 || position >= items.size) RecyclerView.NO_ID else items[position].getId().toLong()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportItemHolder {
            val itemBinding = ReportListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ReportItemHolder(itemBinding)
        }

        /**
         * Holders are recycled, so every field is rewritten on each bind. A channel's row is shown
         * only when its count is above 0, and the marked overlay starts hidden.
         */
        override fun onBindViewHolder(holder: ReportItemHolder, position: Int) {
            val data = items[position]
            Logger.d(TAG, "onBindViewHolder position $position $data")
            holder.apply {
                profileName.text = data.getProfileName()
                startSendingTime.text = UiUtils.formatDateTime(data.getStartSendingTime(), currentDate, is24Hour)
                sentCount.text = "${data.getSmsCount()}"
                whatsCount.text = "${data.getWhatsCount()}"
                whatsBusinessCount.text = "${data.getWhatsBusinessCount()}"
                facebookCount.text = "${data.getFacebookCount()}"
                googleVoiceCount.text = "${data.getGoogleVoiceCount()}"
                hangoutsCount.text = "${data.getHangoutsCount()}"
                instagramCount.text = "${data.getInstagramCount()}"
                telegramCount.text = "${data.getTelegramCount()}"
                linkedinCount.text = "${data.getLinkedInCount()}"
                viberCount.text = "${data.getViberCount()}"
                skypeCount.text = "${data.getSkypeCount()}"
                lineCount.text = "${data.getLineCount()}"
                kakaoTalkCount.text = "${data.getKakaoTalkCount()}"
                signalCount.text = "${data.getSignalCount()}"
                discordCount.text = "${data.getDiscordCount()}"
                msTeamsCount.text = "${data.getMsTeamsCount()}"

                sentLayout.visibility = if (data.getSmsCount() > 0) View.VISIBLE else View.GONE
                whatsLayout.visibility = if (data.getWhatsCount() > 0) View.VISIBLE else View.GONE
                whatsBusinessLayout.visibility = if (data.getWhatsBusinessCount() > 0) View.VISIBLE else View.GONE
                facebookLayout.visibility = if (data.getFacebookCount() > 0) View.VISIBLE else View.GONE
                googleVoiceLayout.visibility = if (data.getGoogleVoiceCount() > 0) View.VISIBLE else View.GONE
                hangoutsLayout.visibility = if (data.getHangoutsCount() > 0) View.VISIBLE else View.GONE
                instagramLayout.visibility = if (data.getInstagramCount() > 0) View.VISIBLE else View.GONE
                telegramLayout.visibility = if (data.getTelegramCount() > 0) View.VISIBLE else View.GONE
                linkedinLayout.visibility = if (data.getLinkedInCount() > 0) View.VISIBLE else View.GONE
                viberLayout.visibility = if (data.getViberCount() > 0) View.VISIBLE else View.GONE
                skypeLayout.visibility = if (data.getSkypeCount() > 0) View.VISIBLE else View.GONE
                lineLayout.visibility = if (data.getLineCount() > 0) View.VISIBLE else View.GONE
                kakaoTalkLayout.visibility = if (data.getKakaoTalkCount() > 0) View.VISIBLE else View.GONE
                signalLayout.visibility = if (data.getSignalCount() > 0) View.VISIBLE else View.GONE
                discordLayout.visibility = if (data.getDiscordCount() > 0) View.VISIBLE else View.GONE
                msTeamsLayout.visibility = if (data.getMsTeamsCount() > 0) View.VISIBLE else View.GONE

                applyItemColor(position, userpic)
                userMarked.alpha = 0.0f // made visible again when the item gets marked

                // sync the marked state of the item with the selection
                val selected = isSelected(data.getId(), data.getProfileId(), data.getRunId())
                // Trace: if the key is selected, the row is always redrawn with the current
                // deleteMode. If it is unselected but its flag is set, the row is redrawn too,
                // which clears the flag when not in delete mode. If both are false, nothing
                // changes.
                if (data.isComplete() != selected || selected) {
                    setItemSelected(data, userpic, userMarked, deleteMode)
                }

                // A long click enters delete mode and toggles this row. Returning true consumes
                // the event so the plain click listener does not also fire.
                sentList.setOnLongClickListener {
                    setDeleteMode(true)
                    setItemSelected(data, userpic, userMarked, !data.isComplete())
                    true // true because consuming event (long click)
                }
                // In delete mode a tap toggles the row's mark; otherwise it opens the details for
                // this profile and run.
                sentList.setOnClickListener {
                    if (deleteMode) {
                        setItemSelected(data, userpic, userMarked, !data.isComplete())
                    } else {
                        openDetailsScreen(data.getProfileId(), data.getRunId())
                    }
                }
            }
        }

        /**
         * Adds or removes the row's key, mirrors the result into the row's complete flag and plays
         * the flip between userpic and the overlay. Removing the last key while in delete mode
         * also leaves delete mode.
         */
        private fun setItemSelected(item: SendingMessagesCounts, userpic: ImageView, userMarked: View, selected: Boolean) {
            Logger.d(TAG, "markItemAsDeleted $selected")
            if (selected) {
                selectedKeys.add(ItemDeleteInfo(item.getId(), item.getProfileId(), item.getRunId()))
            } else {
                selectedKeys.remove(ItemDeleteInfo(item.getId(), item.getProfileId(), item.getRunId()))
                if (selectedKeys.isEmpty() && deleteMode) {
                    runOnUiThread {
                        // nothing is marked anymore
                        setDeleteMode(false)
                    }
                }
            }
            item.setComplete(selected)
            // The rotation is reset before each flip, so the animation always starts from a flat
            // view.
            userMarked.resetRotation()
            userMarked.alpha = 1.0f

            CardFlipAnimator().flip(context, userMarked, userpic, selected)
        }

        private fun applyItemColor(position: Int, userpic: ImageView) {
            val background = userpic.background
            // Only a GradientDrawable background can be recolored this way; any other background
            // is left as it is.
            if (background is GradientDrawable) background.setColor(getItemColor(position))
        }

        private fun View.resetRotation() {
            if (rotationY != 0.0f) {
                rotationY = 0.0f
            }
        }

        /**
         * Passes the profile and run ids as "profile_id" and "run_id" extras to ReportsDetailList.
         */
        private fun openDetailsScreen(profileId: Int, runId: Int) {
            Logger.d(TAG, "openDetailsReportsScreen profileId:$profileId runId:$runId")
            val intent = Intent(context, ReportsDetailList::class.java)
            intent.putExtra("profile_id", profileId)
            intent.putExtra("run_id", runId)
            context.startActivity(intent)
        }
    }

    /// /////////////////////////////////////////////////////////////////////////////////////////////
    // Holders
    /// /////////////////////////////////////////////////////////////////////////////////////////////
    class ReportItemHolder(itemBinding: ReportListItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        val sentList: LinearLayout = itemBinding.root
        val userpic: ImageView = itemBinding.userpic
        val userMarked: ImageView = itemBinding.userMarked
        val startSendingTime: TextView = itemBinding.startSendingTime
        val profileName: TextView = itemBinding.profileName
        val sentCount: TextView = itemBinding.sentCount
        val whatsCount: TextView = itemBinding.whatsCount
        val whatsBusinessCount: TextView = itemBinding.whatsBusinessCount
        val facebookCount: TextView = itemBinding.facebookCount
        val googleVoiceCount: TextView = itemBinding.googleVoiceCount
        val hangoutsCount: TextView = itemBinding.hangoutsCount
        val instagramCount: TextView = itemBinding.instagramCount
        val telegramCount: TextView = itemBinding.telegramCount
        val linkedinCount: TextView = itemBinding.linkedinCount
        val viberCount: TextView = itemBinding.viberCount
        val skypeCount: TextView = itemBinding.skypeCount
        val lineCount: TextView = itemBinding.lineCount
        val kakaoTalkCount: TextView = itemBinding.kakaoTalkCount
        val signalCount: TextView = itemBinding.signalCount
        val discordCount: TextView = itemBinding.discordCount
        val msTeamsCount: TextView = itemBinding.msTeamsCount

        val sentLayout: View = itemBinding.sentLayout
        val whatsLayout: LinearLayout = itemBinding.whatsLayout
        val whatsBusinessLayout: LinearLayout = itemBinding.whatsBusinessLayout
        val facebookLayout: LinearLayout = itemBinding.facebookLayout
        val googleVoiceLayout: LinearLayout = itemBinding.googleVoiceLayout
        val hangoutsLayout: LinearLayout = itemBinding.hangoutsLayout
        val instagramLayout: LinearLayout = itemBinding.instagramLayout
        val telegramLayout: LinearLayout = itemBinding.telegramLayout
        val linkedinLayout: LinearLayout = itemBinding.linkedinLayout
        val viberLayout: LinearLayout = itemBinding.viberLayout
        val skypeLayout: LinearLayout = itemBinding.skypeLayout
        val lineLayout: LinearLayout = itemBinding.lineLayout
        val kakaoTalkLayout: LinearLayout = itemBinding.kakaoTalkLayout
        val signalLayout: LinearLayout = itemBinding.signalLayout
        val discordLayout: LinearLayout = itemBinding.discordLayout
        val msTeamsLayout: LinearLayout = itemBinding.msTeamsLayout
    }
}
