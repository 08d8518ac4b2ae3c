/*
 * Takes files shared into the app by send intents, turns each stream uri into a filesystem path,
 * drops blank, app-private, missing or empty paths, and passes the rest to the media scanner.
 * Scanner callbacks turn each result into a BaseFile, either from the scanned uri or from a
 * LocalFile built on the path, add it to a synchronized list while skipping duplicates, and post a
 * copy of that list to LiveData. handleShareFileIntent is the entry point: it launches on
 * viewModelScope and picks a handler by intent action. A static flag records that a share was
 * handled until resetHandleShareFile is called, and release empties the list and the LiveData.
 */
package com.elvino.transfer.main.viewmodel

import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.activation.state.Logger2
import app.common.AppContext
import app.common.DisplayUtils
import app.common.util.showLongToastResource
import app.media.player.apollo.ToastUtils
import app.permission.file.ShareFileUriHelper
import app.transfer.file.LocalFile
import app.transfer.permission.FileTypeChecker
import com.elvino.share.transfer.R
import com.elvino.transfer.model.BaseFile
import java.io.File
import java.io.IOException
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Handles files shared to the app through ACTION_SEND / ACTION_SEND_MULTIPLE intents.
 */
class ShareFileViewModel : ViewModel() {

    companion object {
        const val TAG = "ShareFileViewModel"

        /**
         * Static, so it outlives any single ViewModel instance. Scanner callbacks set it to true
         * once a file has been collected, and only resetHandleShareFile sets it back to false.
         */
        @JvmStatic
        var isHandleShareFile = false
            private set

        @JvmStatic
        fun resetHandleShareFile() {
            isHandleShareFile = false
        }

        /**
         * Returns the authority of the sharing app's uri (or of the activity's referrer on
         * newer systems), or an empty string when it can't be determined.
         */
        @JvmStatic
        fun getSharePackageName(activity: Activity, uri: Uri?): String {
            return resolveSharePackageName(activity, uri)
        }

        /**
         * Only exactly API 21 reads the authority of the given uri. API 22 and above ignore the
         * uri and use the authority of the activity's referrer. Any older level returns an empty
         * string.
         */
        fun resolveSharePackageName(activity: Activity, uri: Uri?): String {
            return when {
                Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP -> {
                    val sharePackageName = uri?.authority ?: ""
                    Logger2.log(
                        TAG, "== LOLLIPOP - sharePackageName:$sharePackageName"
                    )
                    sharePackageName
                }

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 -> {
                    val referrer = DisplayUtils.getReferrer(activity)
                    val sharePackageName = referrer?.authority ?: ""
                    Logger2.log(
                        TAG, ">= LOLLIPOP_MR1 - sharePackageName:$sharePackageName"
                    )
                    sharePackageName
                }

                else -> ""
            }
        }
    }

    /**
     * Both the IO coroutine handlers, which clear it, and the scanner callbacks, which add to it
     * and copy it, change this list, and those callbacks may arrive on another thread. That is why
     * it is wrapped in a synchronized list.
     */
    val shareBaseFileList: MutableList<BaseFile> = Collections.synchronizedList(ArrayList())
    @JvmName("shareBaseFileListOf") fun getShareBaseFileList() = shareBaseFileList

    /**
     * Observers receive a fresh ArrayList copy on each post, never the live list. The value is
     * null after release.
     */
    val shareBaseFileListLiveData: MutableLiveData<ArrayList<BaseFile>?> = MutableLiveData()

    @JvmField
    val contentUriList = ArrayList<Uri>()

    @JvmField
    val fileUriList = ArrayList<Uri>()

