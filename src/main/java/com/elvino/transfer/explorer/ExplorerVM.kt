/*
 * Drives a folder browser: a stack of FileScanState entries records the path from the starting
 * root to the folder on screen, and dataList holds that folder's children, filtered by the current
 * type, with folders first and then files. forward checks write access, pushes a folder and lists
 * it. back pops one or more entries and lists the new top. initData picks the filter, then either
 * re-lists the top folder or opens a starting root. After each listing the same three events and
 * two binding values are published, and forward does its work in a viewModelScope coroutine, so it
 * finishes after forward returns.
 */
package com.elvino.transfer.explorer

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import e.a.a.explorer.FileScanState
import app.common.ExternalStorage
import app.common.util.sortList
import app.transfer.file.FileRoot
import app.transfer.file.StorageRoot
import app.transfer.file.TransferFile2
import com.lib.mvvm.vm.AndroidViewModel
import com.elvino.share.transfer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileFilter
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList

class ExplorerVM(context: Context) : AndroidViewModel(context) {

    companion object {
        const val EVENT_CLICK = "_event_click"

        const val IS_ROOT = "_is_root"

        const val ITEM_CHANGED = "_item_change"
        const val FOLDER_NAME = "_folder_name"
        const val ONLY_FOLDER = "_only_folder"
        const val HAS_FILE = "_has_file"

        const val LIST_DATA = "_list_data"
        const val TRACK_DATA = "_track_data"
        const val REQUEST_PERMISSION = "_request_permission"
        const val TITLE = "_title"

        const val CLEAR_SELECT = "clear_select"
    }


    /**
     * Navigation stack: the last element is the folder on screen and the first is the root opened
     * by initData; back without an argument never pops the final element.
     */
    val historyTrack = LinkedList<FileScanState>()
    /**
     * Children of the folder on screen, rebuilt in place by forward and back; the same list
     * instance is handed to LIST_DATA each time.
     */
    val dataList = ArrayList<TransferFile2>()

    /**
     * Set while requestPermission runs its disk check. It makes forward ignore new taps until the
     * check finishes.
     */
    private var checkingPermission = false

    /**
     * Type last passed to createFileFilterForType, stored as given; it starts at 1.
     */
    var currentType = 1
    /**
     * Filter applied to every listing; it stays null until initData has run.
     */
    var fileFilter: FileFilter? = null

    /**
     *  根据类型创建文件过滤器
     */
    private fun createFileFilterForType(type: Int): FileFilter {
        // Records the requested type before it is mapped, so an out-of-range value such as 9 is
        // kept here as 9.
        this.currentType = type
        // Types 0 to 5 map to themselves; any other value, such as -1 or 9, becomes the catch-all
        // category 6.
        return when (type) {
            0 -> TypeFileFilter(0, this)
            1 -> TypeFileFilter(1, this)
            2 -> TypeFileFilter(2, this)
            3 -> TypeFileFilter(3, this)
            4 -> TypeFileFilter(4, this)
            5 -> TypeFileFilter(5, this)
            else -> TypeFileFilter(6, this)
        }
    }

    /**
     * Called by TypeFileFilter for every entry, whatever the category.
     */
    internal fun isInvalidFile(file: File): Boolean {
        // hide hidden files, .vm and .vm.au files
        // 不展示隐藏文件、.vm 和 .vm.au 文件
        val name = file.name
        // Example: "song.vm.au" does not end with ".vm", which is why the second suffix is checked
        // separately; ".nomedia" fails on the leading dot.
        return name.startsWith(".") || name.endsWith(".vm") || name.endsWith(".vm.au")
    }

