/*
 * Shows a first-run permission guide, creates a folder tree under external storage once
 * permissions are held, and then tells the shared MainViewModel to enter the main screen.
 * onViewCreated reads a saved "guide completed" flag. Returning users go straight to
 * handleCheckPermission, while first-run users wait for a Next click. A grant can arrive from that
 * check, from the permissionGranted observer, or from the check in onResume. Each of these reaches
 * handlePermissionSuccess, which posts EnterMainTask through gotoMain. isCheckPermission stops the
 * resume and check paths from repeating, and onDestroyView resets all of this state.
 */
package com.elvino.transfer.splash

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.activation.state.Logger2
import app.common.AppContext
import app.common.Permissions
import app.common.StatisticsReporter
import app.connectivity.CorePermissionHelper
import app.image.ImageLoaderHolder
import app.view.setDebouncedClick
import com.elvino.transfer.R
import com.elvino.transfer.main.viewmodel.MainViewModel
import java.io.File

class SplashFragment : Fragment(com.elvino.share.transfer.R.layout.frag_splash) {
    /**
     * Loaded from the "guide_page_show_end" preference in onViewCreated. While it is false,
     * onResume hides the bottom layout and EnterMainTask records that the guide was completed.
     */
    var isGuidePageShowEnd = false
    private val mainViewModel: MainViewModel by lazy {
        ViewModelProvider(
            requireActivity(),
        )[MainViewModel::class.java]
    }

    /**
     * Set before handlePermissionSuccess on the resume and check paths, so each of those runs it
     * at most once per view. onDestroyView clears it.
     */
    private var isCheckPermission = false
    /**
     * Blocks repeated Next clicks while a permission round runs. It is cleared when the round ends,
     * granted or not, so Next can start another.
     */
    private var isHandlePermissionDialog = false
    /**
     * Keeps its default of true after a restore, because splashPermissionGuidePage runs only when
     * savedInstanceState is null. EnterMainTask reports "splash_success" only when this is false.
     */
    private var isSplashPermissionGuide = true

    private val corePermissionHelper = CorePermissionHelper(this)

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single shared instance, so removeCallbacks in gotoMain and onDestroyView can cancel a post
     * that is still pending.
     */
    private val enterMainTask = EnterMainTask()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger2.log(TAG, "onCreate called...")