    /**
     * Paths are compared in canonical form, so symlinks or ".." segments are resolved before
     * matching. If canonicalisation throws IOException, the path counts as private and the caller
     * skips it.
     */
    private fun isAppPrivatePath(path: String): Boolean {
        return try {
            val context = AppContext.getContext()
            val target = File(path).canonicalPath
            val dataDirs = mutableListOf<String?>(context.applicationInfo?.dataDir)
            // The device-protected data directory exists only from API 24, so it is checked only
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dataDirs.add(context.applicationInfo?.deviceProtectedDataDir)
            }
            dataDirs.filterNotNull().filter { it.isNotBlank() }.any { dir ->
                val base = File(dir).canonicalPath
                // The separator suffix stops sibling names from matching. With base
                // "/data/user/0/com.x", the target "/data/user/0/com.xy/f" fails because it does
                // not start with "/data/user/0/com.x/", while "/data/user/0/com.x/f" matches.
                target == base || target.startsWith(base + File.separator)
            }
        } catch (e: IOException) {
            true
        }
    }

    /**
     * Scans one path with a mime type taken from FileTypeChecker. The callback adds at most one
     * file, sets the static flag and posts. If the scanner returns a uri that getFileFromUri
     * cannot resolve, nothing is added or posted.
     */
    private fun scanFileToPath(path: String) {
        val mimeType = FileTypeChecker.FileTypes.getMimeType(path)
        MediaScannerConnection.scanFile(
            AppContext.getContext(),
            arrayOf(path),
            arrayOf(mimeType),
            object : MediaScannerConnection.OnScanCompletedListener {
                override fun onScanCompleted(scanPath: String?, scanUri: Uri?) {
                    val thread = Thread.currentThread()
                    Logger2.log(
                        TAG, "path:${scanPath} ,newUri:${scanUri.toString()} ,thread:${thread.name}"
                    )
                    if (scanUri == null) {
                        // The scanner gave no uri, fall back to the local path
                        val bf = LocalFile(null, path)
                        bf.length = bf.length
                        // Duplicates are judged by BaseFile equality, so re-sharing a file already
                        // in the list does not add it twice.
                        if (!shareBaseFileList.contains(bf)) {
                            shareBaseFileList.add(bf)
                        }
                        isHandleShareFile = true
                        shareBaseFileListLiveData.postValue(ArrayList(shareBaseFileList))
                    } else {
                        val bf = ShareFileUriHelper.getFileFromUri(scanUri)
                        if (bf != null) {
                            if (!shareBaseFileList.contains(bf)) {
                                shareBaseFileList.add(bf)
                            }
                            isHandleShareFile = true
                            shareBaseFileListLiveData.postValue(ArrayList(shareBaseFileList))
                        }
                    }
                }
            },
        )
    }

    /**
     * Passing null mime types lets the scanner infer each type from the file extension. The list
     * is posted only once, after the last callback, not after each file.
     */
    private fun scanFileToPathList(pathList: ArrayList<String>) {
        var count = 0
        MediaScannerConnection.scanFile(
            AppContext.getContext(),
            pathList.toTypedArray(),
            null,
            object : MediaScannerConnection.OnScanCompletedListener {
                override fun onScanCompleted(scanPath: String?, scanUri: Uri?) {
                    // Counts every callback, including ones that add nothing. For example, with 3
                    // paths the result is published on the third callback, whichever path it
                    // belongs to.
                    count++
                    val thread = Thread.currentThread()
                    Logger2.log(
                        TAG, "path:${scanPath} ,newUri:${scanUri.toString()} ,thread:${thread.name}"
                    )
                    if (scanUri == null) {
                        // The scanner gave no uri, fall back to the local path
                        if (!scanPath.isNullOrBlank()) {
                            val bf = LocalFile(null, scanPath)
                            bf.length = bf.length
                            if (!shareBaseFileList.contains(bf)) {
                                shareBaseFileList.add(bf)
                            }
                        }
                    } else {
                        val bf = ShareFileUriHelper.getFileFromUri(scanUri)
                        if (bf != null) {
                            if (!shareBaseFileList.contains(bf)) {
                                shareBaseFileList.add(bf)
                            }
                        }
                    }
                    // Publish once every path has been scanned
                    if (count == pathList.size) {
                        // When nothing could be collected, the user sees a permission toast and
                        // the flag stays unset. An empty list is still posted so observers learn
                        // the outcome.
                        if (shareBaseFileList.isEmpty()) {
                            showLongToastResource(
                                AppContext.getContext(),
                                R.string.no_permission_please_share_on_share
                            )
                        } else {
                            isHandleShareFile = true
                        }
                        shareBaseFileListLiveData.postValue(ArrayList(shareBaseFileList))
                    }
                }
            },
        )
    }

    /**
     * Runs on the IO dispatcher. Blank or app-private paths are ignored without any message, while
     * missing or zero-length files show a toast.
     */
    suspend fun handleActionSend(intent: Intent): Unit = withContext(Dispatchers.IO) {
        (intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM))?.let { parcelable ->
            if (parcelable is Uri) {
                Logger2.log(TAG, "ACTION_SEND, uri:${parcelable}")
                val realPath = ShareFileUriHelper.getRealPath(parcelable)
                Logger2.log(TAG, "ACTION_SEND, realPath:${realPath}")
                if (realPath.isNotBlank() && !isAppPrivatePath(realPath)) {
                    val file = File(realPath)
                    Logger2.log(
                        TAG, "ACTION_SEND, file: exists:${file.exists()} ,size:${file.length()}"
                    )
                    if (file.exists() && file.length() > 0) {
                        // Clearing before the scan makes this share replace the previous one
                        // rather than add to it.
                        shareBaseFileList.clear()
                        scanFileToPath(realPath)
                        // With the stream extra removed, handling the same intent again finds no
                        // EXTRA_STREAM and does nothing.
                        intent.removeExtra("android.intent.extra.STREAM")
                    } else {
                        ToastUtils.showResToast(R.string.file_does_not_exist)
                    }
                }
            }
        }
    }

    /**
     * Sorts every uri into valid or missing paths before doing anything else. For example, three
     * uris where one is private, one is empty and one is valid give a single toast, and only the
     * valid path is scanned.
     */
    suspend fun handleActionSendMultiple(intent: Intent): Unit = withContext(Dispatchers.IO) {
        intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)?.let { pList ->
            if (pList.isNotEmpty()) {
                contentUriList.clear()
                fileUriList.clear()
                val realPathList = ArrayList<String>()
                val notExistsList = ArrayList<String>()
                pList.forEach { p ->
                    if (p is Uri) {
                        Logger2.log(TAG, "ACTION_SEND_MULTIPLE ,uri:${p}")
                        val realPath = ShareFileUriHelper.getRealPath(p)
                        Logger2.log(TAG, "ACTION_SEND_MULTIPLE, realPath:${realPath}")
                        if (realPath.isNotBlank() && !isAppPrivatePath(realPath)) {
                            val file = File(realPath)
                            Logger2.log(
                                TAG,
                                "ACTION_SEND, file: exists:${file.exists()} ,size:${file.length()}"
                            )
                            if (file.exists() && file.length() > 0) {
                                realPathList.add(realPath)
                            } else {
                                notExistsList.add(realPath)
                            }
                        }
                    }
                }

                // Only one toast is shown, however many paths are missing or empty.
                if (notExistsList.isNotEmpty()) {
                    ToastUtils.showResToast(R.string.file_does_not_exist)
                }

                // The list is cleared and the extra removed only when at least one valid path
                // exists. Otherwise the previous share is left as it was.
                if (realPathList.isNotEmpty()) {
                    shareBaseFileList.clear()
                    scanFileToPathList(realPathList)
                    intent.removeExtra("android.intent.extra.STREAM")
                }
            }
        }
    }

    /**
     * A null intent or any action other than the two send actions is ignored. The work is
     * cancelled along with viewModelScope.
     */
    fun handleShareFileIntent(intent: Intent?) {
        intent?.let {
            viewModelScope.launch {
                when (intent.action) {
                    Intent.ACTION_SEND -> {
                        handleActionSend(intent)
                    }

                    Intent.ACTION_SEND_MULTIPLE -> {
                        handleActionSendMultiple(intent)
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Writes the LiveData with setValue, so it must be called on the main thread. It leaves the
     * static isHandleShareFile flag unchanged.
     */
    fun release() {
        shareBaseFileListLiveData.value = null
        shareBaseFileList.clear()
    }
}
