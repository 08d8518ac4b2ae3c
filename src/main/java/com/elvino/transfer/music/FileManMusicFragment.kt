/*
 * Shows the device's audio files in a sticky-header list grouped by one of four tabs (music,
 * album, singer, folder) and lets the user select files to send, share through the system or
 * delete. Once storage permission is held, getMusics starts the load. Each list posted to
 * musicsLiveDataAlbum goes through musicObserver into the adapter, then scrollToPosition restores
 * the scroll position saved for the current tab. The companion's currentMode and the ViewModel's
 * isFirst and isEditable flags are shared by the listeners, observers and lifecycle callbacks. The
 * view is inflated once and reused; observers are attached in onActivityCreated and removed in
 * onDestroyView, and onDestroy resets the shared tab and first-load state.
 */
package com.elvino.transfer.music

import android.Manifest
import android.annotation.SuppressLint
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
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.viewmodel.ClickSendOrReceiveVM
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.music.adapter.MusicAdapter
import com.elvino.transfer.music.entity.MusicTabType
import com.elvino.transfer.music.viewmodel.MusicViewModel
import com.elvino.transfer.widget.StickyHeadersLinearLayoutManager
import app.analytics.TrackingHelper
import app.activation.state.Logger2
import app.common.AppContext
import app.common.FileUtils
import app.common.StatisticsReporter
import ext.app.core.music.ActionToSenderPermission
import app.connectivity.NormalPermissionHelper
import app.sender.nav.SenderSettingLauncher
import ext.app.core.ui.widget.toast.showToast
import util.text.StringFormatter
import app.kit.android.ui.view.click.ext.onClick as click
import app.data.dao.TransferRecordCleaner
import kotlinx.android.synthetic.main.frag_file_music.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 音频类型文件的！
 */
class FileManMusicFragment : BaseFragment(R.layout.frag_file_music) {
    companion object {
        /**
         * Active tab, kept in the companion so it outlives the fragment's view and keys both
         * scroll maps; onDestroy puts it back to MUSIC_TYPE.
         */
        var currentMode: MusicTabType = MusicTabType.MUSIC_TYPE
        /**
         * Gap in dp, converted to pixels in initView and used as each item's bottom and right
         * spacing.
         */
        const val ITEM_SPACE = 4

        @JvmStatic
        fun newInstance(): FileManMusicFragment {
            return FileManMusicFragment()
        }
    }

