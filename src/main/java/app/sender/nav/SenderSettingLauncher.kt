/*
 * Runs the pre-send checks for a screen and reports whether sending may proceed. A call to
 * checkSettingLaunch first reports analytics for the selected files, then either finishes at once
 * when PermissionGroups says sending is ready, or shows a bottom optimizing dialog and leads the
 * user to the permission description. A main-thread Handler drives the flow with three runnables:
 * finish, timeout and permission description. The cancelled flags and currentPage are shared by
 * all three, and each new check resets them. The final answer reaches settingCheckListener only
 * through FinishRunnable, and only when the flow was not cancelled.
 */
package app.sender.nav

import android.content.pm.PackageInfo
import android.hardware.Camera
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.transfer.core.PermissionDescAction
import app.activation.state.Logger2
import app.analytics.TrackingHelper
import app.common.AppContext
import app.common.StatisticsReporter
import util.text.StringFormatter
import app.common.util.JsonUtils
import app.connectivity.PermissionGroups
import app.connectivity.PermissionHelper
import app.connectivity.SenderTracker
import app.transfer.file.LocalFile
import app.transfer.navigation3.findVideoFile
import com.elvino.transfer.main.OptimizingFragment
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.VideoFile

/**
 * Bound to a single host fragment, which supplies the PermissionHelper, the activity-scoped view
 * model, the lifecycle scope for navigation and the NavController.
 */
class SenderSettingLauncher(private val fragment: Fragment) {

    /**
     * Called when the permission description step should start. init installs a default
     * implementation, so a caller that sets this to null turns the step off.
     */
    interface PermissionDescListener {
        fun onPermissionDesc()
    }

    /**
     * Fired just before navigating to the permission description destination.
     */
    fun interface LaunchListener {
        fun onLaunch()
    }

    /**
     * Receives the final readiness of the page. It is called only from FinishRunnable and never
     * after a cancel.
     */
    fun interface SettingCheckListener {
        fun onCheckResult(result: Boolean)
    }

    /**
     * The helper's own cancelled flag is kept in step with this class's flag, both when a check
     * starts and when the user cancels.
     */
    private val permissionHelper = PermissionHelper(fragment)
    /**
     * Once the helper reports a permission result, the finish is delayed by 2000 ms rather than
     * run at once.
     */
    private val helperCallback = object : PermissionHelper.Callback {
        override fun onPermissionResult() {
            scheduleFinish(2000)
        }
    }

    var launchListener: LaunchListener? = null
    var permissionListener: PermissionDescListener? = null
    var settingCheckListener: SettingCheckListener? = null
    /**
     * Once set by the dialog's cancel, this suppresses the readiness callback and the timeout
     * step. checkSettingLaunch clears it.
     */
    private var cancelled = false
    /**
     * Stored only when a check reaches the dialog stage. It is left unchanged when sending is
     * already ready, so a finish may see the value from an earlier check.
     */
    private var fragmentManager: FragmentManager? = null
    /**
     * Cancel path. It stops every pending runnable so none can fire later. It then runs finish
     * synchronously, which dismisses the dialog, and reports nothing because cancelled is already
     * true.
     */
    private val optimizingListener = object : OptimizingFragment.OptimizingCancelListener {
        override fun onCancel() {
            cancelled = true
            permissionHelper.cancelled = true
            Logger2.d("SenderSettingLauncher", "isCancelOptimizing called...")
            StatisticsReporter.instance.reportSenderPage("click_opt_cancel", null)
            handler.removeCallbacks(finishRunnable)
            handler.removeCallbacks(timeoutRunnable)
            handler.removeCallbacks(permissionRunnable)
            finishRunnable.run()
        }
    }
    /**
     * At most one dialog exists at a time, because showOptimizingDialog creates one only while
     * this is null. Every dismissal resets it so a later check can show a fresh dialog.
     */
    private var optimizingFragment: OptimizingFragment? = null
    /**
     * All delayed steps are posted to the main looper. Each one can therefore touch fragments and
     * listeners without extra threading.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val finishRunnable = FinishRunnable()
    private val timeoutRunnable = TimeoutRunnable()
    /**
     * Closes the dialog and, unless cancelled, asks PermissionGroups whether the page saved by the
     * last checkSettingLaunch is ready.
     */
    inner class FinishRunnable : Runnable {
        override fun run() {
            // The dialog is dismissed only if a FragmentManager was ever stored.
            // dismissAllowingStateLoss keeps a dismissal after onSaveInstanceState from throwing.
            if (fragmentManager != null) {
                optimizingFragment?.dismissAllowingStateLoss()
                optimizingFragment = null
            }
            if (!cancelled) {
                val ready = PermissionGroups.isPageReady(currentPage)
                settingCheckListener?.onCheckResult(ready)
            }
        }
    }

