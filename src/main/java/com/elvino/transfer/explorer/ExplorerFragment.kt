/*
 * Shows a storage browser for choosing files to send. It has a horizontal breadcrumb row, and a
 * list of storage roots, folders and files bound through RecyclerViewBinding under the names
 * "_track_data" and "_list_data". Selection lives in the activity-scoped
 * SenderFileSelectedViewModel as a map keyed by path, and every list redraw reads that map to draw
 * the check boxes. onCreate wires named event handlers and the document-tree result launcher.
 * onViewCreated binds both lists. onActivityCreated and onResume start loading once both storage
 * permissions are held. On resume, a pending deep link in DbLinkViewModel can forward through the
 * history into a matching folder and then its download child.
 */
package com.elvino.transfer.explorer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.storage.StorageManager
import android.preference.PreferenceManager
import android.text.format.DateFormat
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvatec.base.BaseFragment
import app.decoration.LinearDividerDecoration
import com.elvino.share.transfer.R
import com.elvino.transfer.main.viewmodel.DbLinkViewModel
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.media.MediaDetailFragment
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.widget.FuckViewPager2RecyclerView
import app.common.AppContext
import app.common.StatisticsReporter
import app.common.util.showShortToastResource
import lib.app.core.audio.AudioCoverReader
import app.activation.state.Logger2
import e.a.a.explorer.FileScanner
import e.a.a.explorer.HiddenFileFilter
import e.a.a.explorer.OnListLimitListener
import e.a.a.explorer.FileScanState
import app.apk.MediaReader
import app.transfer.permission.FileTypeChecker.FileTypes as MimeType
import app.connectivity.NormalPermissionHelper
import app.common.ApkInstaller
import app.storage.saf.ExternalStorageHelper
import app.common.FileOpener
import app.common.FileUtils
import app.transfer.file.LocalFile
import app.transfer.file.FileRoot
import app.transfer.file.StorageRoot
import app.transfer.file.TransferFile2
import unnamed.ExplorerClickListener
import shared.lib.mvvm.recycler.RecyclerViewBinding
import shared.lib.widget.header.BaseHeaderView
import java.io.File
import java.util.ArrayList
import java.util.Locale

/**
 * The three view models are looked up lazily from the activity's ViewModelProvider, so they are
 * shared with the activity's other fragments and must not be touched before the fragment is
 * attached.
 */
class ExplorerFragment : BaseFragment<ExplorerVM>() {

    companion object {

        @JvmStatic
        fun newInstance() = ExplorerFragment()

        /**
         * Tag put on each file row's selection box; onItemClick compares it to stop a box tap from
         * being handled as a row tap.
         */
        const val OPERATE_MARK_SELECT = "operate_mark_select"

        /**
         * Base64 text decoded through Logger2.decodeBase64 in handleDbLink. The result,
         * lowercased, is both the prefix of the deep-link target and the suffix matched against
         * storage child paths.
         */
        const val VM = "dmlkbWF0ZQ=="

        /**
         * Compared with vm().currentType to choose the empty-list message; CONTENT_ALL,
         * CONTENT_OTHER and any other value fall back to the generic no_file text. CONTENT_PHOTO
         * is also passed to goToMedia as the media kind.
         */
        const val CONTENT_ALL = 0
        const val CONTENT_GALLERY = 1
        const val CONTENT_PHOTO = 2
        const val CONTENT_VIDEO = 3
        const val CONTENT_AUDIO = 4
        const val CONTENT_DOC = 5
        const val CONTENT_OTHER = 6
    }

