/*
 * Shows the device's videos either as one flat list or grouped by album, and lets the user select,
 * delete, share or send them. Once storage permission is granted, viewModel.getVideos fills
 * videosLiveDataAlbum. videosObserver then hands the folders to VideoAdapter, switches the empty
 * view and hides the progress bar. The selection lives in the activity-scoped
 * SenderFileSelectedViewModel, whose map drives the title and the send button. The tab in
 * currentMode and the scroll positions saved per tab let a tab switch land where the user left it.
 * Edit mode is toggled through viewModel.isEditable, and onDestroy resets both the isFirst flag
 * and currentMode.
 */
package com.elvino.transfer.video

import android.Manifest
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.collection.ArrayMap
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.viewmodel.ClickSendOrReceiveVM
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.video.adapter.VideoAdapter
import com.elvino.transfer.video.entity.VideoTabType
import com.elvino.transfer.video.viewmodel.VideoViewModel
import com.elvino.transfer.widget.StickyHeadersLinearLayoutManager

import app.analytics.TrackingHelper
import app.util.AppUtils
import app.common.AppContext
import app.common.FileUtils
import app.common.StatisticsReporter
import app.common.util.showLongToastResource
import e.a.a.nav.filemanvideo.FileManVideoToPermissionDirections
import app.connectivity.NormalPermissionHelper
import app.sender.nav.SenderSettingLauncher
import app.ui.widget.toast.showToast
import app.events.ViewClickHelper
import app.data.dao.TransferRecordCleaner

import kotlinx.android.synthetic.main.frag_file_video.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The root view is cached and setup is guarded by viewModel.isFirst, so a view recreated from the
 * back stack keeps its adapter and listeners.
 */
class FileManVideoFragment : BaseFragment(R.layout.frag_file_video) {

    companion object {
        @JvmStatic
        fun newInstance(): FileManVideoFragment {
            // Takes no arguments, so it is the same as calling the constructor.
            return FileManVideoFragment()
        }

        @JvmField
        val ITEM_SPACE = 4

        @JvmField
        var currentMode = VideoTabType.VIDEO_TYPE
    }

    override fun getNavigateId(): Int {
        return R.id.fileManVideoFragment
    }

    override fun pageName() = "file_manager_video"

    @JvmField
    var rootView: View? = null
    @JvmField
    var videosAdapter: VideoAdapter? = null
    @JvmField
    var isFirstClickAlbumTv = true

    @JvmField
    val normalPermissionHelper: NormalPermissionHelper = NormalPermissionHelper(this@FileManVideoFragment)
    private val permissionArray: Array<String> by lazy {
        arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }
    private val mainViewModel: MainViewModel by lazy {
        ViewModelProvider(
            requireActivity()
        ).get(MainViewModel::class.java)
    }

    private val senderSettingLauncher = SenderSettingLauncher(this)
    private val onSenderSettingLaunchListener = SenderSettingCallback()

    internal val clickSendOrReceiveVM: ClickSendOrReceiveVM by lazy {
        ViewModelProvider(requireActivity()).get(ClickSendOrReceiveVM::class.java)
    }
    /**
     * Scoped to this fragment, unlike the other view models, which are shared with the activity.
     */
    val viewModel: VideoViewModel by lazy {
        ViewModelProvider(this).get(VideoViewModel::class.java)
    }
    val senderFileSelectedViewModel: SenderFileSelectedViewModel by lazy {
        ViewModelProvider(
            requireActivity()
        ).get(SenderFileSelectedViewModel::class.java)
    }

    /**
     * The first visible adapter position for each tab, written on scroll state changes and read by
     * scrollToPosition. A tab with no entry counts as position 0.
     */
    private val lastPositionMap = ArrayMap<VideoTabType, Int>()
    private val lastOffsetMap = ArrayMap<VideoTabType, Int>()

    /**
     * Passes the isFirst flag through to setHeadData unchanged. A null list is ignored, so the
     * progress bar stays visible until real data arrives.
     */
    private val videosObserver = Observer<List<MediaFolder>> { mediaFolders ->
        if (mediaFolders != null) {
            if (viewModel.isFirst().value == true) {
                videosAdapter?.setHeadData(mediaFolders, true)
            } else {
                videosAdapter?.setHeadData(mediaFolders, false)
            }
            showEmptyLayout(mediaFolders.isEmpty())
            hideLoading()
        }
    }