    fun initData(type: Int) {
        // isFirst only ever changes from true to false, here on the first call.
        if (isFirst.value == true) {
            isFirst.value = false
        }

        viewModelScope.launch {
            // The filter is replaced before listing, so the forward call below already uses it.
            fileFilter = createFileFilterForType(type)
            dataList.clear()

            // On re-init, for example with a new type, the current directory is popped and entered
            // again so it is listed with the new filter. forward pushes it back.
            if (historyTrack.isNotEmpty()) {
                forward(historyTrack.pollLast().root)
            } else {
                // With more than one external storage directory the browser starts at FileRoot;
                // otherwise it opens the primary external storage directory directly.
                var explorerRoot: TransferFile2 = if (ExternalStorage.hasMultipleExternalDirs(context)) {
                    FileRoot(context)
                } else {
                    val path: File = Environment.getExternalStorageDirectory()
                    val internalRoot = StorageRoot(context, path, false)
                    internalRoot
                }
                forward(explorerRoot)
            }
        }


    }


    /**
     *  返回上层文件夹
     */
    fun back(register : FileScanState? = null): Boolean {
        // Without a target, one level is popped but the root entry is kept, so at the root the
        // same folder is listed again.
        if (register == null) {
            if (historyTrack.size > 1) {
                historyTrack.pollLast()
            }
        } else {
            // Returns false without relisting when the target is already the folder on screen.
            if (historyTrack.last == register) {
                return false
            }
            // Pops entries until the target is the last one.
            do {
                val poll = historyTrack.pollLast()
                if (poll == null) {
                    throw IllegalStateException("back track $register not in history")
                } else {
                    if (historyTrack.last == register) {
                        break
                    }
                }
            } while (true)
        }

        // Without a target, this is reached only when nothing has been pushed yet.
        if (historyTrack.isEmpty()) {
            return false
        } else {
            dataList.clear()
            val scan = historyTrack.last
            val dirList = ArrayList<TransferFile2>()
            val fileList = ArrayList<TransferFile2>()
            // Listed synchronously on the calling thread, unlike forward; folders and files are
            // split so that each group is sorted on its own and folders stay ahead.
            for (file in scan.root.listFiles(fileFilter)) {
                if (file.isDirectory())
                    dirList.add(file)
                else
                    fileList.add(file)
            }
            sortList(dirList)
            dataList.addAll(dirList)
            sortList(fileList)
            dataList.addAll(fileList)

            // ONLY_FOLDER is true when no files remain after filtering, including an empty folder;
            // IS_ROOT tells whether the top entry is a FileRoot.
            fireEvent(ONLY_FOLDER, fileList.isEmpty())
            fireEvent(IS_ROOT, scan.root is FileRoot)
            fireEvent(HAS_FILE, dataList.isNotEmpty())
            setBindingValue(LIST_DATA, dataList)
            setBindingValue(TRACK_DATA, historyTrack)
        }

        return true
    }

    /**
     * Returns the folder on screen, or null before the first forward has pushed anything.
     */
    fun getLastTrack(): FileScanState? {
        return if (!historyTrack.isEmpty()) {
            historyTrack.last
        } else {
            null
        }
    }


    fun forward(file: TransferFile2) {
        // Taps are dropped while a permission check is running, and non-folders are ignored.
        if (!checkingPermission && file.isDirectory()) {
            viewModelScope.launch {
                // When write access must be requested, the folder is not entered and the stack is
                // left unchanged.
                if (requestPermission(file)) {
                    return@launch
                }
                // Pushed before listing, so the stack already holds the new folder when TRACK_DATA
                // is published.
                historyTrack.add(FileScanState(file))


                dataList.clear()
                val dirList = ArrayList<TransferFile2>()
                val fileList = ArrayList<TransferFile2>()
                for (file in file.listFiles(fileFilter)) {
                    if (file.isDirectory())
                        dirList.add(file)
                    else
                        fileList.add(file)
                }
                // Both groups use the same case-insensitive name order.
                dataList.addAll(dirList.sortedWith(NameComparator(NameComparator.SORT_DIRS)))
                dataList.addAll(fileList.sortedWith(NameComparator(NameComparator.SORT_FILES)))

                fireEvent(ONLY_FOLDER, fileList.isEmpty())
                // Refers to the folder parameter, not the loop variable, whose scope ended with
                // the loop.
                fireEvent(IS_ROOT, file is FileRoot)
                fireEvent(HAS_FILE, dataList.isNotEmpty())

                setBindingValue(LIST_DATA, dataList)
                setBindingValue(TRACK_DATA, historyTrack)
            }
        }
    }