    /**
     * Both write and read external-storage permissions are always checked together as one array.
     */
    private val normalPermissionHelper = NormalPermissionHelper(this)
    private val permissionArray by lazy { arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE) }

    /**
     * Decides which item layout an entry in "_list_data" gets: kind 0 accepts StorageRoot, kind 1
     * accepts LocalFile directories, and kind 2 accepts LocalFile non-directories. The constructor
     * is private, so only the three companion instances exist. Any entry that is not a
     * TransferFile2 fails the cast with ClassCastException.
     */
    class ContentFilter private constructor(private val kind: Int) : RecyclerViewBinding.ItemFilter {

        override fun accept(o: Any?): Boolean {
            return when (kind) {
                0 -> (o as TransferFile2) is StorageRoot
                1 -> {
                    val node = o as TransferFile2
                    return node is LocalFile && node.isDirectory()
                }
                2 -> {
                    val node = o as TransferFile2
                    return node is LocalFile && !node.isDirectory()
                }
                else -> throw NullPointerException()
            }
        }

        companion object {

            /**
             * Each instance is paired with exactly one addItemView call in onViewCreated: storage
             * item, folder item and file item.
             */
            val FOLDER_FILTER = ContentFilter(0)
            val FOLDER_NODE_FILTER = ContentFilter(1)
            val FILE_NODE_FILTER = ContentFilter(2)
        }
    }

    /**
     * Assigned at the end of onCreate and read by the "_request_permission" handler. The event
     * must therefore not fire before onCreate has finished.
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>

    /**
     * baseFileListLiveData holds a map from path to selection state; a non-null entry for a path
     * is what every method here treats as "selected".
     */
    val senderFileSelectedViewModel: SenderFileSelectedViewModel by lazy { ViewModelProvider(requireActivity()).get(SenderFileSelectedViewModel::class.java) }

    private val dbLinkViewModel: DbLinkViewModel by lazy { ViewModelProvider(requireActivity()).get(DbLinkViewModel::class.java) }

    private val mainViewModel: MainViewModel by lazy { ViewModelProvider(requireActivity()).get(MainViewModel::class.java) }

    /**
     * Builds the folder handed to the media detail screen. It takes the non-hidden, non-directory
     * siblings of the tapped file, keeps only those MediaReader returned for kind, and records
     * which of them are selected. For example, if the listing yields a.jpg, notes.txt and c.jpg,
     * with both pictures indexed and c.jpg selected, the folder is [a.jpg, c.jpg] and
     * selectedIndexList is [1].
     */
    private fun goToMedia(file: TransferFile2, kind: Int) {
        // Path-to-MediaFile index, so each sibling can be matched to the media library entry in
        // one lookup.
        val indexMapPath = ArrayMap<String, MediaFile>()
        val folder = MediaReader(requireContext()).buildFolder(kind, "")
        folder.files()?.forEach {
            indexMapPath[it.path] = it
        }
        val parentFile = file.getParent()
        val fileList = ArrayList<TransferFile2>()
        parentFile?.apply {
            // A parent that Logger2.isNull reports, or that no longer exists, leaves fileList
            // empty; the tapped file is still added further down.
            if (!Logger2.isNull(this) && exists()) {
                listFiles(HiddenFileFilter)?.forEach {
                    if (!it.isDirectory()) {
                        fileList.add(it)
                    }
                }
            }
        }

        val explorerFolder = MediaFolder("explorer")
        fileList.forEach { baseFile ->

            val mediaFile = indexMapPath[baseFile.path()]
            // Siblings that MediaReader did not return for this kind are dropped here, so the
            // detail screen only pages through indexed media.
            mediaFile?.apply {
                ((explorerFolder.files())!! as ArrayList<MediaFile>)?.add(mediaFile)
            }
        }

        // index advances for every entry in explorerFolder, so each value in selectedIndexList is a
        // position in the folder handed to the detail screen, not in the directory listing.
        var index = 0
        val selectedMap = senderFileSelectedViewModel.baseFileListLiveData.value
        val selectedIndexList = ArrayList<Int>()
        explorerFolder.files().forEach {
            var mediaFile = selectedMap?.get(it.path)
            if (mediaFile != null) {
                selectedIndexList.add(index)
            }
            index++
        }



        // When the tapped file was not in the index, a PhotoFile is synthesized for fileType 0 or
        // a VideoFile for fileType 1. Its name, size, path and MIME type are filled from the file
        // itself, and it is appended after the indexed siblings.
        var mediaFile = indexMapPath[file.path()]

        if (mediaFile == null) {
            when (file.fileType) {
                0 -> {
                    mediaFile = PhotoFile(file.path())
                    mediaFile.name = file.name()
                    mediaFile.size = FileUtils.pathLength(file.filePath)
                    mediaFile.path = file.path()
                    mediaFile.mimeType = MimeType.getMimeType(file.path())
                }
                1 -> {
                    mediaFile = VideoFile(file.path())
                    mediaFile.name = file.name()
                    mediaFile.size = FileUtils.pathLength(file.filePath)
                    mediaFile.path = file.path()
                    mediaFile.mimeType = MimeType.getMimeType(file.path())
                }
            }
            ((explorerFolder.files())!! as ArrayList<MediaFile>)?.add(mediaFile!!)
        }

        // An indexed tapped file can still leave the folder empty, for example when its parent
        // could not be listed. It is added here so the detail screen always gets at least one
        // entry.
        if (explorerFolder.fileList.isEmpty()) {
            (explorerFolder.files() as ArrayList<MediaFile>).add(mediaFile!!)
        }


        // The detail screen receives the tapped file, the folder, the selected positions within
        // that folder, and the SenderFileSelector ordinal so that its own selection acts on the
        // sender selection.
        val bundle = Bundle()
        bundle.putParcelable("mediaFile", mediaFile)
        bundle.putParcelable("mediaFolder", explorerFolder)
        bundle.putIntegerArrayList("selectedIndexList", selectedIndexList)
        bundle.putInt("fileSelector", MediaDetailFragment.FileSelector.SenderFileSelector.ordinal)
        navigate(R.id.action_media_to_media_detail, bundle)
    }

    /**
     * Toggles the selection of one node, then redraws the whole list so the check boxes match. A
     * folder is scanned with FileScanner. If the scan reports the limit, a toast is shown and
     * nothing changes. Otherwise, a selected folder is unselected together with every scanned
     * entry that has a state, and an unselected folder is selected together with the whole scan,
     * all tagged "file_tab". A single file is only toggled.
     */
    fun handleCheck(content: TransferFile2) {
        if (content.isDirectory()) {
            var isLimit = false

            // isLimit is read right after scanFiles returns, so only a limit callback made during
            // that call is seen.
            val limitListener = object : OnListLimitListener {
                override fun onLimitReached(isReachLimit: Boolean) {
                    isLimit = isReachLimit
                }
            }
            val scanResult = FileScanner.scanFiles(content, limitListener)

            if (isLimit) {
                AppContext.getContext().showShortToastResource(R.string.over_max_limit)
                return

            }

            val map = senderFileSelectedViewModel.baseFileListLiveData.value
            val state = if (map != null) map[content.path()] else null

            if (state != null) {
                senderFileSelectedViewModel.unSelectFile(content)

                // The lookups use the map snapshot taken before unSelectFile, and unSelectFile is
                // passed the stored state object rather than the scanned node.
                scanResult.forEach {
                    val scanState = map?.get(it.path())
                    if (scanState != null) {
                        senderFileSelectedViewModel.unSelectFile(scanState)
                    }
                }

            } else {
                senderFileSelectedViewModel.selectFile(content, "file_tab")
                senderFileSelectedViewModel.selectFileList(scanResult, "file_tab")
            }

        } else {
            // Every branch reports the same event, so only the order of the MIME checks differs.
            // The first branch casts to LocalFile, so a file reaching here must be a LocalFile.
            when {
                MimeType.isImage(MimeType.getMimeType((content as LocalFile).path())) -> StatisticsReporter.reportClick("file_manager_file_select", pageName())
                MimeType.isVideo(MimeType.getMimeType(content.path())) -> StatisticsReporter.reportClick("file_manager_file_select", pageName())
                MimeType.isAudio(MimeType.getMimeType(content.path())) -> StatisticsReporter.reportClick("file_manager_file_select", pageName())
                MimeType.isDocument(MimeType.getMimeType(content.path())) -> StatisticsReporter.reportClick("file_manager_file_select", pageName())
                else -> StatisticsReporter.reportClick("file_manager_file_select", pageName())
            }
            val map = senderFileSelectedViewModel.baseFileListLiveData.value
            val state = if (map != null) map[content.path()] else null

            if (state != null) {
                senderFileSelectedViewModel.unSelectFile(content)
            } else {
                senderFileSelectedViewModel.selectFile(content, "file_tab")
            }
        }
        // getView()!! requires the fragment's view to exist when a check is toggled.
        getView()!!.findViewById<FuckViewPager2RecyclerView>(com.elvino.transfer.R.id.recycler_view).adapter?.notifyDataSetChanged()
    }

    /**
     * Maps the file's MIME type to an action code, checking the MIME type before the
     * case-sensitive ".apk" suffix. For example, "song.mp3" with an audio MIME type gives 3 and
     * opens the audio player, while "tool.apk" with no image, video or audio MIME type gives 4 and
     * goes to the installer.
     */
    fun navigateToDetail(content: TransferFile2) {
        val path = content.path()
        val mimeType = MimeType.getMimeType(path)
        var type = when  {
            MimeType.isImage(mimeType) -> 1
            MimeType.isVideo(mimeType) -> 2
            MimeType.isAudio(mimeType) -> 3
            content.path().endsWith(".apk") -> 4
            else -> 5
        }
        // Code 1 opens the media detail screen with kind CONTENT_PHOTO (2), and code 2 uses kind
        // 1. Each branch reports the preview click before acting.
        when (type) {
            1 -> {
                StatisticsReporter.reportClick("file_manager_file_preview", pageName())
                goToMedia(content, CONTENT_PHOTO)
            }
            2 -> {
                StatisticsReporter.reportClick("file_manager_file_preview", pageName())
                goToMedia(content, 1)
            }
            3 -> {
                StatisticsReporter.reportClick("file_manager_file_preview", pageName())
                openAudio(content)
            }
            4 -> {
                StatisticsReporter.reportClick("file_manager_file_preview", pageName())
                openApk(content)
            }
            else ->{
                StatisticsReporter.reportClick("file_manager_file_preview", pageName())
                // Anything that is not image, video, audio or .apk goes to FileOpener as a
                // java.io.File built from the node's path.
                FileOpener.openFile(requireContext(), File(content.path()))
            }
        }
    }

    private fun openApk(content: TransferFile2) {
        ApkInstaller.installApk(requireContext(), content.path())
    }

    private fun openAudio(content: TransferFile2) {
        // Returns without opening anything when the fragment has no context.
        AudioCoverReader.openAudioFile(content.filePath, this.context ?: return)
    }

    /**
     * Each emission of refreshLiveData redraws the entire file list, not a single row.
     */
    private fun initMediaSelectObserver() {
        senderFileSelectedViewModel.refreshLiveData.safeObserve(viewLifecycleOwner, Observer {
            getView()!!.findViewById<FuckViewPager2RecyclerView>(com.elvino.transfer.R.id.recycler_view).adapter?.notifyDataSetChanged()
        })
    }
    /**
     * A granted result loads the list with initData(0); any other result calls checkPermission
     * again with the same two permissions.
     */
    fun initLiveData() {
        normalPermissionHelper.permissionLiveData.safeObserve(viewLifecycleOwner, Observer<Boolean> {
            if (it == true) {
                vm().initData(0)
            } else {
                normalPermissionHelper.checkPermission(permissionArray)
            }
        })
    }
    /**
     * checkPermission's true result starts the first load at once. The selection-refresh observer
     * is attached whatever the permission outcome.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (normalPermissionHelper.checkPermission(permissionArray)) {
            vm().initData(0)
        }
        initMediaSelectObserver()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * A true result from vm().back() consumes the press; only false lets the default back handling
     * run.
     */
    override fun onBackPressed() {
        if (!vm().back()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        vm().bindVmEventHandler(this, "_is_root") { value: Boolean? ->
            requireNotNull(value)
        }

        // "_item_change" carries a list position: a negative value redraws everything, otherwise
        // one row is refreshed. When a header wrapper is present, the position is shifted by its
        // header count, so with one empty header, position 3 becomes adapter position 4.
        vm().bindVmEventHandler(this, "_item_change") { value: Int? ->
            val position = requireNotNull(value)
            (vm().getBinding("_list_data") as RecyclerViewBinding?)?.apply {
                if (position < 0) {

                    (this.adapterWrapper ?: this.recyclerView.adapter)?.notifyDataSetChanged()
                } else {
                    val wrapper = this.adapterWrapper
                    if (wrapper == null) {
                        this.recyclerView.adapter?.notifyItemChanged(position)
                    } else {
                        wrapper.notifyItemChanged(wrapper.headerCount + position)
                    }
                }

            }
        }

        // "_request_permission" carries a storage root path and launches a folder-access request
        // for it. On API 24 and up it first asks StorageManager for that path's volume. From Q on
        // it uses the volume's open-document-tree intent, and from N through P the whole-volume
        // access intent. Without a volume, or below N, it falls back to ACTION_OPEN_DOCUMENT_TREE
        // with the advanced-storage extra. The result arrives in onHandleResult.
        vm().bindVmEventHandler(this, "_request_permission") { value: String? ->
            val rootPath = requireNotNull(value)
            val context = this@ExplorerFragment
            val launcher = activityResultLauncher

            var intent: Intent? = null

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val storage = context.requireActivity().getSystemService(StorageManager::class.java)!!
                val volume = storage.getStorageVolume(File(rootPath))
                if (volume != null) {
                    intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        volume.createOpenDocumentTreeIntent()
                    } else {
                        volume.createAccessIntent(null)
                    }
                }
            }

            if (intent == null) {
                intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true)
            }
            Logger2.d(ExternalStorageHelper.TAG, "request external permission$rootPath")
            launcher.launch(intent)
        }

        // The empty-state header is shown only while "_has_file" reports false.
        vm().bindVmEventHandler(this, "_has_file") { value: Boolean? ->
            val hasFile = requireNotNull(value)
            (vm().getBinding("_list_data") as RecyclerViewBinding?)?.apply {
                adapterWrapper?.setHeaderViewVisible(!hasFile)
            }
        }

        vm().bindVmEventHandler(this, "_only_folder") { value: Boolean? ->
            requireNotNull(value)
        }

        vm().bindVmEventHandler(this, "clear_select") { _: ArrayMap<*, *>? ->

        }


        // AndroidX requires registerForActivityResult to be called before the fragment is started,
        // which is why the launcher is created in onCreate and only stored for later use.
        val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onHandleResult(it)
        }
        activityResultLauncher = launcher
    }

    override fun layoutId() = R.layout.fragment_explorer

    /**
     * The view comes from MainViewModel.getExplorerFragmentView rather than from inflating
     * layoutId here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mainViewModel.getExplorerFragmentView(inflater, container, savedInstanceState)
    }



    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Classifies the document-tree result for vm().extRootPath and does nothing when that path is
     * null. 0 means a writable volume root was granted. 1 means cancelled or no URI, 2 means the
     * primary volume or a subfolder was picked, 4 means the root is not writable, and 5 means a
     * path without "/". Only 0 shows the granted toast; every other code shows the not-granted
     * toast.
     */
    fun onHandleResult(result: ActivityResult) {
        Logger2.i(ExplorerFragment::class.java.simpleName, "onHandleResult")
        val path = vm().extRootPath

        if (path != null) {
            val context = requireContext()
            val resultCode = result.resultCode
            val data = result.data
            var tipString: Int = 0

            if (resultCode == Activity.RESULT_OK && data != null && data.data != null) {
                val treeUri = data.data!!
                Logger2.i(ExternalStorageHelper.TAG, "request external suc path=$path data=${data.data}")
                tipString = if (path.indexOf("/") < 0) {
                    5
                } else if (treeUri.toString().contains("/tree/primary")) {
                    2
                } else if (treeUri.path?.endsWith(":") == true) {
                    val documentFile = DocumentFile.fromTreeUri(context, treeUri);
                    if (documentFile?.canWrite() == true) {
                        PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putString(path, treeUri.toString())
                            .apply();
                        // Taking a persistable read and write grant keeps access to the tree after
                        // the app restarts.
                        context.contentResolver.takePersistableUriPermission(
                            treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        )
                        0
                    } else {
                        Logger2.w(ExternalStorageHelper.TAG, "no write permission: $path")
                        4
                    }
                } else {
                    2
                }
            } else {
                Logger2.i(ExternalStorageHelper.TAG, "request external fail path=$path data=$data")
                tipString = 1
            }

            if (tipString == 0) {
                requireContext().showShortToastResource(R.string.extsdcard_permission_grant)
            } else {
                requireContext().showShortToastResource(R.string.extsdcard_permission_not_grant)
            }
        }
    }

    /**
     * Reloads and replays a pending deep link only while isFirst is true and both permissions are
     * granted.
     */
    override fun onResume() {
        super.onResume()
        val granted = normalPermissionHelper.hasPermissions(permissionArray)
        if (vm().isFirst.value == true && granted) {
            vm().initData(0)
            handleDbLink()
        }
    }

    /**
     * Replays a deep link whose path is "/main" and page is "explorer", and whose target equals
     * the decoded VM segment plus "/download", ignoring case. It starts from the first history
     * entry. A FileRoot's first child is listed, while a StorageRoot is listed directly. It
     * forwards into the first child whose lowercased path ends with the segment, then calls
     * goToVmDownload. Any empty step returns silently and leaves the link in place.
     */
    private fun handleDbLink() {
        val dbLink = dbLinkViewModel.dbLinkEntityLiveData.value
        if (Logger2.isNull(dbLink)) {
            return
        }

        if ("/main" == dbLink?.path && "explorer" == dbLink?.page) {

            val rootSegment = Logger2.decodeBase64(VM)!!.lowercase(Locale.getDefault())
            if ((rootSegment + "/download").lowercase(Locale.getDefault()) == dbLink!!.target!!.lowercase(Locale.getDefault())) {

                val firstRoot = vm().historyTrack.first?.root

                if (firstRoot is FileRoot) {

                    val firstStorage = firstRoot.listFiles(vm().fileFilter).firstOrNull()

                    var fileList = firstStorage?.listFiles(vm().fileFilter)

                    if (fileList.isNullOrEmpty()) {
                        return
                    }

                    val pathSegment = Logger2.decodeBase64(VM)!!.lowercase(Locale.getDefault())
                    // endsWith matching means any child whose path ends with the segment
                    // qualifies, and the first match in listing order wins.
                    fileList = fileList?.filter { it.path().lowercase(Locale.getDefault()).endsWith(pathSegment) }

                    if (fileList?.isNullOrEmpty() == true) {
                        return
                    }

                    val content = fileList?.first()

                    if (Logger2.isNotNull(content)) {
                        vm().forward(content!!)


                        goToVmDownload()
                    }
                } else if (firstRoot is StorageRoot) {
                    var fileList: List<TransferFile2>? = firstRoot.listFiles(vm().fileFilter)

                    if (fileList.isNullOrEmpty()) {
                        return
                    }

                    val pathSegment = Logger2.decodeBase64(VM)!!.lowercase(Locale.getDefault())
                    fileList = fileList?.filter { it.path().lowercase(Locale.getDefault()).endsWith(pathSegment) }

                    if (fileList?.isNullOrEmpty() == true) {
                        return
                    }

                    val content = fileList?.first()

                    if (Logger2.isNotNull(content)) {
                        vm().forward(content!!)
                        goToVmDownload()
                    }
                }
            }

        }
    }

    /**
     * Works on the last history entry, the folder just forwarded into, which must be a LocalFile.
     * It forwards into the first child whose path ends with "download", compared case-sensitively
     * unlike in handleDbLink. It then reports the link's referrer and clears the link so a later
     * resume does not replay it. With no match, the link is kept.
     */
    private fun goToVmDownload() {
        val currentFolder = vm().historyTrack.last?.root
        if (currentFolder is LocalFile) {
            val children = currentFolder.listFiles(vm().fileFilter)

            var fileList: List<TransferFile2>? = children
            val pathSegment = "download"
            fileList = fileList?.filter { it.path().endsWith(pathSegment) }
            if (fileList.isNullOrEmpty()) {

                return
            }
            vm().forward(fileList.first())

            val map = ArrayMap<String, String?>()
            map["referrer"] = dbLinkViewModel.dbLinkEntityLiveData.value?.referrer
            StatisticsReporter.sendEvent("referrer", map)

            dbLinkViewModel.dbLinkEntityLiveData.value = null

        }
    }
    /**
     * Binds the breadcrumb list and the main list to the view, then redraws the main list whenever
     * the selection map changes.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dividerDrawable = context?.let { ContextCompat.getDrawable(it, R.drawable.ic_explorer_track_arrow) }


        vm().bind("_track_data", RecyclerViewBinding.Builder().apply {
            this.recyclerView = view.findViewById(com.elvino.transfer.R.id.recycler_view_track)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            lifecycleOwner = viewLifecycleOwner
            addItemView(R.layout.layout_explorer_track_item, null, object : RecyclerViewBinding.ItemBinder {
                override fun bind(view: RecyclerView?, holder: RecyclerViewBinding.ItemHolder?, data: Any?, position: Int) {
                    // Breadcrumb items are FileScanState entries labelled with their root's name.
                    val name = (data as FileScanState).root.name()
                    (holder as RecyclerViewBinding.DataBinder).setText(R.id.track_name, name)
                }
            }, null)
            // Keeps the newest breadcrumb in sight when the track changes
            dataCallback = object : RecyclerViewBinding.DataCallback<Any> {
                override fun onDataChanged(data: Any?) {
                    if (data is List<*>) {
                        getView()!!.findViewById<FuckViewPager2RecyclerView>(com.elvino.transfer.R.id.recycler_view_track)
                            .smoothScrollToPosition(data.size)
                    }
                }
            }
            // Tapping a breadcrumb passes that FileScanState to vm().back, returning to that
            // level.
            itemClickListener = object: RecyclerViewBinding.OnItemClickListener {
                override fun onItemClick(view: View?, data: Any?, position: Int) {
                    val node = data as FileScanState
                    StatisticsReporter.reportClick("file_manager_file_bread_crumbs", pageName())
                    vm().back(node)
                }
            }
            // The arrow divider is added only when the track list has no decoration yet, so
            // binding again over the same view does not stack dividers. It needs a context for
            // dividerDrawable.
            if (view.findViewById<FuckViewPager2RecyclerView>(com.elvino.transfer.R.id.recycler_view_track).itemDecorationCount == 0) {
                itemDecoration = LinearDividerDecoration(dividerDrawable!!.intrinsicWidth, 0, dividerDrawable)
            }
        }.build())

        vm().bind("_list_data", RecyclerViewBinding.Builder().apply {
            this.recyclerView = view.findViewById(com.elvino.transfer.R.id.recycler_view)
            lifecycleOwner = viewLifecycleOwner
            // Empty-state header whose message is picked from vm().currentType each time it is
            // bound.
            val emptyHeader = object : BaseHeaderView() {
                override fun onBindView(view: View) {
                    val id = when(vm().currentType) {
                        CONTENT_GALLERY -> R.string.no_pic_no_video
                        CONTENT_PHOTO -> R.string.no_photo
                        CONTENT_VIDEO -> R.string.no_video
                        CONTENT_AUDIO -> R.string.no_audio
                        CONTENT_DOC -> R.string.no_doc
                        else -> R.string.no_file
                    }
                    view.findViewById<TextView>(com.elvino.transfer.R.id.text).apply {
                        setText(id)
                    }
                }

                override fun onCreateView(parent: ViewGroup): View {
                    return LayoutInflater.from(this@ExplorerFragment.getContext()).inflate(R.layout.layout_folder_empty, parent, false).apply {
                        findViewById<TextView>(com.elvino.transfer.R.id.text).apply {
                            // The no-op listener makes the message clickable, so taps on it are
                            // consumed there.
                            setOnClickListener(View.OnClickListener { })
                        }
                    }
                }
            }

            // Slot 0 is replaced rather than appended, so the builder holds one empty header no
            // matter how often this runs.
            if (headerViews.isEmpty()) {
                headerViews.add(emptyHeader)
            } else {
                headerViews[0] = emptyHeader
            }

            // The header starts hidden and is shown only by the "_has_file" handler.
            emptyHeader.setVisible(false)

            addItemView(R.layout.layout_explorer_storage_item, null, object : RecyclerViewBinding.ItemBinder {
                override fun bind(view: RecyclerView?, holder: RecyclerViewBinding.ItemHolder?, data: Any?, position: Int) {
                    val node = data as TransferFile2
                    val name = node.name()
                    val contentHolder = (holder as RecyclerViewBinding.DataBinder)
                    contentHolder.setText(R.id.text_title, name)

                    if (node.isExternal()) {
                        contentHolder.setImageResource(androidx.preference.R.id.image, R.mipmap.ic_sdcard)
                    } else {
                        contentHolder.setImageResource(androidx.preference.R.id.image, R.mipmap.ic_internal_storage)
                    }

                    val file = node.getFile()
                    // Used space is the root file's total minus free space. For example, a total
                    // of 64,000,000,000 bytes with 20,000,000,000 free gives 44,000,000,000 used,
                    // and both figures go through Formatter.formatFileSize into the used_space
                    // string as used/total.
                    val used = file.totalSpace - file.freeSpace
                    contentHolder.setText(R.id.text_info, getString(R.string.used_space, Formatter.formatFileSize(context, used)
                        + "/" + Formatter.formatFileSize(context, file.totalSpace)))

                }
            }, ContentFilter.FOLDER_FILTER)

            addItemView(R.layout.layout_explorer_folder_item, null, object : RecyclerViewBinding.ItemBinder {
                override fun bind(view: RecyclerView?, holder: RecyclerViewBinding.ItemHolder?, data: Any?, position: Int) {
                    val node = data as TransferFile2
                    val name = node.name()
                    val contentHolder = (holder as RecyclerViewBinding.DataBinder)
                    contentHolder.setText(R.id.text_title, name)
                    contentHolder.setImageResource(androidx.preference.R.id.image, R.mipmap.ic_folder)

                    // The item count lists the folder with vm().fileFilter on every bind, so it
                    // reflects the same filter as the visible list.
                    val title = AppContext.getFormattedString(R.string.n_items, node.listFiles(vm().fileFilter).size)
                    val time =  DateFormat.format("yyyy/MM/dd hh:mm", node.getFile().lastModified())
                    contentHolder.setText(R.id.text_info, "$title | $time")
                    val selectMap = senderFileSelectedViewModel.baseFileListLiveData.value
                    val selectState = if (selectMap != null) selectMap[node.path()] else null
                    if (selectState != null) {
                        contentHolder.setImageResource(R.id.select, R.mipmap.ic_box_selected)
                    } else {
                        contentHolder.setImageResource(R.id.select, R.mipmap.ic_box_select)
                    }

                    val selectImageView = contentHolder.itemView.findViewById<AppCompatImageView>(R.id.select)
                    // The folder check box gets an ExplorerClickListener built with 0, this
                    // fragment and the node.
                    selectImageView.setOnClickListener(ExplorerClickListener(0, this@ExplorerFragment, node))
                }
            }, ContentFilter.FOLDER_NODE_FILTER)

            addItemView(R.layout.layout_explorer_file_item, null, object : RecyclerViewBinding.ItemBinder {
                override fun bind(view: RecyclerView?, holder: RecyclerViewBinding.ItemHolder?, data: Any?, position: Int) {
                    val node = data as TransferFile2
                    val name = node.name()
                    val contentHolder = (holder as RecyclerViewBinding.DataBinder)
                    contentHolder.setText(R.id.text_title, name)

                    val selectImageView = contentHolder.itemView.findViewById<ImageView>(R.id.select)
                    // This tag lets onItemClick recognise a tap on the box and stop there.
                    selectImageView.tag = OPERATE_MARK_SELECT
                    // The file's check box uses ExplorerClickListener with 1, while the title,
                    // info text and thumbnail use 3.
                    selectImageView.setOnClickListener(ExplorerClickListener(1, this@ExplorerFragment, node))

                    contentHolder.itemView.findViewById<TextView>(R.id.text_title).setOnClickListener(ExplorerClickListener(3, this@ExplorerFragment, node))
                    contentHolder.itemView.findViewById<TextView>(R.id.text_info).setOnClickListener(ExplorerClickListener(3, this@ExplorerFragment, node))

                    contentHolder.itemView.findViewById<AppCompatImageView>(androidx.preference.R.id.image).setOnClickListener(ExplorerClickListener(3, this@ExplorerFragment, node))
                    val imageView = contentHolder.itemView.findViewById<AppCompatImageView>(androidx.preference.R.id.image)
                    FileUtils.loadThumbnail(node, imageView)
                    val length = (FileUtils.formatPathSize(node.getFile().path) ?: "")
                    val time =  DateFormat.format("yyyy/MM/dd hh:mm", node.getFile().lastModified())
                    contentHolder.setText(R.id.text_info, "$length | $time")

                    val selectMap = senderFileSelectedViewModel.baseFileListLiveData.value
                    val selectState = if (selectMap != null) selectMap[node.path()] else null
                    if (selectState != null) {
                        contentHolder.setImageResource(R.id.select, R.mipmap.ic_box_selected)
                    } else {
                        contentHolder.setImageResource(R.id.select, R.mipmap.ic_box_select)
                    }


                }
            }, ContentFilter.FILE_NODE_FILTER)
            // Restores the scroll position saved for the current track
            dataCallback = object : RecyclerViewBinding.DataCallback<Any> {
                override fun onDataChanged(data: Any?) {
                    // The saved track's count is used as the adapter position and its total as the
                    // pixel offset of that row.
                    val lastTrack = vm().getLastTrack() ?: return
                    val lm = getView()!!.findViewById<FuckViewPager2RecyclerView>(com.elvino.transfer.R.id.recycler_view)
                        .layoutManager as LinearLayoutManager
                    lm.scrollToPositionWithOffset(lastTrack.count, lastTrack.total)
                }
            }
            itemClickListener = object : RecyclerViewBinding.OnItemClickListener {
                override fun onItemClick(view: View?, data: Any?, position: Int) {

                    val node = data as TransferFile2

                    // Before anything else, the first visible child's position and top are stored
                    // in the current track, so that returning to this level restores the scroll.
                    getView()!!.findViewById<FuckViewPager2RecyclerView>(com.elvino.transfer.R.id.recycler_view).apply {
                        val lm = layoutManager as LinearLayoutManager
                        lm.getChildAt(0)?.let {
                            vm().savePositionAndOffsetInTrack(lm.getPosition(it), it.top)
                        }
                    }

                    // A tap on a file's selection box ends here, after the position is saved.
                    if (view is AppCompatImageView && OPERATE_MARK_SELECT == view.tag) {
                        return
                    }
                    // Row taps on plain files do nothing here.
                    if (!node.isDirectory()) {
                        return
                    }

                    val selectMap = senderFileSelectedViewModel.baseFileListLiveData.value
                    val selectState = if (selectMap != null) selectMap[node.path()] else null

                    // Tapping an already selected folder does not open it: the folder and its
                    // whole scan, taken without a limit listener, are unselected. An unselected
                    // folder is entered with vm().forward instead.
                    if (selectState != null) {
                        senderFileSelectedViewModel.unSelectFile(node)
                        val scanResult = FileScanner.scanFiles(node, null)
                        senderFileSelectedViewModel.unSelectFileList(scanResult)
                    } else {
                        vm().forward(node)
                        getView()!!.findViewById<FuckViewPager2RecyclerView>(com.elvino.transfer.R.id.recycler_view).adapter?.notifyDataSetChanged()
                    }
                }
            }
        }.build())

        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner, Observer {
            getView()!!.findViewById<FuckViewPager2RecyclerView>(com.elvino.transfer.R.id.recycler_view).adapter?.notifyDataSetChanged()
        })

    }


    /**
     * Navigation for this fragment is anchored at mainFragment.
     */
    override fun getNavigateId(): Int {
        return R.id.mainFragment
    }


    /**
     * "explorer" is the page name sent with every click report from this fragment.
     */
    override fun pageName(): String {
        return "explorer"
    }
}