    /**
     * Fires 2000 ms after a check that did not show the description directly. It swaps the
     * optimizing dialog for the permission description flow.
     */
    inner class TimeoutRunnable : Runnable {
        override fun run() {
            // A cancel that races the posted callback must not open the description screen.
            if (cancelled) {
                return
            }
            optimizingFragment?.dismissAllowingStateLoss()
            optimizingFragment = null
            permissionListener?.onPermissionDesc()
        }
    }
    private val permissionRunnable = PermissionDescRunnable()
    /**
     * Posted 2000 ms after the description screen returns while sending is still not ready, so the
     * helper shows its description again.
     */
    inner class PermissionDescRunnable : Runnable {
        override fun run() {
            permissionHelper.showPermissionDesc()
        }
    }

    /**
     * Empty until the first check. It is overwritten on each checkSettingLaunch and passed both to
     * the readiness query and to the navigation action.
     */
    private var currentPage: String = ""

    /**
     * Scoped to the activity, so it sees the same selection state as the other fragments of that
     * activity. It is created on first access, which means the host must already be attached.
     */
    val viewModel: SenderFileSelectedViewModel by lazy {
        ViewModelProvider(fragment.requireActivity()).get(SenderFileSelectedViewModel::class.java)
    }

    init {
        permissionHelper.callback = helperCallback
        // Installs the default description flow. A caller may replace it after construction.
        permissionListener = SimplePermissionDescListener()
    }

    /**
     * Default flow: waits for the resumed state, then listens for the description screen's result
     * and navigates to that screen.
     */
    inner class SimplePermissionDescListener : PermissionDescListener {
        override fun onPermissionDesc() {
            fragment.lifecycleScope.launchWhenResumed {
                // The listener is registered before navigate so the result posted by the
                // destination is not missed. Registering again with the same key replaces the
                // earlier listener instead of adding another.
                fragment.setFragmentResultListener(
                    "RESULT_PERMISSION_DESC"
                ) { key, _ ->
                    Logger2.d("SenderSettingLauncher", "setFragmentResultListener key:$key")
                    when (key) {
                        "RESULT_PERMISSION_DESC" -> {
                            // On return, a ready state finishes immediately. Otherwise the dialog
                            // is shown again and the helper's description follows 2000 ms later.
                            if (PermissionGroups.isSendReady()) {
                                scheduleFinish(0)
                            } else {
                                // With no stored FragmentManager, nothing happens here and the
                                // flow waits for other events.
                                fragmentManager?.let {
                                    showOptimizingDialog(fragmentManager = it)
                                    handler.removeCallbacks(permissionRunnable)
                                    handler.postDelayed(permissionRunnable, 2000)
                                }

                            }
                        }
                    }

                }
                // launchWhenResumed holds this block until the fragment is resumed, so navigation
                // never runs from a stopped fragment.
                launchListener?.onLaunch()
                fragment.findNavController()
                    .navigate(PermissionDescAction(currentPage))
            }
        }
    }

    /**
     * Removing first ensures that only the latest scheduled finish runs. For example, a 2000 ms
     * finish from the helper is replaced by a 0 ms finish after a ready result.
     */
    fun scheduleFinish(delay: Long) {
        handler.removeCallbacks(finishRunnable)
        handler.postDelayed(finishRunnable, delay)
    }