    /**
     * Volume root found by a permission check; it is kept across calls and sent with
     * REQUEST_PERMISSION.
     */
    var extRootPath: String? = null

    var isFirst = MutableLiveData<Boolean>().apply { value = true }


    /**
     * 获取SD卡写入权限
     *
     * @return true 当前没有权限需要申请  ，false不需要申请
     */
    suspend fun requestPermission(f: TransferFile2): Boolean {
        // Folders that are not external skip the check and never set checkingPermission.
        if (!f.isExternal()) {
            return false
        }
        checkingPermission = true
        // Disk probing runs on the IO dispatcher; checkingPermission stays set until it returns.
        val shouldRequest = withContext(Dispatchers.IO) {
            var request = false
            // The first storage directory whose path prefixes the folder path becomes extRootPath.
            // Example: folder /storage/X/DCIM under /storage/X gives /storage/X.
            for (externalPath in ExternalStorage.getExternalStorageDirs(context)) {
                if (f.path().startsWith(externalPath.path)) {
                    extRootPath = externalPath.path
                    break
                }
            }

            extRootPath?.let { externalRootPath ->
                val dirExternalRoot = File(externalRootPath)
                // Writability is probed on a .dump file inside the volume root, or on the root
                // path itself when it is not a directory.
                val dirToTest = if (dirExternalRoot.isDirectory)
                    File(dirExternalRoot, ".dump")
                else
                    dirExternalRoot
                val createdSuccess = dirToTest.exists()
                val canWrite = try {
                    // Append mode creates the file if it is missing without truncating an existing
                    // one; FileNotFoundException counts as not writable.
                    FileOutputStream(dirToTest, true).apply {
                        try {
                            close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    val writable = dirToTest.canWrite()
                    // Only a probe file that this check created is removed, so an existing .dump
                    // survives.
                    if (!createdSuccess) {
                        dirToTest.delete()
                    }
                    writable
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    false
                }
                // Direct writes failed, so a document tree URI saved in the default shared
                // preferences under the volume root path is tried instead.
                if (!canWrite) {
                    //  再次判断
                    val DATA_EXTERNAL_STORAGE = PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .getString(externalRootPath, null)
                    val treeUri = DATA_EXTERNAL_STORAGE?.let { Uri.parse(DATA_EXTERNAL_STORAGE) }
                    val documentRoot = treeUri != null
                            && ExternalStorage.isOnExternalStorage(dirExternalRoot, context)
                            && DocumentFile.fromTreeUri(context, treeUri)?.canWrite() == true

                    // A request is needed only when no stored tree on external storage is
                    // writable.
                    request = !documentRoot
                }
            }
            request
        }
        checkingPermission = false
        // true tells forward to stop; the view receives the volume root through
        // REQUEST_PERMISSION.
        if (shouldRequest) {
            // 需要申请权限
            fireEvent(REQUEST_PERMISSION, extRootPath)
            return true
        } else {
            return false
        }
    }

    /**
     * 记录当前目录的滚动位置
     */
    fun savePositionAndOffsetInTrack(position: Int, offset: Int) {
        // Stores the position in count and the offset in total of the folder on screen; an empty
        // stack throws NoSuchElementException.
        val last = historyTrack.last
        last.count = position
        last.total = offset
    }


    override fun onViewEvent(event: String, value: Any) {
        super.onViewEvent(event, value)
        if (event == EVENT_CLICK) {
            // The value must be an Int view id. The select menu item is consumed without
            // navigating; any other clicked id goes up one level.
            when (value as Int) {
                R.id.action_menu_select -> {
                    return
                }
            }

            back()
        }
    }


}
