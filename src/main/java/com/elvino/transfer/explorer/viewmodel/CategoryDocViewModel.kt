/*
 * Reads document files from MediaStore one page at a time, newest modification first.
 * refreshAllDocument clears the paging cursor and the accumulated list, then loads the first page.
 * loadMoreAllDocument passes the cursor, which getAllDocument stored from the previous page's last
 * row, so refresh must run first to start a fresh sequence. getAllDocument runs handleAllDocument
 * on the IO dispatcher. It keeps rows whose file still exists, fills blank extras, appends them to
 * documentList and posts the page to documentListLiveData.
 */
package com.elvino.transfer.explorer.viewmodel

import android.content.ContentResolver
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.activation.state.Logger2
import app.apk.FileSearcher
import app.common.AppContext
import app.transfer.file.LocalFile
import app.transfer.file.TransferFile2
import app.transfer.permission.FileTypeChecker
import com.elvino.transfer.base.SafeMutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class CategoryDocViewModel : ViewModel() {
    companion object {
        const val TAG = "CategoryDocViewModel"

        /**
         * Used as the query LIMIT, so one page holds at most 800 rows before the existence filter.
         */
        const val PAGE_SIZE = 800
    }

    private val fileReader = FileSearcher()
    /**
     * first is true for a refresh and false for a load-more; second holds only this page's
     * surviving rows, not the accumulated list.
     */
    val documentListLiveData = SafeMutableLiveData<Pair<Boolean, List<TransferFile2>>>()
    /**
     * Collects every page since the last refresh or release.
     */
    val documentList = arrayListOf<TransferFile2>()


    /**
     * With isAsc true the next page keeps only rows modified strictly before the stored second;
     * offset is applied on top of that filter.
     */
    fun loadMoreAllDocument(isAsc: Boolean = true, pageSize: Int = PAGE_SIZE, offset: Int = 0) {
        getAllDocument(false, loadMoreTimestamp, isAsc, pageSize, offset)
    }

    fun refreshAllDocument() {
        loadMoreTimestamp = 0
        documentList.clear()
        getAllDocument()
    }

    /**
     * Milliseconds from File.lastModified; 0 means handleAllDocument adds no time condition.
     */
    private var loadMoreTimestamp = 0L
    private fun getAllDocument(isRefresh: Boolean = true, loadMoreTime: Long = 0, isAsc: Boolean = true, pageSize: Int = PAGE_SIZE, offset: Int = 0) {
        viewModelScope.launch {
            val list = handleAllDocument(loadMoreTime, isAsc, pageSize, offset)
            if (list.isNotEmpty()) {
                // The cursor for the next page is read from the last row's file on disk, in
                // milliseconds.
                val timestamp = list.last().filePath
                // A blank path leaves the cursor at its previous value.
                if (timestamp.isNotBlank()) {
                    val time = File(timestamp).lastModified()
                    loadMoreTimestamp = time
                }
                // The cursor above comes from the unfiltered last row, so it advances even when
                // that file has since been deleted.
                val filterList = list.filter { File(it.getPath()).exists() }
                filterList.forEach {
                    // Only LocalFile rows with a blank extra get one derived from their path.
                    if (it.getExtra().isBlank() && it is LocalFile) {
                        it.setExtra(FileTypeChecker.getFileExtra(it.filePath))
                    }
                }
                documentList.addAll(filterList)
                documentListLiveData.value = Pair(isRefresh, filterList)
            } else {
                documentListLiveData.value = Pair(isRefresh, arrayListOf())
            }
        }
    }

    /**
     * The WHERE clause is "MIME_TYPE = ?" once per known document MIME type, then "DATA LIKE ?"
     * once per extension pattern, optionally ANDed with a time bound. The placeholders and
     * selection args are built in the same order so each ? meets its value. Any exception is
     * logged and the rows read so far are returned.
     */
    suspend fun handleAllDocument(recentDate: Long, isAsc: Boolean, pageSize: Int, offset: Int): List<TransferFile2> =
        withContext(Dispatchers.IO) {
            val out = arrayListOf<TransferFile2>()
            val ctx = AppContext.getContext()
            val cr: ContentResolver = ctx.contentResolver
            var cursor: Cursor? = null
            val startTime = System.currentTimeMillis()

            try {
                var selection = ""
                val mimeTypesArray = arrayOf<String>()
                val selectionArgs =
                    mimeTypesArray + fileReader.getPdfMimeTypes() + fileReader.getWordMimeTypes() + fileReader.getExcelMimeTypes() +
                            fileReader.getPowerPointMimeTypes()
                val selectionBuilder = StringBuilder()

                // 添加 mime_type 条件
                selectionArgs.forEachIndexed { index, _ ->
                    if (index > 0) {
                        selectionBuilder.append(" or ")
                    }
                    selectionBuilder.append("${MediaStore.Files.FileColumns.MIME_TYPE} = ?")
                }

                // 添加扩展名条件
                val extensionArray = arrayOf("%.wps", "%.mobi", "%.umd", "%.ebk", "%.chm")
                // Args order: MIME types, then extension patterns, then the optional time value
                // appended below.
                var updatedSelectionArgs = selectionArgs + extensionArray
                for (index in extensionArray.indices) {
                    selectionBuilder.append(" or ")
                    selectionBuilder.append("${MediaStore.Files.FileColumns.DATA} LIKE ?")
                }
                // 时间加入条件
                if (recentDate > 0L) {
                    // DATE_MODIFIED is stored in seconds, so the millisecond cursor is divided
                    // down, truncating: 5_432_100 ms becomes 5432.
                    val timeAddedDate = recentDate / 1000
                    if (isAsc) {
                        // The parentheses are needed because AND binds tighter than OR; without
                        // them the time bound would attach only to the last LIKE term.
                        selectionBuilder.insert(0, "(")
                        // The result has the form "(mime_type = ? or … or _data LIKE ?) AND
                        // date_modified < ?", giving rows older than the cursor, which continues
                        // the DESC order.
                        selectionBuilder.append(") AND ${MediaStore.Files.FileColumns.DATE_MODIFIED} < ?")
                        updatedSelectionArgs += timeAddedDate.toString()
                    } else {
                        selectionBuilder.insert(0, "(")
                        selectionBuilder.append(") AND ${MediaStore.Files.FileColumns.DATE_MODIFIED} > ?")
                        updatedSelectionArgs += timeAddedDate.toString()
                    }
                }

                selection = selectionBuilder.toString()

                // From API level 30, MediaStore refuses LIMIT in the sort order and takes it as
                // query arguments instead.
                cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) cr.query(
                    MediaStore.Files.getContentUri("external"),
                    null,
                    Bundle().apply {
                        putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                        putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, updatedSelectionArgs)
                        // Newest first, matching the "older than cursor" paging above.
                        putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "${MediaStore.Files.FileColumns.DATE_MODIFIED} DESC")
                        putInt(ContentResolver.QUERY_ARG_LIMIT, pageSize)
                        putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
                    },
                    null
                ) else cr.query(
                    MediaStore.Files.getContentUri("external"),
                    null,
                    selection,
                    updatedSelectionArgs,
                    "${MediaStore.Files.FileColumns.DATE_MODIFIED} DESC LIMIT $pageSize OFFSET $offset"
                )

                // A null cursor skips reading, and an empty list is returned.
                cursor?.run {
                    val idx_id = getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
                    val idx_type = getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
                    val idx_data = getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                    val idx_size = getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
                    val idx_mod = getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)
                    val idx_name =
                        getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)

                    while (cursor.moveToNext()) {
                        val path = cursor.getString(idx_data)

                        val f = File(path)

                        // A row matched only by its extension can still have a null MIME type, and
                        // such rows are dropped here.
                        if (f.isDirectory) continue
                        val fileMimeType = cursor.getString(idx_type) ?: continue
                        val fileName = cursor.getString(idx_name)

                        val fileSize = cursor.getLong(idx_size)
                        val fileModifyTime = cursor.getLong(idx_mod)

                        val localFile = LocalFile(null,path)
                        // The length field receives the modification time converted to
                        // milliseconds, not the file size.
                        localFile.length = fileModifyTime * 1000
                        out.add(localFile)
                        Logger2.i("FileReader", path)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                e.printStackTrace()
                Logger2.e(
                    "FileReader",
                    "Exception" + kotlin.Unit
                )
            } finally {
                // Closed on both the success and exception paths.
                cursor?.close()
            }
            val endTime = System.currentTimeMillis()
            Logger2.i("FileReader", "search file use time:" + (endTime - startTime))
            Logger2.i("FileReader", "file sum:" + out.size)
            out
        }


    /**
     * Clears the accumulated list but leaves loadMoreTimestamp, so a later load-more continues
     * from the old cursor.
     */
    fun release() {
        documentList.clear()
    }
}