    /**
     * A granted result loads the videos at once. Any other value runs the permission check again
     * instead of loading.
     */
    private val permissionObserver = Observer<Boolean> {
        if (it == true) {
            context?.let {
                viewModel.getVideos(it, this@FileManVideoFragment)
            }
        } else {
            normalPermissionHelper.checkPermission(permissionArray)
        }
    }

    private inner class SenderSettingCallback : SenderSettingLauncher.SettingCheckListener {

        /**
         * isOpen is ignored. launchWhenResumed delays the navigation if the settings check
         * finishes while the fragment is not resumed.
         */
        override fun onCheckResult(isOpen: Boolean) {
            lifecycleScope.launchWhenResumed {
                handleSenderToPermissionPage()
            }
        }
    }

    /**
     * The UI is reset at once. The selection is cleared on IO inside clearSelectedData, and the
     * adapter is refreshed only after that returns to lifecycleScope's main dispatcher.
     */
    internal fun closeEditMode() {
        viewModel.isEditable().value = false
        menuIv.visibility = View.VISIBLE
        backIv.setImageResource(R.mipmap.ic_back)
        editBottomCl.visibility = View.GONE
        lifecycleScope.launch {
            clearSelectedData()
            videosAdapter?.notifyDataSetChanged()
        }
    }

    internal fun deleteData() {
        val selectedList = viewModel.getSelectedList()
        // A null or empty selection shows a toast and never opens the dialog.
        if (selectedList == null || selectedList.isEmpty()) {
            showLongToastResource(requireContext(), R.string.no_file_selected)
            return
        }
        CustomDialog.showWhenResumed(this,
            AppContext.getString2(R.string.dialog_common_delete_title),
            AppContext.getString2(R.string.dialog_common_delete_content),
            AppContext.getString2(R.string.dialog_common_position),
            AppContext.getString2(R.string.dialog_common_negative),
            View.OnClickListener {
                // Order on confirm: the files are deleted on IO, then the loading state ends and
                // edit mode closes, clearing the selection. The toast and the reload follow 500 ms
                // later.
                showLoading()
                lifecycleScope.launch {
                    TrackingHelper.trackSelectedCountClick(selectedList.size, "file_manager_classify_video_delete", pageName())
                    deleteFile(selectedList)
                    hideLoading()
                    closeEditMode()
                    // Handler() uses the current thread's looper, which here is the main thread.
                    // context?.let skips the toast and the reload if the fragment has been
                    // detached in the meantime.
                    Handler().postDelayed({
                        context?.let {
                            if (selectedList.size == 0) {
                                showToast(R.string.num_files_delete_no_file, it, Toast.LENGTH_SHORT)
                            } else if (selectedList.size == 1) {
                                showToast(R.string.num_files_delete_single, arrayOf<Any>(), it, Toast.LENGTH_SHORT)
                            } else {
                                showToast(R.string.num_files_delete_multi, arrayOf<Any>(), it, Toast.LENGTH_SHORT)
                            }
                            viewModel.getVideos(it, this@FileManVideoFragment)
                        }
                    }, 500)
                }
            }
        )
    }

    /**
     * Records the scroll state from the first child currently laid out. Example: if 46 dp converts
     * to 138 px and that child's top is at 200 px, the offset saved is 62. When there are no
     * children, nothing is stored.
     */
    private fun getPositionAndOffset(recyclerView: RecyclerView) {
        val topView: View? = recyclerView.layoutManager?.getChildAt(0)
        if (topView != null) {
            val offset = topView.top - AppUtils.dpToPx(
                recyclerView.context,
                46f
            )
            lastOffsetMap[currentMode] = offset
            // The elvis throws only when the layout manager is null at this point.
            lastPositionMap[currentMode] = recyclerView.layoutManager?.getPosition(topView)
                    ?: throw NullPointerException()
        }
    }

    internal fun handleSenderToPermissionPage() {
        // The two string arguments name the sender type and state for the permission screen.
        navigate(
            FileManVideoToPermissionDirections(
                "TYPE_FILE_MANAGER_VIDEO_SENDER",
                "STATE_NORMAL"
            )
        )
    }

    internal fun hideLoading() {
        progressBar.hide()
    }

