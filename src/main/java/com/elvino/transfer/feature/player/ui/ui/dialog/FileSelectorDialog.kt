/*
 * Shows a file browser dialog that lets the user move through folders and pick one file whose path
 * ends with one of the extensions in filterList. The selected file goes to onSelectFileListener
 * and the dialog then closes. curPath tracks the folder on screen. updateAdapterData lists a
 * folder through readFileList and addFile, filling the shared adapter list. floderUp climbs to
 * parent folders and, above a storage root, shows a virtual "/Home" list of roots. scrollMap saves
 * each folder's scroll position when the user opens a subfolder and restores it on the way back
 * up.
 */
package com.elvino.transfer.feature.player.ui.ui.dialog

import skin.support.content.res.SkinCompatResources
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import app.media.player.apollo.ToastUtils
import app.activation.state.Logger2
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialog
import com.elvino.transfer.feature.player.base.widget.SkinColorPrimaryImageView
import com.elvino.transfer.feature.player.ui.model.FileInfo
import com.elvino.transfer.feature.player.ui.ui.adapter.FileSelectorAdapter
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 字幕文件选择器
 */
class FileSelectorDialog(
    context: Context,
    private var startFilePath: String,
    var curSelectFile: String?,
    var filterList: Array<String>,
    var onSelectFileListener: (File) -> Unit
) : BaseDialog(context), View.OnClickListener {

    private val TAG = "FileSelectorDialog"

    /**
     * Labels shown on the virtual home list: storageName for the main storage root and sdCardName
     * for each extra SD card root.
     */
    private val storageName = "storage"
    private val sdCardName = "sdcard"
    /**
     * Pseudo-path used as curPath while the virtual root list is shown; it never exists on disk,
     * so floderUp stops here.
     */
    private val fakeHomePath = "/Home"

    private var curPath = ""
    private lateinit var mainPath: String
    private lateinit var sdRootPath: List<String>
    /**
     * Maps a folder path to [adapter position, pixel offset] as returned by
     * getRecyclerViewLastPosition.
     */
    private var scrollMap = mutableMapOf<String, IntArray>()

    override fun getLayoutId(): Int = R.layout.dialog_selector_file
    override fun getBackgroundColor(): Int = Color.parseColor("#cc292929")

    override fun getWidth(): Int = Logger2.dp2px(context, 320f)
    override fun getHeight(): Int = Logger2.dp2px(context, 320f)

    override fun initView(savedInstanceState: Bundle?) {
        setCanceledOnTouchOutside(false)
        curPath = startFilePath
        findViewById<SkinColorPrimaryImageView>(R.id.ivFolderUp)!!.isSelected = true
        sdRootPath = getExtSdCardPaths(context)
        val files = context.getExternalFilesDir(null)
        mainPath = files?.absolutePath ?: ""
        // Cuts the app-specific external dir down to its volume root, e.g.
        // "/storage/emulated/0/Android/data/pkg/files" becomes "/storage/emulated/0". If the
        // marker is missing or getExternalFilesDir returned null, mainPath keeps the whole path or
        // stays empty.
        val pathPos = mainPath.indexOf("/Android/data")
        if (pathPos > 0) {
            mainPath = mainPath.substring(0, pathPos)
        }
        // An empty start path falls back to the main storage root.
        if (curPath.isEmpty()) {
            curPath = mainPath
        }
        findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = fileSelectorAdapter
        updateAdapterData(curPath)
    }

    private var fileSelectorAdapter = FileSelectorAdapter(arrayListOf())
    override fun initEvent() {
        super.initEvent()
        findViewById<SkinColorPrimaryImageView>(R.id.ivFolderUp)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tvFloderUp)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivClose)!!.setOnClickListener(this)
        fileSelectorAdapter.setOnItemClickListener { adapter, view, position ->
            findViewById<RecyclerView>(R.id.recyclerView)!!.postDelayed({
                if (position in 0 until fileSelectorAdapter.data.size) {
                    val fileInfo = fileSelectorAdapter.data[position]
                    val file = File(fileInfo.filePart)
                    if (file.isDirectory) {
                        val event = Logger2.newEvent("subtitle_action")
                        event.put("act", "open_folder")
                        event.send()
                        // Saves the scroll position of the folder being left, so floderUp can
                        // restore it when coming back to this path.
                        scrollMap[curPath] = getRecyclerViewLastPosition(findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager as LinearLayoutManager)
                        updateAdapterData(file.absolutePath)
                    } else {
                        onSelectFileListener.invoke(file)
                        dismiss()
                    }
                }
            }, 200)
        }
    }

    private fun floderUp() {
        if (curPath == fakeHomePath) {
            return
        } else {
            val rootList = arrayListOf<String>().apply {
                addAll(sdRootPath)
                add(mainPath)
            }
            var findRoot = false
            for (item in rootList) {
                // Exact string equality is used, so a root is recognised only when curPath matches
                // the stored root path character for character.
                if (item == curPath) {
                    findRoot = true
                    break
                }
            }
            // At a storage root, going up shows the virtual home: one entry for mainPath and one
            // per SD card root, with the up control greyed out. updateAdapterData restores the
            // normal colours when a real folder is opened again.
            if (findRoot) {
                curPath = fakeHomePath
                findViewById<TextView>(R.id.tvCurPath)!!.text = fakeHomePath
                findViewById<SkinColorPrimaryImageView>(R.id.ivFolderUp)!!.setImageResource(R.drawable.player_ui_folder_up_gray)
                findViewById<TextView>(R.id.tvFloderUp)!!.setTextColor(context.resources.getColor(R.color.white))
                findViewById<TextView>(R.id.tvFloderUp)!!.alpha = 0.7f
                fileSelectorAdapter.data.clear()
                fileSelectorAdapter.data.add(FileInfo(mainPath, storageName, R.drawable.player_ui_folder_subtitle, context.resources.getColor(R.color.white)))
                for (sd in sdRootPath) {
                    fileSelectorAdapter.data.add(FileInfo(sd, sdCardName, R.drawable.player_ui_folder_subtitle, context.resources.getColor(R.color.white)))
                }
                fileSelectorAdapter.notifyDataSetChanged()
            } else {
                // parentFile is null at the filesystem root, and in that case the click does
                // nothing.
                val parent = File(curPath).parentFile?.absolutePath
                parent?.let {
                    // remove makes a saved scroll position usable only once. A folder reached
                    // again later starts without a saved offset unless it is recorded again.
                    scrollMap.remove(it)?.let { scroll ->
                        (findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(scroll[0], scroll[1])
                    }
                    updateAdapterData(parent)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.tvFloderUp, R.id.ivFolderUp -> {
                floderUp()
            }
            R.id.ivClose -> {
                dismiss()
            }
        }
    }

    /**
     * 添加文件数据
     */
    private fun addFile(filePath: String) {
        val file = File(filePath)
        // Paths that no longer exist are skipped silently.
        if (file.exists()) {
            if (file.isDirectory) {
                fileSelectorAdapter.data.add(FileInfo(file.absolutePath, file.name, R.drawable.player_ui_folder_subtitle, context.resources.getColor(R.color.white)))
            } else {
                // The file equal to curSelectFile is highlighted with the selected icon, the
                // primary skin colour and the extra true flag.
                if (file.absolutePath == curSelectFile) {
                    fileSelectorAdapter.data.add(FileInfo(file.absolutePath, file.name, R.drawable.player_ui_file_subtitle_sel, SkinCompatResources.getColor(context, R.color.player_ui_colorPrimary), true))
                } else {
                    fileSelectorAdapter.data.add(FileInfo(file.absolutePath, file.name, R.drawable.player_ui_file_subtitle, context.resources.getColor(R.color.white)))
                }
            }
        }
    }

    suspend fun readFileList(file: File): Boolean {
        val paths = arrayListOf<String>()
        // Listing runs on the IO dispatcher. listFiles returns null for an unreadable folder, so
        // forEach throws, and the catch turns that into false.
        val ok = withContext(Dispatchers.IO) {
            try {
                Logger2.info(TAG, "readFileList file.absoluteFile = ${file.absoluteFile}")
                val files = file.listFiles()
                files.forEach {
                    if (it.isDirectory) {
                        paths.add(it.absolutePath)
                    } else {
                        // Folders are always kept. A file is kept once for each filter entry its
                        // path ends with, so a path matching two entries is added twice.
                        filterList.forEach { extenName ->
                            if (it.absolutePath.endsWith(extenName)) {
                                paths.add(it.absolutePath)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext false
            }
            return@withContext true
        }
        // This runs back on the caller's dispatcher (Main from updateAdapterData) and clears the
        // adapter list. On failure the list stays empty.
        fileSelectorAdapter.data.clear()
        if (ok) {
            paths.forEach { addFile(it) }
        }
        return ok
    }

    private fun openDirFail() {
        ToastUtils.showResToast(R.string.palyer_ui_system_file)
    }

    private fun updateAdapterData(path: String) {
        val dir = File(path)
        // A missing path or a plain file only shows the toast; curPath and the list stay as they
        // were.
        if (dir.exists() && dir.isDirectory) {
            GlobalScope.launch(Dispatchers.Main) {
                // curPath and the header change before listing, so they show the new folder even
                // when reading it fails. The up control gets back its active look that floderUp
                // greys out on the virtual home.
                curPath = path
                findViewById<TextView>(R.id.tvCurPath)!!.text = path
                findViewById<SkinColorPrimaryImageView>(R.id.ivFolderUp)!!.setImageResource(R.drawable.player_ui_folder_up)
                findViewById<TextView>(R.id.tvFloderUp)!!.setTextColor(SkinCompatResources.getColor(context, R.color.player_ui_colorPrimary))
                findViewById<TextView>(R.id.tvFloderUp)!!.alpha = 1f
                if (readFileList(dir)) {
                    fileSelectorAdapter.notifyDataSetChanged()
                } else {
                    fileSelectorAdapter.notifyDataSetChanged()
                    openDirFail()
                }
            }
        } else {
            openDirFail()
        }
    }

    private val sExtSdCardPaths = arrayListOf<String>()

    /**
     * 遍历常见的sd卡目录
     */
    private fun getExtSdCardPaths(context: Context): List<String> {
        // The cache lives in this dialog instance, so volumes are scanned only on the first call
        // for each dialog.
        if (sExtSdCardPaths.size > 0) {
            return sExtSdCardPaths.toList()
        }
        for (file in context.getExternalFilesDirs(null)) {
            // Null entries, such as unavailable volumes, and the primary app dir are skipped. Only
            // secondary volumes count as SD cards.
            if (file != null && file != context.getExternalFilesDir(null)) {
                val index = file.absolutePath.indexOf("/Android/data")
                if (index < 0) {
                    Logger2.warn(TAG, "Unexpected external file dir: " + file.absolutePath)
                } else {
                    // The path is cut at "/Android/data" to get the volume root, then resolved to
                    // its canonical form when possible.
                    var path = file.absolutePath.substring(0, index)
                    try {
                        path = File(path).canonicalPath
                    } catch (e: IOException) {
                        // Keep non-canonical path.
                    }
                    sExtSdCardPaths.add(path)
                }
            }
        }
        return sExtSdCardPaths.toList()
    }

    /**
     * 获取RecyclerView中的最上方的位置
     * @param layoutManager LinearLayoutManager
     * @return IntArray
     */
    private fun getRecyclerViewLastPosition(layoutManager: LinearLayoutManager): IntArray {
        // index[0] holds the first fully visible adapter position, which can be
        // RecyclerView.NO_POSITION when none is fully visible. index[1] holds the top pixel offset
        // of the first fully visible child, or stays 0 if none is found.
        val index = IntArray(2)
        val lastPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
        index[0] = lastPosition
        //获取最上方一个子View的位置
        val orientationHelper = OrientationHelper.createOrientationHelper(layoutManager, OrientationHelper.VERTICAL)
        val childCount = fileSelectorAdapter.data.size
        var lastChildView: View?
        var childStart: Int
        var childEnd: Int
        val parentStart = orientationHelper.startAfterPadding // 父控件头边界
        val parentEnd = orientationHelper.endAfterPadding //父控件末尾边界

        // 第一个元素在最上面的，从前往后遍历
        val flag = if (childCount > 0) 1 else -1
        var start = 0
        while (start != childCount) {
            lastChildView = findViewById<RecyclerView>(R.id.recyclerView)!!.getChildAt(start)
            childStart = orientationHelper.getDecoratedStart(lastChildView)
            childEnd = orientationHelper.getDecoratedEnd(lastChildView)
            // The child counts only when both of its decorated edges lie inside the padded bounds,
            // meaning it is fully visible.
            if (childStart < parentEnd && childEnd > parentStart &&
                    childStart >= parentStart && childEnd <= parentEnd) {
                // This offset is later passed with index[0] to scrollToPositionWithOffset in
                // floderUp.
                index[1] = childStart
                break
            }
            start += flag
        }

        return index
    }
}