    private var musicsAdapter: MusicAdapter? = null
    /**
     * The album, singer and folder tabs each have one of these flags. The first click on that tab
     * sets isFirst to true, so musicObserver passes true to setHeadData; later clicks pass false.
     */
    private var isFirstClickAlbumTv = true
    private var isFirstClickSingerTv = true
    private var isFirstClickFolderTv = true
    /**
     * Cached by onCreateView so the layout is inflated once and the same view tree is returned
     * when the view is recreated.
     */
    private var rootView: View? = null
    private val normalPermissionHelper = NormalPermissionHelper(this)
    private val permissionArray by lazy {
        arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    private val clickSendOrReceiveVM by lazy {
        ViewModelProvider(requireActivity()).get(ClickSendOrReceiveVM::class.java)
    }
    private val senderSettingLauncher = SenderSettingLauncher(this)
    /**
     * Whatever isPermitted reports, navigation to the permission page waits until the fragment is
     * at least resumed.
     */
    private val onSenderSettingLaunchListener =
        SenderSettingLauncher.SettingCheckListener { isPermitted ->
            lifecycleScope.launchWhenResumed {
                handleSenderToPermissionPage()
            }
        }

    private val viewModel by lazy {
        ViewModelProvider(this).get(MusicViewModel::class.java)
    }
    private val senderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderFileSelectedViewModel::class.java)
    }

    //按 Tab 记录列表的滚动位置和偏移
    private var lastPositionMap: ArrayMap<MusicTabType, Int> = ArrayMap()
    private var lastOffsetMap: ArrayMap<MusicTabType, Int> = ArrayMap()

    /**
     * Passes each list to the adapter with a flag that mirrors isFirst, and asks it to call
     * scrollToPosition afterwards to restore this tab's saved position. An empty list switches to
     * the empty view; either way the spinner is hidden.
     */
    private val musicObserver = Observer<List<MediaFolder>> {
        it?.let {
            if (viewModel.isFirst().value == true) {
                musicsAdapter?.setHeadData(it, true) { scrollToPosition() }
            } else {
                musicsAdapter?.setHeadData(it, false) { scrollToPosition() }
            }

            showEmptyLayout(it.isEmpty())
            hideLoading()
        }
    }
    /**
     * True means storage access is granted, so loading starts; false calls checkPermission again
     * with the same two permissions.
     */
    private val permissionObserver = Observer<Boolean> {
        if (it == true) {
            //获取权限了
            context?.let { context ->
                viewModel.getMusics(context, this)
            }
        } else {
            //未获取权限
            normalPermissionHelper.checkPermission(permissionArray)
        }
    }


    /**
     * Views, listeners and the first load are set up only while isFirst is true. Observers are
     * attached on every call because onDestroyView detaches them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showLoading()

        if (viewModel.isFirst().value == true) {
            initView()
            initListener()
            // A true result means the permissions are already held and loading starts here;
            // otherwise the outcome arrives later through permissionObserver.
            if (normalPermissionHelper.checkPermission(permissionArray)) {
                //已经获取权限了
                context?.let { context ->
                    viewModel.getMusics(context, this)
                }
            }
        }

        initLiveData()
        // Adapter-side subscriptions, undone by the adapter's removeLiveData in onDestroyView.
        musicsAdapter?.let {
            it.initLiveData()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //布局只加载一次，之后复用
        if (rootView == null) {
            rootView =
                inflater.inflate(R.layout.frag_file_music, container, false)
        }
        return rootView
    }

    /**
     * While isFirst is true and permissions are held, the music list is reloaded on every resume,
     * so on the first show both this method and onActivityCreated can call getMusics. The
     * ViewModel outlives the view, so an edit mode still flagged there is applied again to the UI.
     */
    override fun onResume() {
        super.onResume()
        val flag = normalPermissionHelper.hasPermissions(permissionArray)
        if (viewModel.isFirst().value == true) {
            if (flag) {
                context?.let { context ->
                    viewModel.getMusics(context, this)
                }
            }
        }

        StatisticsReporter.instance.reportClick(
            "", pageName()
        )

        if (viewModel.isEditable().value == true) {
            openEditMode()
        }


    }

    /**
     * Edit mode is left first; only a back press outside edit mode pops the navigation stack.
     */
    override fun onBackPressed() {
        if (viewModel.isEditable().value == true) {
            closeEditMode()
        } else {
            findNavController().popBackStack()
        }
    }


    /**
     * 处理发送的跳转
     */
    private fun handleSenderToPermissionPage() {
        this.navigate(
            ActionToSenderPermission("TYPE_FILE_MANAGER_MUSIC_SENDER", "STATE_NORMAL")
        )
    }


    /**
     * Observers use viewLifecycleOwner. The selected-file LiveData holds a map, and the size of
     * its values drives the title and send button through updateFileCount.
     */
    private fun initLiveData() {
        normalPermissionHelper.permissionLiveData.safeObserve(
            viewLifecycleOwner,
            permissionObserver
        )
        viewModel.musicsLiveDataAlbum.safeObserve(viewLifecycleOwner, musicObserver)
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(
            viewLifecycleOwner,
            Observer {
                val data = it.values
                updateFileCount(data.size)
            }
        )
    }

    private fun initListener() {

        // Must be set before any send click, because checkSettingLaunch reports back through this
        // listener.
        senderSettingLauncher.settingCheckListener = onSenderSettingLaunchListener

        // The music tab always sets isFirst to false and filters allMusics by type. Setting the
        // LiveData value directly delivers the list to musicObserver.
        musicTv.setOnClickListener {
            StatisticsReporter.instance.reportClick(
                "file_manager_classify_music_level2", pageName(), null
            )
            viewModel.isFirst().value = false
            showLoading()
            currentMode = MusicTabType.MUSIC_TYPE
            updateBottomView(currentMode)
            viewModel.musicsLiveDataAlbum.value =
                viewModel.getMusicByType(viewModel.allMusics, MusicTabType.MUSIC_TYPE)
        }

        albumTv.setOnClickListener {
            StatisticsReporter.instance.reportClick(
                "file_manager_classify_music_level2", pageName(), null
            )
            if (isFirstClickAlbumTv) {
                viewModel.isFirst().value = true
                isFirstClickAlbumTv = false
            } else {
                viewModel.isFirst().value = false
            }
            showLoading()
            currentMode = MusicTabType.ALBUM_TYPE
            updateBottomView(currentMode)
            viewModel.musicsLiveDataAlbum.value =
                viewModel.getMusicByType(viewModel.allMusics, MusicTabType.ALBUM_TYPE)
        }
        singerTv.setOnClickListener {
            StatisticsReporter.instance.reportClick(
                "file_manager_classify_music_level2", pageName(), null
            )
            if (isFirstClickSingerTv) {
                viewModel.isFirst().value = true
                isFirstClickSingerTv = false
            } else {
                viewModel.isFirst().value = false
            }
            showLoading()
            currentMode = MusicTabType.SINGER_TYPE
            updateBottomView(currentMode)
            viewModel.musicsLiveDataAlbum.value =
                viewModel.getMusicByType(viewModel.allMusics, MusicTabType.SINGER_TYPE)

        }
        folderTv.setOnClickListener {
            StatisticsReporter.instance.reportClick(
                "file_manager_classify_music_level2", pageName(), null
            )
            if (isFirstClickFolderTv) {
                viewModel.isFirst().value = true
                isFirstClickFolderTv = false
            } else {
                viewModel.isFirst().value = false
            }

            showLoading()
            currentMode = MusicTabType.FOLDER_TYPE
            updateBottomView(currentMode)
            // The folder tab takes its groups from getFolder instead of filtering allMusics by
            // type.
            viewModel.musicsLiveDataAlbum.value = viewModel.getFolder()
        }

        backIv.click {
            onBackPressed()
        }
        menuIv.click {
            StatisticsReporter.instance.reportClick(
                "file_manager_classify_music_edit_click", pageName(), null
            )
            openEditMode()
        }
        deleteCl.click {
            deleteData()
        }
        shareCl?.click {
            // Sharing starts an activity, so it is skipped once the fragment is detached.
            if (!isDetached) {
                shareFile()
            }
        }

        // sorClick runs on every press. The settings check and navigation happen only with at
        // least one file selected; otherwise a toast asks the user to select one.
        sendCl.click {
            clickSendOrReceiveVM.sorClick()
            if (senderFileSelectedViewModel.getFileCount() > 0) {
                TrackingHelper.trackFileSelectedClick(
                    senderFileSelectedViewModel,
                    "file_manager_classify_music_send",
                    pageName()
                )
                senderSettingLauncher.checkSettingLaunch(
                    childFragmentManager,
                    "TYPE_FILE_MANAGER_MUSIC_SENDER",
                    pageName = pageName()
                )
            } else Toast.makeText(
                requireActivity(),
                getString(R.string.text_please_select_file),
                Toast.LENGTH_SHORT
            ).show()
        }

        // Every scroll state change, settling included, stores the first visible item's position
        // and offset for the current tab.
        musicRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                getPositionAndOffset(recyclerView)
            }
        })
    }

    /**
     * Detaches the two observer instances attached in initLiveData, so the next onActivityCreated
     * can attach them to the new view lifecycle.
     */
    private fun removeLiveData() {
        if (normalPermissionHelper.permissionLiveData.hasObservers()) {
            normalPermissionHelper.permissionLiveData.removeObserver(permissionObserver)
        }
        if (viewModel.musicsLiveDataAlbum.hasObservers()) {
            viewModel.musicsLiveDataAlbum.removeObserver(musicObserver)
        }

    }

    /**
     * The adapter is created once and kept across view recreation, while the layout manager is new
     * each time. The decoration is added only when none exists, so the reused RecyclerView does
     * not pile up spacing.
     */
    fun initView() {
        if (musicsAdapter == null) {
            musicsAdapter = MusicAdapter(viewModel, senderFileSelectedViewModel, this)
        }
        val manager =
            StickyHeadersLinearLayoutManager<MusicAdapter>(
                requireContext()
            )
        musicRv.layoutManager = manager
        musicRv.adapter = musicsAdapter
        if (musicRv.itemDecorationCount == 0) {
            musicRv.addItemDecoration(SpacesItemDecoration(Logger2.dpIntToPx(context, ITEM_SPACE)))
        }


        updateBottomView(currentMode)

        toolbar.setBackgroundColor(AppContext.getColor(R.color.colorPrimary))
        titleTv.setText(R.string.musics)

        menuIv.isVisible = true
        menuIv.setImageResource(R.mipmap.ic_edit)

    }

    override fun pageName(): String {
        return "file_manager_music"
    }

    /**
     * The selection is cleared on the IO dispatcher; the adapter refresh follows on the main
     * thread after withContext returns.
     */
    private fun closeEditMode() {
        viewModel.isEditable().value = false
        menuIv.visibility = View.VISIBLE
        backIv.setImageResource(R.mipmap.ic_back)
        editBottomCl.visibility = View.GONE
        lifecycleScope.launch {
            clearSelectedData()
            musicsAdapter?.notifyDataSetChanged()
        }

    }


    /**
     * The editable flag lives in the ViewModel, so onResume can apply it again to a recreated
     * view.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun openEditMode() {
        viewModel.isEditable().value = true
        menuIv.visibility = View.GONE
        backIv.setImageResource(R.mipmap.ic_close_white_24)
        editBottomCl.visibility = View.VISIBLE
        musicsAdapter?.notifyDataSetChanged()
    }

    /**
     * A null or empty selection shows a toast and stops before the dialog. On confirm, files are
     * deleted on IO, edit mode closes, and 500 ms later a toast picks its text by count (1 gives
     * the single text, 2 or more the multi text) and the list is reloaded.
     */
    private fun deleteData() {
        val list = viewModel.getSelectedList()
        if (list == null || list.isEmpty()) {
            requireContext().showToast(AppContext.getString2(R.string.no_file_selected))
            return
        }

        CustomDialog.showWhenResumed(
            fragment = this,
            title = AppContext.getString2(R.string.dialog_common_delete_title),
            content = AppContext.getString2(R.string.dialog_common_delete_content),
            positiveText = AppContext.getString2(R.string.dialog_common_position),
            negativeText = AppContext.getString2(R.string.dialog_common_negative),
            positiveListener = View.OnClickListener {
                showLoading()
                lifecycleScope.launch {
                    TrackingHelper.trackSelectedCountClick(
                        list.size,
                        "file_manager_classify_music_delete",
                        pageName()
                    )
                    deleteFile(list)
                    hideLoading()
                    closeEditMode()
                    // Created inside a coroutine in lifecycleScope, which runs on the main thread,
                    // so the runnable is posted to the main looper.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            // 更新界面显示
                            context?.let {
                                if (list.size == 0) {
                                    StringFormatter.showToast(R.string.num_files_delete_no_file, it, 0)
                                } else if (list.size == 1) {
                                    StringFormatter.showToast(
                                        R.string.num_files_delete_single,
                                        arrayOf(), it, 0
                                    )
                                } else {
                                    StringFormatter.showToast(
                                        R.string.num_files_delete_multi,
                                        arrayOf(), it, 0
                                    )
                                }

                                // Reloads from storage so the deleted files leave the list.
                                viewModel.getMusics(it, this@FileManMusicFragment)
                            }
                        }
                    }, 500)

                }
            }
        )
    }

    /**
     * 通过系统分享选中的文件
     */
    fun shareFile() {
        // Each selected path is turned into a content Uri and sent as a multi-item stream with a
        // wildcard type. The URIs are collected first, so clearing the selection and closing edit
        // mode before the chooser opens does not affect what is shared.
        if (senderFileSelectedViewModel.getFileCount() > 0) {
            val baseFileList = senderFileSelectedViewModel.getSelectFileList()
            val shareList: ArrayList<Uri> = ArrayList()
            baseFileList.forEach {
                shareList.add(FileUtils.getFileUri(requireContext(), it.filePath))
            }


            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND_MULTIPLE
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareList)
            shareIntent.type = "*/*"

            senderFileSelectedViewModel.clearSelectFileList()
            closeEditMode()
            startActivity(Intent.createChooser(shareIntent, null))
        } else
            Toast.makeText(
                requireActivity(),
                getString(R.string.text_please_select_file),
                Toast.LENGTH_SHORT
            ).show()
    }

    private fun hideLoading() {
        progressBar.hide()
    }

    private fun showLoading() {
        progressBar.show()
    }

    /**
     * 更新已选择文件的个数
     */
    @SuppressLint("SetTextI18n")
    private fun updateFileCount(count: Int) {
        // For example, count 3 puts the formatted "selected" text with 3 in the title, sets send
        // at full alpha and uses the enabled background; count 0 brings back the "musics" title,
        // alpha 0.4 and the disabled background.
        if (count > 0) {
            titleTv.text = AppContext.getFormattedString(R.string.selected_item, count)
            sendTv.alpha = 1f

            sendCl.setBackgroundResource(R.drawable.share_sender_bg)
        } else {
            titleTv.text = AppContext.getString2(R.string.musics)
            sendTv.alpha = 0.4f
            sendCl.setBackgroundResource(R.drawable.share_sender_disable_bg)
        }
    }


    /**
     * INVISIBLE, not GONE, keeps the list's place in the layout while the empty view is shown.
     */
    private fun showEmptyLayout(isEmpty: Boolean) {
        if (isEmpty) {
            hideLoading()
        }
        emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        musicRv.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
        emptyContentTv.apply {
            if (isEmpty) {
                text = AppContext.getString2(R.string.no_audio)
            }
        }
    }


    /**
     * Adds space only below and to the right of each item; 4 dp at a density of 2 gives 8 px on
     * both sides.
     */
    class SpacesItemDecoration(val space: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.bottom = space
            outRect.right = space
        }
    }

    /**
     * 重置底部的样式图样
     */
    @SuppressLint("ResourceAsColor")
    private fun resetBottomView() {
        // Dims every tab and drops its highlight, so updateBottomView can mark exactly one.
        musicTv.setTextColor(AppContext.getColor(R.color.color_white_alpha61))
        musicTv.background = null
        albumTv.setTextColor(AppContext.getColor(R.color.color_white_alpha61))
        albumTv.background = null
        folderTv.setTextColor(AppContext.getColor(R.color.color_white_alpha61))
        folderTv.background = null
        singerTv.setTextColor(AppContext.getColor(R.color.color_white_alpha61))
        singerTv.background = null
    }


    /**
     * 更新底部的显示
     */
    private fun updateBottomView(musicTabType: MusicTabType) {
        // Each branch resets all four tabs and then highlights the chosen one, leaving exactly one
        // highlighted.
        when (musicTabType) {
            MusicTabType.MUSIC_TYPE -> {
                resetBottomView()
                musicTv.setTextColor(AppContext.getColor(R.color.color_white))
                musicTv.background = AppContext.getDrawable(R.drawable.shape_blue_button_bg)
            }
            MusicTabType.ALBUM_TYPE -> {
                resetBottomView()
                albumTv.setTextColor(AppContext.getColor(R.color.color_white))
                albumTv.background = AppContext.getDrawable(R.drawable.shape_blue_button_bg)
            }
            MusicTabType.SINGER_TYPE -> {
                resetBottomView()
                singerTv.setTextColor(AppContext.getColor(R.color.color_white))
                singerTv.background = AppContext.getDrawable(R.drawable.shape_blue_button_bg)
            }
            MusicTabType.FOLDER_TYPE -> {
                resetBottomView()
                folderTv.setTextColor(AppContext.getColor(R.color.color_white))
                folderTv.background = AppContext.getDrawable(R.drawable.shape_blue_button_bg)
            }
        }
    }

    /**
     * Runs on IO. Deletes every path, then calls removeMissingTransferFiles after all the
     * deletions are done.
     */
    suspend fun deleteFile(needDelete: List<BaseFile>): Unit = withContext(Dispatchers.IO) {
        needDelete.forEach {
            Logger2.deleteFile(it.filePath)
        }
        TransferRecordCleaner.removeMissingTransferFiles()
    }

    /**
     * Copies the selection into a new list before clearSelectGroup runs, then uses that copy to
     * unselect the same files in the activity-wide sender selection.
     */
    suspend fun clearSelectedData(): Unit = withContext(Dispatchers.IO) {
        val needDeleteFile: MutableList<BaseFile> = mutableListOf()
        viewModel.getSelectedList()?.forEach {
            needDeleteFile.add(it)
        }
        senderFileSelectedViewModel.unSelectFileList(needDeleteFile)
        viewModel.clearSelectGroup()
    }

    /**
     * Reads the first attached child and stores its adapter position and its top minus 46 dp under
     * currentMode. At a density of 2, a child top of 100 px gives an offset of 100 − 92 = 8.
     */
    private fun getPositionAndOffset(recyclerView: RecyclerView) {
        val view = recyclerView.layoutManager?.getChildAt(0)
        view?.apply {
            val offset =
                (view.top - Logger2.dpToPx(recyclerView.context, 46f))
            lastOffsetMap[currentMode] = offset
            val position = recyclerView.layoutManager?.getPosition(view) ?: throw NullPointerException()
            lastPositionMap[currentMode] = position
        }
    }

    /**
     * A saved position above 0 is restored with its offset; for example, ALBUM stored as 12 and
     * −20 gives scrollToPositionWithOffset(12, −20). Position 0 or a tab with no entry scrolls to
     * the top and ignores the offset.
     */
    fun scrollToPosition() {
        val lastPosition = lastPositionMap.getOrDefault(currentMode, 0)
        val lastOffset = lastOffsetMap.getOrDefault(currentMode, 0)
        if (musicRv.layoutManager != null && lastPosition > 0) {
            (musicRv.layoutManager as StickyHeadersLinearLayoutManager<MusicAdapter>).scrollToPositionWithOffset(
                lastPosition,
                lastOffset
            )
        } else {
            (musicRv.layoutManager as StickyHeadersLinearLayoutManager<MusicAdapter>).scrollToPosition(0)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Resets the shared flags so the next instance starts as a first load on the music tab.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.isFirst().value = true
        currentMode = MusicTabType.MUSIC_TYPE
    }


    /**
     * Detaches the fragment's and adapter's observers when the view goes away; onActivityCreated
     * attaches them again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        removeLiveData()
        musicsAdapter?.let {
            it.removeLiveData()
        }
    }

}