    /**
     * Called only from onActivityCreated while isFirst is true, so the listeners are attached once
     * per cached root view.
     */
    private fun initListener() {
        senderSettingLauncher.settingCheckListener = onSenderSettingLaunchListener
        //videoTv
        videoTv.setOnClickListener {
            StatisticsReporter.reportClick("file_manager_classify_video_level2", pageName(), null)
            // Switching to the flat tab always sends isFirst = false, so setHeadData gets false.
            // The list is rebuilt from allVideos inside a coroutine, and the scroll is restored
            // only after the new value is set.
            viewModel.isFirst().value = false
            showLoading()
            currentMode = VideoTabType.VIDEO_TYPE
            updateBottomView(VideoTabType.VIDEO_TYPE)
            lifecycleScope.launch {
                viewModel.videosLiveDataAlbum.value = viewModel.getVideo(viewModel.allVideos)
                scrollToPosition()
            }
        }
        //albumTv
        albumTv.setOnClickListener {
            StatisticsReporter.reportClick("file_manager_classify_video_level2", pageName(), null)
            if (isFirstClickAlbumTv) {
                viewModel.isFirst().value = true
                isFirstClickAlbumTv = false
            } else {
                viewModel.isFirst().value = false
            }
            showLoading()
            currentMode = VideoTabType.ALBUM_TYPE
            updateBottomView(VideoTabType.ALBUM_TYPE)
            // Unlike the video tab, the album list is computed and set synchronously on the click
            // thread.
            viewModel.videosLiveDataAlbum.value = viewModel.getAlbum()
            scrollToPosition()
        }
        //backIv
        ViewClickHelper.setClickListener(backIv) {
            onBackPressed()
        }
        //menuIv
        ViewClickHelper.setClickListener(menuIv) {
            StatisticsReporter.reportClick("file_manager_classify_video_edit_click", pageName(), null)
            openEditMode()
        }
        //deleteCl
        ViewClickHelper.setClickListener(deleteCl) {
            deleteData()
        }

        shareCl?.let {
            ViewClickHelper.setClickListener(it) {
                // Ignores clicks that arrive after the fragment has been detached.
                if (isDetached) {
                    return@setClickListener
                }
                shareFile()
            }
        }
        //shareCl
        ViewClickHelper.setClickListener(shareCl) {
            shareFile()
        }
        //sendCl
        ViewClickHelper.setClickListener(sendCl) {
            // sorClick runs on every tap. Navigation happens only if at least one file is
            // selected, and only after SenderSettingCallback receives the settings result.
            clickSendOrReceiveVM.sorClick()
            if (senderFileSelectedViewModel.getFileCount() > 0) {
                TrackingHelper.trackFileSelectedClick(senderFileSelectedViewModel, "file_manager_classify_video_send", pageName())
                senderSettingLauncher.checkSettingLaunch(childFragmentManager, "TYPE_FILE_MANAGER_VIDEO_SENDER", pageName = pageName())
            } else {
                Toast.makeText(requireActivity(), getString(R.string.text_please_select_file), Toast.LENGTH_SHORT).show()
            }
        }
        //recyclerView
        videoRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Fires on every state change, including when scrolling stops, so the saved
                // position follows the latest resting place.
                getPositionAndOffset(recyclerView)
            }
        })
    }

    private fun initLiveData() {
        // Observers are bound to viewLifecycleOwner and registered again on each
        // onActivityCreated, because onDestroyView removes them.
        normalPermissionHelper.permissionLiveData.safeObserve(
            viewLifecycleOwner,
            permissionObserver
        )
        viewModel.videosLiveDataAlbum.safeObserve(viewLifecycleOwner, videosObserver)

        // Only the size of the selection map matters here, and it drives updateFileCount.
        senderFileSelectedViewModel.getBaseFileListLiveData().safeObserve(viewLifecycleOwner, Observer<Map<String, BaseFile>>{
            it.values.let {
                updateFileCount(it.size)
            }
        })
    }

    private fun removeLiveData() {
        if (viewModel.videosLiveDataAlbum.hasObservers()) {
            viewModel.videosLiveDataAlbum.removeObserver(videosObserver)
        }
        if (normalPermissionHelper.permissionLiveData.hasObservers()) {
            normalPermissionHelper.permissionLiveData.removeObserver(permissionObserver)
        }
    }

    private fun scrollToPosition() {
        val lastPosition = lastPositionMap.getOrDefault(currentMode, 0)
        val lastOffset = lastOffsetMap.getOrDefault(currentMode, 0)
        // Position 0 ignores the saved offset and goes to the top. Example: a saved position of 12
        // with offset -30 calls scrollToPositionWithOffset(12, -30). Both casts assume initView
        // has installed a StickyHeadersLinearLayoutManager.
        if (videoRv.layoutManager != null && lastPosition > 0) {
            val linearLayoutManager: StickyHeadersLinearLayoutManager<VideoAdapter> =
                videoRv.layoutManager as StickyHeadersLinearLayoutManager<VideoAdapter>
            linearLayoutManager.scrollToPositionWithOffset(lastPosition, lastOffset)
        } else {
            (videoRv.layoutManager as StickyHeadersLinearLayoutManager<VideoAdapter>).scrollToPosition(0)
        }
    }

    private fun showEmptyLayout(isVisible: Boolean) {
        if (isVisible) {
            hideLoading()
        }
        emptyView.visibility = if (isVisible) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the list's layout space while the empty view shows.
        videoRv.visibility = if (isVisible) View.INVISIBLE else View.VISIBLE
        if (isVisible) {
            emptyContentTv.text = AppContext.getString2(R.string.no_video)
        }
    }

    internal fun showLoading() {
        progressBar.show()
    }

    private fun updateBottomView(type: VideoTabType) {
        // The active tab gets white text on shape_blue_button_bg, and the other gets
        // color_white_alpha61 with no background.
        when (type) {
            VideoTabType.VIDEO_TYPE -> {
                videoTv.setTextColor(AppContext.getColor(R.color.color_white))
                videoTv.background =
                    AppContext.getDrawable(R.drawable.shape_blue_button_bg)
                albumTv.setTextColor(AppContext.getColor(R.color.color_white_alpha61))
                albumTv.background = null
            }
            VideoTabType.ALBUM_TYPE -> {
                albumTv.setTextColor(AppContext.getColor(R.color.color_white))
                albumTv.background =
                    AppContext.getDrawable(R.drawable.shape_blue_button_bg)
                videoTv.setTextColor(AppContext.getColor(R.color.color_white_alpha61))
                videoTv.background = null
            }
        }
    }

    private fun updateFileCount(count: Int) {
        // A positive count shows it in the title and makes the send area fully opaque. Zero
        // restores the videos title and dims send to 0.4 alpha.
        if (count > 0) {
            titleTv.text = AppContext.getFormattedString(R.string.selected_item, count)
            sendTv.alpha = 1.0f
            sendCl.setBackgroundResource(R.drawable.share_sender_bg)
        } else {
            titleTv.text = AppContext.getString2(R.string.videos)
            sendTv.alpha = 0.4f
            sendCl.setBackgroundResource(R.drawable.share_sender_disable_bg)
        }
    }

    /**
     * Runs on IO. The selected files are copied into a new list and passed to unSelectFileList,
     * and only then is the view model's own selection group cleared.
     */
    suspend fun clearSelectedData(): Unit = withContext(Dispatchers.IO) {
        val list = ArrayList<BaseFile>()
        viewModel.getSelectedList()?.let { files ->
            for (file in files) {
                list.add(file)
            }
        }
        senderFileSelectedViewModel.unSelectFileList(list)
        viewModel.clearSelectGroup()
    }

    /**
     * Deletes every path on IO and then calls TransferRecordCleaner.removeMissingTransferFiles
     * once, after all the deletions.
     */
    suspend fun deleteFile(files: List<BaseFile>): Unit = withContext(Dispatchers.IO) {
        files.forEach {
            AppUtils.deleteFile(it.filePath)
        }
        TransferRecordCleaner.removeMissingTransferFiles()
    }

    fun initView() {
        // The adapter is created once and reused, so its data survives view recreation.
        if (videosAdapter == null) {
            videosAdapter = VideoAdapter(viewModel, senderFileSelectedViewModel, this)
        }
        val linearLayoutManager =
            StickyHeadersLinearLayoutManager<VideoAdapter>(requireContext())
        linearLayoutManager.initialPrefetchItemCount =
            ITEM_SPACE
        videoRv.layoutManager = linearLayoutManager
        videoRv.adapter = videosAdapter

        // Adds the spacing decoration only when none exists, so repeated setup does not stack
        // gaps.
        if (videoRv.itemDecorationCount == 0) {
            videoRv.addItemDecoration(SpacesItemDecoration(AppUtils.dpToPx(context, ITEM_SPACE.toFloat()).toInt()))
        }
        // Restores the tab highlight from the shared currentMode.
        updateBottomView(currentMode)
        videoRv.setHasFixedSize(true)
        videoRv.setItemViewCacheSize(16)

        toolbar.setBackgroundColor(AppContext.getColor(R.color.colorPrimary))
        titleTv.setText(R.string.video)
        menuIv.visibility = View.VISIBLE
        menuIv.setImageResource(R.mipmap.ic_edit)
    }

    /**
     * Full setup happens only while isFirst is true. Videos load here only if permission is
     * already granted; otherwise permissionObserver loads them when the result arrives.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (viewModel.isFirst().value == true) {
            initView()

            initListener()

            if (normalPermissionHelper.checkPermission(permissionArray)) {
                context?.let {
                    viewModel.getVideos(it, this@FileManVideoFragment)
                }
            }
        }

        initLiveData()

        videosAdapter?.initLiveData()
    }

    override fun onBackPressed() {
        // In edit mode, back first leaves edit mode and stays on this screen.
        if (viewModel.isEditable().value == true) {
            closeEditMode()
        } else {
            findNavController().popBackStack()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns the cached view when there is one, so the widgets and their listeners carry
        // over.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_file_video, container, false)
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resetting isFirst lets the next creation run the full setup in onActivityCreated again.
        viewModel.isFirst().value = true
        currentMode = VideoTabType.VIDEO_TYPE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches this fragment's observers and the adapter's, which were attached in
        // onActivityCreated.
        removeLiveData()
        videosAdapter?.removeLiveData()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // isFirst is never reassigned, so both checks below compare against true.
        var isFirst = true
        val permissionsGranted = normalPermissionHelper.hasPermissions(permissionArray)
        // With isFirst true and permission granted, videos load at once. In every other case they
        // load after 1000 ms, whether or not permission is granted.
        if (viewModel.isFirst().value == isFirst && permissionsGranted) {
            context?.let {
                viewModel.getVideos(it, this@FileManVideoFragment)
            }
        } else {
            Handler().postDelayed({
                context?.let {
                    viewModel.getVideos(it, this@FileManVideoFragment)
                }
            }, 1000)
        }

        StatisticsReporter.reportClick("", pageName())

        // Re-enters edit mode when the view model still reports it as editable.
        if (viewModel.isEditable().value == isFirst) {
            openEditMode()
        }
    }

    fun openEditMode() {
        viewModel.isEditable().value = true
        menuIv.visibility = View.GONE
        backIv.setImageResource(R.mipmap.ic_close_white_24)
        editBottomCl.visibility = View.VISIBLE
        // Rebinds every row so the items can show their edit state.
        videosAdapter?.notifyDataSetChanged()
    }

    fun shareFile() {
        if (senderFileSelectedViewModel.getFileCount() > 0) {
            // Each selected path becomes a content Uri through FileUtils.getFileUri. The list is
            // copied into an ArrayList because putParcelableArrayListExtra needs one.
            val uris = senderFileSelectedViewModel.getSelectFileList()
                .map { FileUtils.getFileUri(requireContext(), it.filePath) }
                .toList()
            val imageUris = ArrayList<Uri>(uris)

            senderFileSelectedViewModel.clearSelectFileList()

            val intent = Intent().also { intent ->
                intent.action = Intent.ACTION_SEND_MULTIPLE
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris)
                // The wildcard type lets the chooser offer any app that accepts multiple files.
                intent.type = "*/*"
            }
            senderFileSelectedViewModel.clearSelectFileList()
            // Edit mode closes before the chooser opens, so the screen is already reset when the
            // user returns.
            closeEditMode()
            startActivity(Intent.createChooser(intent, null))
        } else {
            Toast.makeText(requireActivity(), getString(R.string.text_please_select_file), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only the right and bottom offsets are set, leaving left and top at zero for every item.
     */
    class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            outRect.right = space
            outRect.bottom = space
        }
    }

}
