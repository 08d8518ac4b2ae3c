/*
 * Shows the records of received transfers in a one-page ViewPager and lets the user enter an edit
 * mode to select records, then send, share or delete them. The edit flag, the selection and the
 * record lists live in ViewModels scoped to the activity, so other screens of that activity share
 * them and they outlive this fragment's view. Select-all, clear-all and refresh requests go out as
 * posts on ViewClickHelper channels. The HIDE_PROGRESS event comes back to end a select-all run.
 * Each new query result is copied into receiveRecords and then checked on disk, and the user is
 * offered a cleanup when files are gone.
 */
package com.elvino.transfer.record

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.activation.state.Logger2
import app.clicks.setOnSafeClickListener
import app.common.AppContext
import app.common.DisplayUtils
import app.common.FileUtils
import app.common.util.ApplicationUtils
import app.common.util.showLongToast
import app.data.dao.TransferRecordCleaner
import app.events.ViewClickHelper
import app.transfer.record.ExistingFilesSuspendLambda
import app.transfer.record.ReceiveRecordToPermissionDirections
import app.sender.nav.SenderSettingLauncher
import com.google.android.material.tabs.TabLayoutMediator
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.viewmodel.ClickSendOrReceiveVM
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.ReceiveRedPointViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.record.adapter.ReceiveRecordTitleAdapter
import com.elvino.transfer.record.viewmodel.ReceiveRecordViewModel
import java.io.File
import kotlinx.android.synthetic.main.frag_receice_file.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Also passes the same layout to BaseFragment; onCreateView inflates it itself.
 */
class ReceiveRecordFragment : BaseFragment(R.layout.frag_receice_file) {

    companion object {
        /**
         * Tag for every Logger2 call in this fragment.
         */
        const val TAG = "ReceiveRecordFragment"
        /**
         * Posted on the clear_all_key channel instead of "clearAll" when closeEdit finds the
         * database update flag set.
         */
        const val UPDATE_DBING = "updateDbing"
        /**
         * Event name that registerSelectAllListener listens for to end a select-all or clear-all
         * run.
         */
        const val HIDE_PROGRESS = "HideProgress"
    }