    /**
     * Does nothing while a dialog is already held, so repeated calls do not stack dialogs.
     */
    fun showOptimizingDialog(fragmentManager: FragmentManager) {
        if (optimizingFragment == null) {
            optimizingFragment = OptimizingFragment()
            optimizingFragment?.let {
                it.gravity = Gravity.BOTTOM
                it.onOptimizingListener = optimizingListener
                it.show(fragmentManager, "SenderOptimizingFragment")
            }
        }
    }

    /**
     * Entry point for one send attempt. currentPage picks the item_type label and the readiness
     * page. pageName goes into every analytics event, and isBackground skips SenderTracker.
     */
    fun checkSettingLaunch(
        fragmentManager: FragmentManager? = null,
        currentPage: String = "",
        isBackground: Boolean = false,
        pageName: String = ""
    ) {
        Logger2.d("SenderSettingLauncher", "checkSettingLaunch called...")
        val viewModel = this.viewModel
        // This reads the page passed to this call. An empty or unknown page falls to "sender".
        val nav = when (currentPage) {
            "TYPE_SENDER" -> "sender"
            "TYPE_FILE_MANAGER_IMAGE_SENDER" -> "file_manager_image"
            "TYPE_FILE_MANAGER_VIDEO_SENDER" -> "file_manager_video"
            "TYPE_FILE_MANAGER_MUSIC_SENDER" -> "file_manager_music"
            "TYPE_SEARCH_SENDER" -> "search_sender"
            "TYPE_RECEIVE_RECORD_SENDER" -> "receive_record_sender"
            "TYPE_RECENT_SENDER" -> "recent"
            "TYPE_GROUP_RECENT_SENDER" -> "group_recent"
            "TYPE_RECEIVE" -> "receive"
            "TYPE_CATEGORY_WHATSAPP_SENDER" -> "TYPE_CATEGORY_WHATSAPP_SENDER"
            "TYPE_CATEGORY_APK_SENDER" -> "category_apk"
            "TYPE_CATEGORY_DOC_SENDER" -> "category_doc"
            "TYPE_CATEGORY_OTHER01_SENDER" -> "TYPE_CATEGORY_OTHER01_SENDER"
            else -> "sender"
        }
        // The summary event carries the total count and size, item_type, and an ext0 value made
        // from nested StringFormatter.putValue calls. These calls write the per-type counts for
        // types 0 to 3 under pic_num, video_num, c4 and c1.
        val extras = ArrayMap<String, String>().apply {
            val params = this
            val fileCount = viewModel.fileCount
            params["total_num"] = fileCount.toString()
            params["total_size"] = viewModel.totalSize.toString()
            // Evaluated from the innermost call outward: pic_num with type 0's count first, then
            // video_num, c4 and finally c1. ext0 receives what the outermost call returns.
            params["ext0"] = StringFormatter.putValue(
                params, "c1",
                StringFormatter.putValue(
                    params, "c4",
                    StringFormatter.putValue(
                        params, "video_num",
                        StringFormatter.putValue(
                            params, "pic_num",
                            "${viewModel.getNumByType(0)}",
                            viewModel,
                            1
                        ),
                        viewModel, 2
                    ),
                    viewModel, 3
                ),
                viewModel, 4
            )
            params["item_type"] = nav
        }
        StatisticsReporter.instance.reportClick(
            "send_with_select_file",
            pageName,
            extras
        )
        // The blocks below each report a separate event for one file type. Type 0 uses the photo
        // sources, type 1 the video sources, type 2 the music sources, type 3 the app sources and
        // type 4 the plain file sources. Nothing is reported for a type with no selected files.
        run {
            val type = 0
            val num = viewModel.getNumByType(type)
            if (num >= 1) {
                val selectedFileList =
                    viewModel.getSelectedFileByType(type)
                val extra = ArrayMap<String, String>().apply {
                    val params = this
                    params["pic_num"] = "${num}"
                    // Files are grouped by fileSource in a fixed order. The list returned by each
                    // putList call then receives the next source's files and is passed to the next
                    // key. The order photo_tab, photo_album_tab, search_source, file_tab therefore
                    // decides what each key sees.
                    val fileList = ArrayList<BaseFile>()
                    for (baseFile in selectedFileList) {
                        if ("photo_tab" == baseFile.fileSource) {
                            fileList.add(baseFile)
                        }
                    }
                    // The result is cast to ArrayList<Any?> so that file paths of type String can
                    // later be added to the same list.
                    val list =
                        StringFormatter.putList(
                            fileList,
                            params,
                            "c1"
                        ) as ArrayList<Any?>
                    for (baseFile in selectedFileList) {
                        if ("photo_album_tab" == baseFile.fileSource) {
                            list.add(baseFile)
                        }
                    }
                    val list2 =
                        StringFormatter.putList(
                            list,
                            params,
                            "c2"
                        ) as ArrayList<Any?>
                    for (baseFile in selectedFileList) {
                        if ("search_source" == baseFile.fileSource) {
                            list2.add(baseFile)
                        }
                    }
                    val list3 =
                        StringFormatter.putList(
                            list2,
                            params,
                            "c3"
                        ) as ArrayList<Any?>
                    for (baseFile in selectedFileList) {
                        if ("file_tab" == baseFile.fileSource) {
                            list3.add(baseFile)
                        }
                    }
                    val list4 =
                        StringFormatter.putList(
                            list3,
                            params,
                            "c4"
                        ) as ArrayList<Any?>
                    // Every selected path is added to the list from the c4 step, whatever its
                    // source, and the combined list is serialized as source_path.
                    for (selectedFile in selectedFileList) {
                        list4.add(selectedFile.filePath)
                    }
                    params["source_path"] = JsonUtils.toJson(list4)
                }
                StatisticsReporter.instance.reportClick(
                    "send_contain_image",
                    pageName,
                    extra
                )
            }
        }
        // Video block. It matches the image block apart from the video sources and an extra ext0
        // that holds durations.
        run {
            val type = 1
            val num = viewModel.getNumByType(type)
            if (num >= 1) {
                val selectedFileList =
                    viewModel.getSelectedFileByType(type)
                val extra = ArrayMap<String, String>().apply {
                    val params = this
                    params["video_num"] = "${num}"
                    val fileList = ArrayList<BaseFile>()
                    for (baseFile in selectedFileList) {
                        if ("video_tab" == baseFile.fileSource) {
                            fileList.add(baseFile)
                        }
                    }
                    val list =
                        StringFormatter.putList(
                            fileList,
                            params,
                            "c1"
                        ) as ArrayList<Any?>
                    for (baseFile in selectedFileList) {
                        if ("video_album_tab" == baseFile.fileSource) {
                            list.add(baseFile)
                        }
                    }
                    val list2 =
                        StringFormatter.putList(
                            list,
                            params,
                            "c2"
                        ) as ArrayList<Any?>
                    for (baseFile in selectedFileList) {
                        if ("search_source" == baseFile.fileSource) {
                            list2.add(baseFile)
                        }
                    }
                    val list3 =
                        StringFormatter.putList(
                            list2,
                            params,
                            "c3"
                        ) as ArrayList<Any?>
                    for (baseFile in selectedFileList) {
                        if ("file_tab" == baseFile.fileSource) {
                            list3.add(baseFile)
                        }
                    }
                    val list4 =
                        StringFormatter.putList(
                            list3,
                            params,
                            "c4"
                        ) as ArrayList<Any?>
                    for (selectedFile in selectedFileList) {
                        list4.add(selectedFile.filePath)
                    }
                    params["source_path"] = JsonUtils.toJson(list4)
                    // Durations follow the selection order. A LocalFile with no matching video
                    // adds 0, and any other type adds nothing. Example: a VideoFile of 5000 and an
                    // unmatched LocalFile give [5000,0].
                    val listDuration = ArrayList<Long>()
                    for (iFile in selectedFileList) {
                        when (iFile) {
                            is VideoFile -> {
                                listDuration.add(iFile.duration)
                            }
                            is LocalFile -> {
                                val videoFile = iFile.findVideoFile()
                                if (videoFile != null) {
                                    listDuration.add(videoFile.duration)
                                } else {
                                    listDuration.add(0L)
                                }
                            }
                        }
                    }
                    params["ext0"] = JsonUtils.toJson(listDuration)
                }
                StatisticsReporter.instance.reportClick(
                    "send_contain_video",
                    pageName,
                    extra
                )
            }
        }
        // Audio block. Its six-stage chain puts music_album_tab files under ext1 and
        // music_folder_tab files under extra_ext0, and the count goes into ext0.
        run {
            val type = 2
            val num = viewModel.getNumByType(type)
            if (num >= 1) {
                val selectedFileList =
                    viewModel.getSelectedFileByType(type)
                val extra = ArrayMap<String, String>().apply {
                    val params = this
                    params["ext0"] = "${num}"
                    val fileList = ArrayList<BaseFile>()
                    for (baseFile in selectedFileList) {
                        if ("music_tab" == baseFile.fileSource) {
                            fileList.add(baseFile)
                        }
                    }
                    val list =
                        StringFormatter.putList(
                            fileList,
                            params,
                            "c1"
                        ) as ArrayList<Any?>
                    for (baseFile in selectedFileList) {
                        if ("singer_tab" == baseFile.fileSource) {
                            list.add(baseFile)
                        }
                    }
                    val list2 =
                        StringFormatter.putList(
                            list,
                            params,
                            "c2"
                        ) as ArrayList<Any?>
                    for (baseFile in selectedFileList) {
                        if ("music_album_tab" == baseFile.fileSource) {
                            list2.add(baseFile)
                        }
                    }
                    val list3 =
                        StringFormatter.putList(
                            list2,
                            params,
                            "ext1"
                        ) as ArrayList<Any?>
                    for (baseFile in selectedFileList) {
                        if ("music_folder_tab" == baseFile.fileSource) {
                            list3.add(baseFile)
                        }
                    }
                    val list4 =
                        StringFormatter.putList(
                            list3,
                            params,
                            "extra_ext0"
                        ) as ArrayList<Any?>
                    for (baseFile in selectedFileList) {
                        if ("search_source" == baseFile.fileSource) {
                            list4.add(baseFile)
                        }
                    }
                    val list5 =
                        StringFormatter.putList(
                            list4,
                            params,
                            "c3"
                        ) as ArrayList<Any?>
                    for (baseFile in selectedFileList) {
                        if ("file_tab" == baseFile.fileSource) {
                            list5.add(baseFile)
                        }
                    }
                    val list6 =
                        StringFormatter.putList(
                            list5,
                            params,
                            "c4"
                        ) as ArrayList<Any?>
                    for (selectedFile in selectedFileList) {
                        list6.add(selectedFile.filePath)
                    }
                    params["source_path"] = JsonUtils.toJson(list6)
                }
                StatisticsReporter.instance.reportClick(
                    "send_contain_audio",
                    pageName,
                    extra
                )
            }
        }
        // App block. Unlike the others it is sent through reportAction, with the package names
        // carried in logcontent.
        run {
            val type = 3
            val num = viewModel.getNumByType(type)
            if (num >= 1) {
                val selectedFileList =
                    viewModel.getSelectedFileByType(type)
                val extra = ArrayMap<String, String>().apply {
                    val params = this
                    params["ext0"] = "${num}"
                    val fileList = ArrayList<BaseFile>()
                    for (baseFile in selectedFileList) {
                        if ("app_tab" == baseFile.fileSource) {
                            fileList.add(baseFile)
                        }
                    }
                    val list =
                        StringFormatter.putList(
                            fileList,
                            params,
                            "c1"
                        ) as ArrayList<Any?>
                    for (baseFile in selectedFileList) {
                        if ("apk_tab" == baseFile.fileSource) {
                            list.add(baseFile)
                        }
                    }
                    val list2 =
                        StringFormatter.putList(
                            list,
                            params,
                            "c2"
                        ) as ArrayList<Any?>
                    for (baseFile in selectedFileList) {
                        if ("search_source" == baseFile.fileSource) {
                            list2.add(baseFile)
                        }
                    }
                    val list3 =
                        StringFormatter.putList(
                            list2,
                            params,
                            "c3"
                        ) as ArrayList<Any?>
                    for (baseFile in selectedFileList) {
                        if ("file_tab" == baseFile.fileSource) {
                            list3.add(baseFile)
                        }
                    }
                    val list4 =
                        StringFormatter.putList(
                            list3,
                            params,
                            "c4"
                        ) as ArrayList<Any?>
                    for (selectedFile in selectedFileList) {
                        list4.add(selectedFile.filePath)
                    }
                    params["source_path"] = JsonUtils.toJson(list4)
                    // An ApkFile gives its stored package name. A LocalFile is parsed as an
                    // archive, and a parse that throws is logged and skipped. Other types add
                    // nothing.
                    val listName = ArrayList<String>()
                    for (iFile in selectedFileList) {
                        if (iFile is ApkFile) {
                            listName.add(iFile.packageName)
                        } else if (iFile is LocalFile) {
                            val context = AppContext.context
                            val path = iFile.path()
                            val packageInfo: PackageInfo? = try {
                                context.packageManager.getPackageArchiveInfo(path, 0)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                            if (packageInfo != null) {
                                // An archive with no package name still adds an entry, namely an
                                // empty string.
                                listName.add(packageInfo.packageName ?: "")
                            }
                        }
                    }
                    // The JSON list of names is appended to the fixed prefix, and the whole string
                    // is passed through TrackingHelper.encryptAes before being stored.
                    params["logcontent"] = TrackingHelper.encryptAes(
                        "YOUR_AES_KEY_16B",
                        StringFormatter.newBuilder("action=act_click`pkg_name=")
                            .append(JsonUtils.toJson(listName))
                            .toString()
                    )
                }
                StatisticsReporter.instance.reportAction(
                    "send_contain_app",
                    pageName,
                    extra
                )
            }
        }
        // File block. It reads the list directly and uses its size instead of getNumByType, and c2
        // holds only a count and no list.
        run {
            val type = 4
            val fileList =
                viewModel.getSelectedFileByType(type)
            if (fileList.size >= 1) {
                val extra = ArrayMap<String, String>().apply {
                    val params = this
                    params["ext0"] = "${fileList.size}"
                    val listFile = ArrayList<BaseFile>()
                    for (baseFile in fileList) {
                        if ("file_tab" == (baseFile.fileSource)) {
                            listFile.add(baseFile)
                        }
                    }
                    val list =
                        StringFormatter.putList(
                            listFile,
                            params,
                            "c1"
                        ) as ArrayList<Any?>
                    for (baseFile in fileList) {
                        if ("search_source" == (baseFile.fileSource)) {
                            list.add(baseFile)
                        }
                    }
                    // Example: two file_tab files and one search_source file, if putList passes
                    // the list through unchanged, give c2 = 3.
                    params["c2"] = "${list.size}"
                }
                StatisticsReporter.instance.reportClick(
                    "send_contain_file",
                    pageName,
                    extra
                )
            }
        }
        if (!isBackground) {
            SenderTracker.instance.track()
        }
        // Stored after the analytics, so FinishRunnable and the description navigation use this
        // call's page.
        this.currentPage = currentPage
        // Both flags are cleared, so a cancel from an earlier check does not suppress this one.
        cancelled = false
        permissionHelper.cancelled = false
        // On API 22 and below the camera is opened and at once released. An open that throws
        // RuntimeException is ignored.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val camera = try {
                Camera.open()
            } catch (e: RuntimeException) {
                null
            }
            camera?.release()
        }
        // Fast path: the finish is posted with no delay and no dialog is shown, so fragmentManager
        // is not updated.
        if (PermissionGroups.isSendReady()) {
            scheduleFinish(0)
            return
        }
        this.fragmentManager = fragmentManager
        fragmentManager?.let {
            showOptimizingDialog(it)
        }
        // If the stored flag reads true, the helper's description is shown at once. Otherwise the
        // timeout opens the description screen after 2000 ms, and the optimizing dialog stays up
        // meanwhile.
        if (StringFormatter.readFlag(
                "PERMISSION_DESC_SENDER",
                "key",
                "spfile",
                0,
                "PERMISSION_DESC_SENDER",
                false
            )
        ) {
            permissionHelper.showPermissionDesc()
        } else {
            // Clearing first keeps a pending timeout from an earlier check from firing twice.
            handler.removeCallbacks(timeoutRunnable)
            handler.postDelayed(timeoutRunnable, 2000)
        }
    }

}