        ImageLoaderHolder.getInstance().preloadImage(this, com.elvino.share.transfer.R.drawable.ic_guide_image)
    }

    override fun onDestroy() {
        Logger2.log(TAG, "onDestroy called...")
        super.onDestroy()
    }

    /**
     * Leaves nothing behind for the next view: the pending task is cancelled, both LiveData values
     * are set back to false, and each permission dialog is dismissed, but only if it is currently
     * resumed.
     */
    override fun onDestroyView() {
        isCheckPermission = false
        mainHandler.removeCallbacks(enterMainTask)
        mainViewModel.isEnterMainLiveData.value = false
        corePermissionHelper.permissionGranted.value = false
        val permissionDialog = corePermissionHelper.preparationDialog
        if (permissionDialog != null && permissionDialog.isResumed) {
            permissionDialog.dismissAllowingStateLoss()
        }
        val permissionSettingsDialog = corePermissionHelper.finalPermissionDialog
        if (permissionSettingsDialog != null && permissionSettingsDialog.isResumed) {
            permissionSettingsDialog.dismissAllowingStateLoss()
        }
        Logger2.log(TAG, "onDestroyView called...")
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        Logger2.log(TAG, "onResume called..." + this)

        // Stays hidden until EnterMainTask sets the value back to false.
        if (!isGuidePageShowEnd) {
            mainViewModel.hideBottomLayoutLiveData.value = true
        }
        // 检查权限
        checkPermissionSuccess()
    }

    /**
     * Lets a resume with every permission already held move on without Next. Because the flag is
     * set first, later resumes do not run it again.
     */
    private fun checkPermissionSuccess() {
        if (corePermissionHelper.hasAllPermissions() && !isCheckPermission) {
            isCheckPermission = true
            handlePermissionSuccess()
        }
    }

    override fun onStop() {
        super.onStop()
        Logger2.log(TAG, "onStop called...")
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        Logger2.log(TAG, "onViewCreated called..." + savedInstanceState)

        // A restored instance skips the statistics and the guide check.
        if (savedInstanceState == null) {
            StatisticsReporter.reportWifiConnect("enter_splash")
            // 启动页面引导页
            splashPermissionGuidePage()
        }

        // 初始化 LiveData
        initLiveData()

        initListener()

        isGuidePageShowEnd =
            AppContext.context.getSharedPreferences("spfile", Context.MODE_PRIVATE)
                .getBoolean("guide_page_show_end", false)

        // 检测权限
        val hasPermission = corePermissionHelper.hasAllPermissions()
        // The guide is hidden if it was completed before or if every permission is already held.
        // For example, on a first run with all permissions held, it stays hidden and the check in
        // onResume moves on.
        requireView().findViewById<ConstraintLayout>(R.id.guideRootCl).isGone =
            isGuidePageShowEnd || hasPermission

        // First run: wait for Next. Otherwise, check permissions right away.
        if (!isGuidePageShowEnd) {
            // 第一次
            mainViewModel.isGuidePageShowEndLiveData.value = true

            // 加载图片
            ImageLoaderHolder.getInstance()
                .loadResourceImage(
                    requireView().findViewById<AppCompatImageView>(R.id.guideImageIv),
                    com.elvino.share.transfer.R.drawable.ic_guide_image,
                )
            // 统计用户行为
            val extras =
                mutableMapOf<String, String>()
            extras["page_from"] = "permission_home"
            StatisticsReporter.reportPageView("", extras)
        } else {
            handleCheckPermission()
        }
    }

    private fun initListener() {
        requireView()
            .findViewById<AppCompatImageView>(R.id.guideCloseIv)
            .setDebouncedClick { activity?.finish() }

        requireView()
            .findViewById<AppCompatTextView>(R.id.guideNextTv)
            .setDebouncedClick {
                // The flag stays set until handleCheckPermission succeeds or the permissionGranted
                // observer receives a non-null value.
                if (!isHandlePermissionDialog) {
                    isHandlePermissionDialog = true
                    // 统计用户行为
                    StatisticsReporter.sendEvent("permission_home_next", null)
                    handleCheckPermission()
                }
            }
    }

    private fun splashPermissionGuidePage() {
        val hasLocationPermission =
            Permissions.hasPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                ),
            )
        val hasReadWritePermission =
            Permissions.hasPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                ),
            )
        // True only if both permission pairs are already held.
        isSplashPermissionGuide = hasLocationPermission && hasReadWritePermission
        val extraValue = mutableMapOf<String, String>()
        if (!hasLocationPermission) {
            extraValue["c1"] = "gps"
        }

        if (!hasReadWritePermission) {
            extraValue["c2"] = "read_write"
        }
        // Checked before item_type is added. With only location missing, the map is {c1=gps,
        // item_type=fail}. With both pairs held, it is {item_type=success}.
        extraValue["item_type"] = if (extraValue.isEmpty()) "success" else "fail"
        StatisticsReporter.reportPermissionGuide("splash_page", extraValue)
    }

    /** 初始化 LiveData */
    fun initLiveData() {
        // The empty listener makes the root clickable, so taps on it are consumed here.
        requireView().findViewById<ConstraintLayout>(R.id.fragmentRoot).setOnClickListener { }
        corePermissionHelper.permissionGranted.safeObserve(viewLifecycleOwner) {
            // A null value is ignored. Only a grant moves on; false (a round that ended without
            // one) lets Next ask again. This path does not check isCheckPermission, so it can run
            // again. gotoMain keeps at most one task pending.
            it?.let { isGranted ->
                if (isGranted) {
                    Logger2.log(TAG, "isCorePermissionLiveData called...")
                    handlePermissionSuccess()
                }
                isHandlePermissionDialog = false
            }
        }
    }

    /** 处理权限有效的时候 */
    private fun handlePermissionSuccess() {
        Logger2.log(TAG, "handlePermissionSuccess called...")

        // The result of mkdirs is not checked, here or for the subfolders below. Only the
        // existence and write check at the end decides whether to go on.
        val rootPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + "elviNo"
        val rootFile = File(rootPath).also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }

        File(rootFile.absolutePath + File.separator + "image").run {
            if (!exists()) {
                mkdirs()
            }
        }
        File(rootFile.absolutePath + File.separator + "video").run {
            if (!exists()) {
                mkdirs()
            }
        }
        File(rootFile.absolutePath + File.separator + "music").run {
            if (!exists()) {
                mkdirs()
            }
        }
        File(rootFile.absolutePath + File.separator + "app").run {
            if (!exists()) mkdirs()
        }
        File(rootFile.absolutePath + File.separator + "file").run {
            if (!exists()) {
                mkdirs()
            }
        }
        File(rootFile.absolutePath + File.separator + "thumbnail").run {
            if (!exists()) {
                mkdirs()
            }
        }
        // Resolves the root path again and enters the main screen only if that path exists and is
        // writable. Otherwise nothing is posted and the splash stays on screen.
        File(Environment.getExternalStorageDirectory().absolutePath + File.separator + "elviNo").also {
            if (it.exists() && it.canWrite()) {
                gotoMain()
            }
        }
    }

    /** 进入主页 */
    private fun gotoMain() {
        Logger2.log(TAG, "gotoMain called...")
        // Removing the task before posting it keeps at most one EnterMainTask queued, however many
        // paths call this method.
        mainHandler.removeCallbacks(enterMainTask)
        mainHandler.post(enterMainTask)
    }

    /** 处理权限检测 */
    private fun handleCheckPermission() {
        // When checkPermissions returns false, isHandlePermissionDialog stays set until the
        // permissionGranted observer clears it.
        if (corePermissionHelper.checkPermissions()) {
            if (!isCheckPermission) {
                isCheckPermission = true
                handlePermissionSuccess()
                isHandlePermissionDialog = false
            }
        }
    }

    /**
     * Runs on the main looper through mainHandler. It uses requireView, so it depends on
     * onDestroyView cancelling it before the view is gone.
     */
    inner class EnterMainTask : Runnable {
        override fun run() {
            Logger2.log(TAG, "EnterMainTask called...")

            // commit writes synchronously, so the completed flag is stored before the main screen
            // is signalled. Next is dimmed and the bottom layout is shown again.
            if (!isGuidePageShowEnd) {
                mainViewModel.isGuidePageShowEndLiveData.value = false
                AppContext.context
                    .getSharedPreferences("spfile", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("guide_page_show_end", true)
                    .commit()
                requireView().findViewById<TextView>(R.id.guideNextTv).alpha = 0.3f
                mainViewModel.hideBottomLayoutLiveData.value = false
            }

            // 统计用户行为
            if (!isSplashPermissionGuide) {
                StatisticsReporter.reportPermissionGuide("splash_success", null)
            }

            // This is the single signal that hands control to the main screen. onDestroyView
            // resets it to false.
            mainViewModel.isEnterMainLiveData.value = true
        }
    }

    companion object {
        const val TAG = "SplashFragment"
    }
}