    /**
     * Lazy, so requireActivity is only reached after the fragment is attached; every ViewModel
     * here is fetched from the activity so the state is shared.
     */
    private val mainViewModel: MainViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }

    private val receiveRecordViewModel: ReceiveRecordViewModel by lazy {
        ViewModelProvider(requireActivity())[ReceiveRecordViewModel::class.java]
    }
    private val senderFileSelectedViewModel: SenderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity())[SenderFileSelectedViewModel::class.java]
    }
    private val receiveRedPointViewModel: ReceiveRedPointViewModel by lazy {
        ViewModelProvider(requireActivity())[ReceiveRedPointViewModel::class.java]
    }
    private val clickSendOrReceiveVM: ClickSendOrReceiveVM by lazy {
        ViewModelProvider(requireActivity())[ClickSendOrReceiveVM::class.java]
    }

    /**
     * Built when the fragment is constructed; its listener is hooked up in initData.
     */
    private val senderSettingLauncher = SenderSettingLauncher(this)
    private val onSenderSettingLaunchListener =  SenderSettingListener(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_receice_file, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initData sets the adapter and the first view state before listeners and
        // observers can touch those views.
        initData()
        initListener()
        initLiveData()
    }

    override fun onResume() {
        super.onResume()
        if (receiveRecordViewModel.isEditable().value == true) {
            enterEdit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Logger2.d(TAG, "onSaveInstanceState")
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        Logger2.d(TAG, "onViewStateRestored")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Logger2.d(TAG, "onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The edit flag lives in an activity-scoped ViewModel, so it is reset here or the next
        // instance of this page would open in edit mode.
        receiveRecordViewModel.isEditable().value = false
        Logger2.d(TAG, "onDestroy")
    }

    override fun getNavigateId(): Int = R.id.receiveRecordFragment

    override fun pageName(): String = "receive_record"

    private fun initData() {

        // Wired before any click can start the launcher.
        senderSettingLauncher.settingCheckListener = onSenderSettingLaunchListener
        // Opening this page clears the received-files red point.
        receiveRedPointViewModel.clearRedPoint()
        requireActivity().let {
            DisplayUtils.setNavigationBarColor(it, R.color.colorPrimary)
        }
        val values = ArrayList<String>()

        // One title gives the pager exactly one page; initView hides the tab row.
        values.add("All")

        val receiveRecordTitleAdapter =
            ReceiveRecordTitleAdapter(childFragmentManager, lifecycle)
        viewPager.adapter = receiveRecordTitleAdapter
        receiveRecordTitleAdapter.setData(values)
        val tabLayoutMediator =
            TabLayoutMediator(tabLayout, viewPager) { _, _ -> }
        tabLayoutMediator.attach()
        initView()
    }

    private fun initListener() {
        // Back and clear both leave edit mode rather than closing the page.
        barBackIv.setOnSafeClickListener {
            closeEdit()
        }

        barClearIv.setOnSafeClickListener {
            closeEdit()
        }

        barEditIv.setOnSafeClickListener {
            changeEditStatus()
        }

        // Debounced by 500; selectAll also blocks re-entry through isEnabled.
        barSelectIv.setOnSafeClickListener(500) {
            selectAll()
        }

        // The send button stays clickable when faded, so the count is checked here.
        sendCl.setOnSafeClickListener {
            if (senderFileSelectedViewModel.getFileCount() > 0) {
                handleSenderToPermissionPage()
            } else {
                requireContext().showLongToast(AppContext.getString(R.string.text_please_select_file))
            }
        }

        deleteCl.setOnSafeClickListener {
            deleteData()
        }

        // The ?. skips the listener when shareCl is not found in the layout.
        shareCl?.setOnSafeClickListener {
            shareFile()
        }

        // Navigates from the empty state without any selection check.
        gotoTv.setOnSafeClickListener {
            handleSenderToPermissionPage()
        }

    }

    private fun initLiveData() {
        // Registers the selection observer before the record observers.
        switchBottomView()

        // The records from queriedReceiveRecords are copied into receiveRecords before the on-disk
        // check, so readers of receiveRecords see the new list at once.
        receiveRecordViewModel.queriedReceiveRecords.observe(viewLifecycleOwner) {
            receiveRecordViewModel.receiveRecords.value = it

            // Runs in the view lifecycle scope, so the disk check is cancelled with the view.
            viewLifecycleOwner.lifecycleScope.launch() {
                val notExistFilesCount = getNotExistFilesCount(it)
                // Example with 5 records: 0 missing shows the list, 2 missing takes the second
                // branch, all 5 missing takes the else branch; an empty list counts 0 missing and
                // shows the empty layout.
                when {
                    notExistFilesCount == 0 -> {
                        showEmptyLayout(it.isEmpty())
                    }
                    notExistFilesCount != it.size -> {
                        CustomDialog.showWhenResumed(
                            this@ReceiveRecordFragment,
                            getString(R.string.dialog_receive_record_title),
                            getString(R.string.rubbish_data),
                            getString(R.string.dialog_receive_record_position),
                            getString(R.string.dialog_receive_record_negative),
                            positiveListener = { _ ->
                                lifecycleScope.launch(Dispatchers.IO) {
                                    // On confirm, the cleaner is called on IO once for each record
                                    // whose toPath file does not exist; a null toPath falls back
                                    // to an empty path.
                                    for (file in it) {
                                        if (!(File(file.toPath ?: "").exists())) {
                                            TransferRecordCleaner.removeMissingTransferFiles()
                                        }
                                    }
                                }
                            }
                        )
                    }
                    else -> {
                        CustomDialog.showWhenResumed(
                            this@ReceiveRecordFragment,
                            getString(R.string.dialog_receive_record_title),
                            AppContext.getString(R.string.rubbish_data),
                            getString(R.string.dialog_receive_record_position),
                            getString(R.string.dialog_receive_record_negative),
                            positiveListener = { _ ->
                                lifecycleScope.launch(Dispatchers.IO) {
                                    for (file in it) {
                                        if (!(File(file.toPath ?: "").exists())) {
                                            TransferRecordCleaner.removeMissingTransferFiles()
                                        }
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }
        // Registered after the query observer, so it also fires for the value copied in at 186.
        receiveRecordViewModel.receiveRecords.observe(viewLifecycleOwner, ReceiveRecordsObserver())
        registerSelectAllListener()
    }

    /** With no records, or none of their files left, the page shows its empty state without the edit button. */
    inner class ReceiveRecordsObserver : Observer<List<TransferObject>> {
        /**
         * Getter that gives ExistingFilesSuspendLambda access to the enclosing fragment.
         */
        val fragment get() = this@ReceiveRecordFragment
        override fun onChanged(value: List<TransferObject>) {
            // Each change starts a coroutine in the view lifecycle scope, which is cancelled when
            // the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch { ExistingFilesSuspendLambda(this@ReceiveRecordsObserver, value).execute() }
        }
    }

    private fun registerSelectAllListener() {
        // Ends what selectAll started: the progress bar is hidden and the select button, disabled
        // there, becomes usable again.
        ViewClickHelper.getEvent(HIDE_PROGRESS, String::class.java).observe(viewLifecycleOwner, Observer<String> {
            hideProgress()
            barSelectIv.isEnabled = true
        })
    }

    private fun initView() {
        progressBar.hide()
        // Hidden because the pager has a single page.
        tabLayout.isVisible = false
        receiveRecordViewModel.apply {
            // When the shared edit flag is already true, as after the view is recreated, the edit
            // bar is restored directly.
            if (isEditable().value == true) {
                receiveBottomCl.isVisible = true
                barBackIv.isVisible = false
                barClearIv.isVisible = true
                barEditIv.isVisible = false
            }
        }
    }

    /**
     * Used by the send button and by the empty-state link; the two strings are the arguments of
     * the generated directions.
     */
    internal fun handleSenderToPermissionPage() {
        navigate(
            ReceiveRecordToPermissionDirections(
                "TYPE_RECEIVE_RECORD_SENDER",
                "STATE_NORMAL"
            )
        )
    }

    private fun switchBottomView() {
        // The select icon is set to "selected" only when every record is selected, and to
        // "unselected" only when none are. A partial selection leaves the icon as it was. The tag
        // read by selectAll follows the icon in both cases.
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner) {
            // Recomputed from the selection ViewModel on every change to its file list.
            val fileCount = senderFileSelectedViewModel.getFileCount()
            updateFileCount(fileCount)
            if (receiveRecordViewModel.isSelectedAllReceiveRecord(senderFileSelectedViewModel)) {
                barSelectIv.setImageResource(R.mipmap.ic_box_selected_white_24)
                barSelectIv.tag = true
            }
            if (receiveRecordViewModel.getSelectedReceiveRecord(senderFileSelectedViewModel)
                    .isEmpty()
            ) {
                barSelectIv.setImageResource(R.mipmap.ic_box_select_white_24)
                barSelectIv.tag = false
            }
        }
    }

    /**
     * Shows the number of selected files and enables the send button when there are any.
     */
    private fun updateFileCount(fileCount: Int) {
        // Example: 3 selected gives the selected_item text with 3 and full alpha; 0 gives the
        // received_file title, alpha 0.4 and the disabled background.
        if (fileCount > 0) {
            receiveRecordTv.text = AppContext.getFormattedString(R.string.selected_item, fileCount)
            sendTv.alpha = 1.0f
            sendCl.setBackgroundResource(R.drawable.share_sender_bg)
        } else {
            receiveRecordTv.setText(R.string.received_file)
            sendTv.alpha = 0.4f
            sendCl.setBackgroundResource(R.drawable.share_sender_disable_bg)
        }
    }

    /**
     * Switches into edit mode if it is not active yet.
     */
    private fun changeEditStatus() {
        // Acts only when the flag is exactly false, so a null flag does not enter edit mode.
        if (receiveRecordViewModel.isEditable().value == false) {
            receiveRecordViewModel.isEditable().value = true
            barEditIv.isVisible = false
            receiveBottomCl.isVisible = true
            barClearIv.isVisible = true
            barBackIv.isVisible = false
            barSelectIv.isVisible = true
            // Asks the list pages to redraw for edit mode.
            ViewClickHelper.channel("refresh_key").post("refresh")
        }
    }

    /**
     * Toggles between selecting and clearing all records.
     */
    private fun selectAll() {
        // Blocks further taps until HIDE_PROGRESS or closeEdit re-enables the button.
        if (!barSelectIv.isEnabled) {
            return
        }
        barSelectIv.isEnabled = false
        showProgress()
        // The tag starts as null, which counts as not selected, so the first tap selects all.
        val isSelectAll = barSelectIv.tag
        if (isSelectAll == null || isSelectAll == false) {
            barSelectIv.tag = true
            ViewClickHelper.channel("select_all_key")
                .post("selectAll")
            barSelectIv.setImageResource(R.mipmap.ic_box_selected_white_24)
        } else {
            barSelectIv.tag = false
            ViewClickHelper.channel("clear_all_key")
                .post("clearAll")
            barSelectIv.setImageResource(R.mipmap.ic_box_select_white_24)
        }
    }

    fun showEmptyLayout(empty: Boolean) {
        if (empty) {
            hideProgress()
        }
        // Empty shows the empty view and the goto link; the pager becomes INVISIBLE, which keeps
        // its space in the layout.
        emptyView.isVisible = empty
        gotoTv.isVisible = empty
        viewPager.visibility =
            if (empty) View.INVISIBLE else View.VISIBLE
        if (empty) {
            emptyContentTv.text =
                AppContext.getString(R.string.no_data)
        }
    }

    private fun deleteData() {
        // Counted before the dialog so the toast can report it; the list itself is read again when
        // the user confirms.
        val fileCount =
            receiveRecordViewModel.getSelectedReceiveRecord(senderFileSelectedViewModel).size
        if (fileCount == 0) {
            requireContext().showLongToast(AppContext.getString(R.string.no_file_selected))
            return
        }
        CustomDialog.showWhenResumed(
            this,
            AppContext.getString(R.string.dialog_receive_record_title),
            AppContext.getString(R.string.dialog_receive_record_content),
            AppContext.getString(R.string.dialog_receive_record_position),
            AppContext.getString(R.string.dialog_receive_record_negative),
            positiveListener = { _ ->
                lifecycleScope.launch {
                    val files = receiveRecordViewModel.getSelectedReceiveRecord(senderFileSelectedViewModel)
                    // Files are deleted on IO first, then the database rows, then edit mode is
                    // closed on the main thread.
                    withContext(Dispatchers.IO) { files.forEach { Logger2.deleteFile(it.filePath) } }
                    deleteDbData()
                    closeEdit()
                }
                requireContext().showLongToast(
                    getString(R.string.toast_text_file_deleted_x).replace(
                        "X",
                        fileCount.toString()
                    )
                )
            }
        )
    }

    /**
     * Removes the selected records when all of them lie outside the internal storage path.
     */
    suspend fun deleteDbData(): Boolean = withContext(Dispatchers.IO) {
        // Throws when the transfer DAO has not been initialized
        TransferRecordCleaner.transferObjectDao
        // Keeps only the selected files whose path is in the record list.
        val fileList = senderFileSelectedViewModel.getSelectFileList()
        val selectedReceiveRecordList = fileList.filter {
            receiveRecordViewModel.isContains(it.filePath)
        }
        // Collects the selected records whose path does not start with the internal storage path.
        val fileMigratedList = selectedReceiveRecordList.filter { file ->
            !file.filePath.startsWith(ApplicationUtils.getInternalStoragePath())
        }

        // Example: two selected records both under the internal storage path leave this list
        // empty, so the cleaner runs and the result is true.
        if (fileMigratedList.isEmpty()) {
            selectedReceiveRecordList.map {
                Logger2.trace(it.filePath)
                it.id
            }.sorted()
            TransferRecordCleaner.removeMissingTransferFiles()
            return@withContext true
        } else {
            // Otherwise only the first outside path is logged, on the main thread, and the result
            // is false.
            val file = fileMigratedList.first()
            GlobalScope.launch(Dispatchers.Main) {
                Logger2.d(TAG, file.filePath)
            }
        }
        return@withContext false
    }

    suspend fun getNotExistFilesCount(list: List<TransferObject>): Int =
        withContext(Dispatchers.IO) {
            // Runs on IO because exists() touches the disk; a null toPath falls back to an empty
            // path.
            list.count { !File(it.toPath ?: "").exists() }
        }

    fun enterEdit() {
        // Goes through the barEditIv click listener, just like a tap on the edit button.
        barEditIv.performClick()
    }

    fun shareFile() {
        if (senderFileSelectedViewModel.getFileCount() > 0) {
            val files = senderFileSelectedViewModel.getSelectFileList()
            val uriList: MutableList<Uri> =
                files.map {
                    // Each selected path becomes a content Uri through FileUtils for
                    // ACTION_SEND_MULTIPLE.
                    FileUtils.getFileUri(requireContext(), it.filePath)
                }.toMutableList()
            val list = uriList as ArrayList<Uri>
            val intent = Intent()
            intent.action = Intent.ACTION_SEND_MULTIPLE
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list)
            intent.type = "*/*"
            // The Uri list is already built, so clearing the selection and leaving edit mode here
            // do not change what is shared.
            senderFileSelectedViewModel.clearSelectFileList()
            closeEdit()
            // A null title leaves the chooser with its system default.
            startActivity(Intent.createChooser(intent, null))
        } else {
            Toast.makeText(
                requireActivity(),
                getString(R.string.text_please_select_file),
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    /**
     * Resets the whole edit bar and stores false in the select tag, so the next selectAll selects
     * again.
     */
    fun closeEdit() {
        barBackIv.isVisible = true
        barClearIv.isVisible = false
        receiveRecordViewModel.isEditable().value = false
        barEditIv.isVisible = true
        barSelectIv.setImageResource(R.mipmap.ic_box_select_white_24)
        barSelectIv.isVisible = false
        receiveBottomCl.isVisible = false
        barSelectIv.tag = false
        // Re-enabled here in case HIDE_PROGRESS has not arrived yet.
        barSelectIv.isEnabled = true

        // While the database is updating, the clear_all_key channel gets UPDATE_DBING instead of
        // "clearAll".
        if (receiveRecordViewModel.isUpdatingDb().value == true) {
            ViewClickHelper.channel("clear_all_key")
                .post(UPDATE_DBING)
        } else {
            ViewClickHelper.channel("clear_all_key")
                .post("clearAll")
        }
    }

    fun showProgress() {
        progressBar.show()
    }

    fun hideProgress() {
        progressBar.hide()
    }
}
