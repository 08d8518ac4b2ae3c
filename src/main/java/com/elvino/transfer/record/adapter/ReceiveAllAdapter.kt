/*
 * Turns stored receive-history records into a day-grouped RecyclerView list of headers, media
 * rows, photo grids and dividers, and handles expand, selection and open actions on them. setData
 * cancels any earlier run and launches filterData. filterData decodes each TransferObject on the
 * IO dispatcher, buckets it into a TimeFolder per formatted day and type, drops files missing from
 * disk, and fills blank media metadata from MediaReader. It then builds the flat dataList plus the
 * headers list. ReceiveRecordViewModel holds the shared state: folder-name-to-folder and
 * file-to-folder maps plus expanded and selected group names, which the holders, checkGroupSelect
 * and the toggle methods read and update. Selection is mirrored into SenderFileSelectedViewModel,
 * and changes end with notifyDataSetChanged.
 */
package com.elvino.transfer.record.adapter

import android.content.ContentUris
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.os.SystemClock
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.elvino.share.transfer.R
import com.elvino.transfer.feature.player.ui.ui.adapter.holder.EmptyHolder
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.media.MediaDetailFragment
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.BaseFolder
import com.elvino.transfer.model.HeaderMainModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.recent.BaseRecentAdapter
import com.elvino.transfer.recent.viewholder.CategoryDividerHolder
import com.elvino.transfer.record.ReceiveRecordAllFragment
import com.elvino.transfer.record.adapter.holder.ReceiveRecordApkHolder
import com.elvino.transfer.record.adapter.holder.ReceiveRecordHeadHolder
import com.elvino.transfer.record.adapter.holder.ReceiveRecordHolder
import com.elvino.transfer.record.adapter.holder.ReceiveRecordImageHolder
import com.elvino.transfer.record.adapter.holder.ReceiveRecordMusicHolder
import com.elvino.transfer.record.adapter.holder.ReceiveRecordVideoHolder
import com.elvino.transfer.record.viewmodel.ReceiveRecordViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.app.core.audio.AudioCoverReader
import lib.app.core.audio.AudioFileTask
import lib.app.core.audio.ThreadPoolHolder
import lib.app.core.base.ext.common.isFileExists
import lib.app.core.base.ext.common.isNull
import lib.app.core.base.ext.common.isValidFile
import lib.app.core.base.ext.common.logError
import lib.app.core.base.ext.common.logInfo
import app.apk.MediaReader
import e.a.a.tabs.click.StickyHeaderAdapter
import app.common.util.DateFormatter
import app.common.util.JsonUtils
import app.analytics.ClickTracker
import app.common.ApkInstaller
import app.common.AppContext
import app.common.FileOpener
import app.common.StatisticsReporter
import app.transfer.file.LocalFile
import app.events.ViewClickHelper
import java.io.File
import java.util.Locale
import java.util.concurrent.Executors

/**
 * 接收记录All Tab Adapter
 * 实现按天分组显示
 */
class ReceiveAllAdapter(
    val viewModel: ReceiveRecordViewModel,
    val senderFileSelectedViewModel: SenderFileSelectedViewModel,
    val fragment: ReceiveRecordAllFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter {

    /**
     * View-type codes returned by getItemViewType and turned into holders by onCreateViewHolder;
     * TYPE_DEFAULT covers positions past the end and items of no known kind, which get an
     * EmptyHolder.
     */
    companion object {
        const val TAG = "ReceiveAllAdapter"

        const val TYPE_DEFAULT = 1000
        const val TYPE_HEADER = 1001
        @JvmField val TYPE_MUSIC = 1003
        @JvmField val TYPE_VIDEO = 1004
        @JvmField val TYPE_IMAGE = 1005
        @JvmField val TYPE_APP = 1006
        @JvmField val TYPE_OTHER = 1007
        @JvmField val TYPE_DIVIDER = 1008
    }

    // 媒体读取器
    private var mediaReader: MediaReader? = MediaReader(AppContext.context)
    // 数据列表
    val dataList: ArrayList<Any> = ArrayList()
    // 头部列表
    private val headers: MutableList<HeaderMainModel<BaseFile>> = ArrayList()
    // 当前分组任务
    private var filterJob: Job? = null

    /**
     * 设置数据
     */
    fun setData(transferObjects: List<TransferObject>, defaultExpand: Boolean) {
        // Cancelling the previous grouping job first keeps an older, slower run from overwriting
        // the list built for newer records.
        filterJob?.cancel()
        // The list is emptied at once, so until the new job finishes the RecyclerView sees zero
        // items if it is refreshed.
        clearData()
        // With no records there is nothing to group, so the view is refreshed and the progress
        // indicator hidden right away without launching a coroutine.
        if (transferObjects.isEmpty()) {
            notifyDataSetChanged()
            ViewClickHelper.track("HideProgress").setMessage("hide progress")
            return
        }
        // Launched in the fragment's lifecycle scope, so the job is cancelled when that lifecycle
        // is destroyed; filterData does its heavy work on IO, and the lines after it run back on
        // the scope's main dispatcher.
        filterJob = fragment.lifecycleScope.launch {
            filterData(transferObjects, defaultExpand)
            // Runs only after filterData has swapped in the new lists, so the RecyclerView sees
            // one complete update.
            notifyDataSetChanged()
            ViewClickHelper.track("HideProgress").setMessage("hide progress")
            ViewClickHelper.track("receive_record_scroll_position").setMessage("scroll position")
        }
    }

    /**
     * 清除数据
     */
    fun clearData() {
        dataList.clear()
        headers.clear()
    }

    /**
     * 过滤数据，按天分组
     */
    suspend fun filterData(transferObjectList: List<TransferObject>, defaultExpand: Boolean) {
        // The local dataList and headers shadow the adapter's fields. Everything is built into
        // them inside the IO block and copied into the fields only after returning, so the live
        // list is not changed while the RecyclerView may be reading it.
        val work = withContext(Dispatchers.IO){
            val dataList = ArrayList<Any>()
            val headers = ArrayList<HeaderMainModel<BaseFile>>()
            val time2BaseFolderMap = mutableMapOf<String, BaseFolder>()
            // Type codes 0 to 3 pick the photo, video, audio and apk models; any other code
            // decodes as LocalFile.
            transferObjectList.forEach { transferObject ->
                val baseFile = when (transferObject.type) {
                    0 -> JsonUtils.fromJson(transferObject.objectJson, PhotoFile::class.java)
                    1 -> JsonUtils.fromJson(transferObject.objectJson, VideoFile::class.java)
                    2 -> JsonUtils.fromJson(transferObject.objectJson, AudioFile::class.java)
                    3 -> JsonUtils.fromJson(transferObject.objectJson, ApkFile::class.java)
                    else -> JsonUtils.fromJson(transferObject.objectJson, LocalFile::class.java)
                }
                if (baseFile is AudioFile) {
                    // The audio path is replaced with the record's destination path, which the
                    // MediaStore lookup further down matches against "_data".
                    baseFile.path = transferObject.toPath.toString()
                }
                // Records are grouped by calendar day, formatted as yyyy.MM.dd with an English
                // locale, plus the record type. Photos and videos received on the same day
                // therefore form two separate groups.
                val time = DateFormatter.format2(transferObject.timestamp, "yyyy.MM.dd", Locale.ENGLISH)
                var folder = time2BaseFolderMap[time + "_" + transferObject.type]
                // The first record of a day and type creates its TimeFolder and registers it under
                // its folder name in the view model, where checkGroupSelect and other code look it
                // up later.
                if (folder == null) {
                    folder = TimeFolder(time, transferObject)
                    time2BaseFolderMap[time + "_" + transferObject.type] = folder
                    viewModel.mediaFolderNameToMediaFolderMap.value?.set(folder.folderName, folder)
                }
                // Only decoded objects that are BaseFile instances join a folder; others are
                // skipped, and a folder that ends up empty gets no header below.
                if (baseFile is BaseFile) {
                    if (baseFile is LocalFile) {
                        // LocalFile rows point at the received file on disk; media rows take their
                        // display name from the last segment of filePath.
                        baseFile.setFile(File(transferObject.toPath))
                    }
                    if (baseFile is MediaFile) {
                        baseFile.name = File(baseFile.filePath).name
                    }
                    // The record id is copied onto the file so the row can be tied back to its
                    // stored record.
                    baseFile.id = transferObject.id
                    folder.fileList.add(baseFile)
                }
            }
            // Collects every non-empty group's header, expanded or not, for checkGroupSelect; the
            // audio branch below declares its own local list of the same name.
            val list = ArrayList<HeaderMainModel<BaseFile>>()
            time2BaseFolderMap.values.forEach {
                val fileList = it.fileList
                // Prunes files no longer on disk and fills blank metadata first. A group whose
                // files were all deleted then shows no header, and the header counts reflect only
                // surviving files.
                handleNullDataList(fileList)
                if (!fileList.isNullOrEmpty()) {
                    val model = HeaderMainModel(fileList.size, it.displayName, fileList.size, false, fileList, false)
                    headers.add(model)
                    dataList.add(model)
                    // With defaultExpand, every group is marked expanded, so the check below adds
                    // its children.
                    if (defaultExpand) {
                        viewModel.setExpandedGroup(it.folderName)
                    }
                    // The first file decides the layout for the whole group, which holds a single
                    // transfer type because the folder key includes the type.
                    if (viewModel.isExpandedGroup(it.folderName) == true) {
                        val item = fileList[0]
                        if (item is PhotoFile) {
                            // Photos are laid out in rows of up to four: for 10 photos the loop
                            // adds ImageItems for indexes 0 to 3, 4 to 7 and 8 to 9, then stops
                            // when start equals the size.
                            var start = 0
                            var end = 0
                            while (start != fileList.size) {
                                end = start + 4
                                if (end >= fileList.size) {
                                    end = fileList.size
                                }
                                // Each ImageItem gets a subList view of its row plus the whole
                                // group list.
                                dataList.add(BaseRecentAdapter.ImageItem(fileList.subList(start, end), fileList))
                                start = end
                            }
                        } else if (item is AudioFile) {
                            val list = ArrayList<AudioFile>()
                            // Each audio file is looked up in MediaStore by its exact path for
                            // fresher metadata; if the lookup yields nothing usable, the decoded
                            // record is kept instead.
                            fileList.forEach { file ->
                                val audioFile = file as? AudioFile
                                val reader = mediaReader
                                // 从媒体库查询音频文件信息
                                var foundFile: AudioFile? = run findAudio@{
                                    // No reader or no path ends the lookup with null, which leads
                                    // to the fallback below.
                                    if (reader == null) return@findAudio null
                                    val path = audioFile?.path
                                    if (path.isNullOrEmpty()) return@findAudio null
                                    val startTime = SystemClock.elapsedRealtime()
                                    val contentResolver = reader.context.contentResolver
                                    // A failing query is logged and treated as no match rather
                                    // than aborting the whole grouping.
                                    val cursor = try {
                                        contentResolver.query(
                                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                            MediaReader.AUDIO_PROJECTION,
                                            "_data = ?",
                                            arrayOf(path.toString()),
                                            null
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        logError("MediaReader", e.message)
                                        return@findAudio null
                                    }
                                    var result: AudioFile? = null
                                    if (cursor != null) {
                                        // Rows with a null path or name, or with no MIME type from
                                        // either the column or the reader's guess from the display
                                        // name, are skipped; the first complete row ends the loop.
                                        while (cursor.moveToNext()) {
                                            val dataPath = cursor.getString(0) ?: continue
                                            val displayName = cursor.getString(1) ?: continue
                                            val mimeType = cursor.getString(2) ?: reader.getMimeType(displayName) ?: continue
                                            val dateAdded = cursor.getLong(3)
                                            val dateModified = cursor.getLong(4)
                                            val fileSize = cursor.getLong(5)
                                            val duration = cursor.getLong(6)
                                            val artist = cursor.getString(7)
                                            val album = cursor.getString(8)
                                            val mediaId = cursor.getLong(9)
                                            val albumId = cursor.getLong(10)
                                            // If MediaStore points at a path that no longer
                                            // exists, the cursor is closed here and the lookup
                                            // returns null, since the close after the loop is not
                                            // reached on this path.
                                            if (!dataPath.isFileExists) {
                                                cursor.close()
                                                return@findAudio null
                                            }
                                            val audio = AudioFile(dataPath)
                                            audio.name = displayName
                                            audio.mimeType = mimeType
                                            // Both date columns are multiplied by 1000 before
                                            // being stored, e.g. 1,700 becomes 1,700,000.
                                            audio.createDate = dateAdded * 1000
                                            audio.modifyDate = dateModified * 1000
                                            audio.size = fileSize
                                            audio.duration = duration
                                            audio.artist = artist
                                            audio.album = album
                                            audio.albumId = albumId
                                            // A content URI is built from the media id only on
                                            // Android Q and later, and only its path part is kept.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                val uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId)
                                                audio.contentUriPath = uri?.path
                                            }
                                            result = audio
                                            break
                                        }
                                        cursor.close()
                                    }
                                    // Logs how long the lookup took, in milliseconds of elapsed
                                    // realtime.
                                    logInfo("MediaReader", "findAudioFile duration=${SystemClock.elapsedRealtime() - startTime}")
                                    result
                                }
                                // isValidFile decides between the MediaStore result and the
                                // decoded record; only a file that passes it is added as a row.
                                if (!foundFile.isValidFile) {
                                    foundFile = audioFile
                                }
                                if (foundFile.isValidFile) {
                                    list.add(foundFile as AudioFile)
                                }

                                // The shared pool is created lazily with three threads on first
                                // use and reused by later groups.
                                if (ThreadPoolHolder.executor.isNull) {
                                    ThreadPoolHolder.executor = Executors.newFixedThreadPool(3)
                                }

                                // Each audio file in an expanded group gets an AudioFileTask
                                // queued on that pool, running apart from this coroutine.
                                ThreadPoolHolder.executor
                                    ?.execute(AudioFileTask(foundFile!!))
                            }
                            // Audio rows follow the header one item per file, in the group's
                            // order.
                            dataList.addAll(list)
                        } else {
                            // Videos, apps and other files are added directly, one row each.
                            dataList.addAll(fileList)
                        }
                        // 每组遍历子任务并归属的组
                        for (file in model.childList) {
                            viewModel.expandedMediaFileToMediaFolderMap.value?.set(file, it)
                        }
                    }
                    list.add(model)
                    // Every group, expanded or not, ends with a divider row.
                    dataList.add(BaseRecentAdapter.DividerItem()) // 添加分割线
                }
            }
            // Group selection flags are brought in line with the item selections before the new
            // list is shown.
            checkGroupSelect(list, viewModel, senderFileSelectedViewModel)
            // Returns the built list and headers as a pair to the caller's dispatcher.
            dataList to headers
        }
        // The swap happens after leaving IO, replacing whatever the fields held before.
        clearData()
        dataList.addAll(work.first)
        headers.addAll(work.second)
    }

    /**
     * 检查组选择状态
     */
    private fun checkGroupSelect(headers: List<HeaderMainModel<BaseFile>>, vm: ReceiveRecordViewModel, sfVm: SenderFileSelectedViewModel) {
        // Compares each header's child count with how many of its folder's files the view model
        // counts as selected, then pushes group and item selection to match.
        val selectList = ArrayList<BaseFile>()
        val removeSelectList = ArrayList<BaseFile>()
        for (header in headers) {
            val folder = vm.mediaFolderNameToMediaFolderMap.value?.get(header.title)
            // groupSelectSize is null when no folder is registered under the header's title, and
            // null never equals the size, so such a header is skipped.
            val groupSelectSize = folder?.let { folder -> vm.getSelectedSizeByGroup(folder) }
            // Partly selected groups are left as they are. With 6 children, 3 selected leaves the
            // group untouched, 0 clears the group flag and unselects all 6, and 6 sets the flag
            // and selects all 6.
            if (groupSelectSize != header.childList.size) {
                if (groupSelectSize == 0) {
                    vm.removeSelectGroup(folder!!.folderName)
                    removeSelectList.addAll(header.childList)
                }
                continue
            }
            vm.setSelectGroup(folder!!.folderName)
            selectList.addAll(header.childList)
        }
        // Selections and unselections go out in one batch each, and only when there is something
        // to send.
        if (selectList.isNotEmpty()) {
            sfVm.selectFileList(selectList, "receive_record_source") // 选中的data列表
        }
        if (removeSelectList.isNotEmpty()) {
            sfVm.unSelectFileList(removeSelectList)
        }
    }

    /**
     * 处理空数据
     */
    private fun handleNullDataList(fileList: MutableList<BaseFile>?) {
        // Walks the list with an explicit iterator so missing files can be removed during the walk
        // without a ConcurrentModificationException.
        if (fileList.isNullOrEmpty()) return
        val iterator = fileList.iterator()
        while (iterator.hasNext()) {
            val file = iterator.next()
            val f = File(file.filePath)
            // A file missing on disk is dropped from its group entirely.
            if (!f.exists()) {
                //文件不存在
                iterator.remove()
                continue
            }
            when (file) {
                is PhotoFile -> {
                    // Only files with no name and zero size are refreshed; a file with either
                    // value set is left alone.
                    if (dataIsNull(file)) {
                        val mediaReader = MediaReader(AppContext.context)
                        // The folder name is the path after its first slash. For "/a/b.jpg",
                        // indexOf gives 0 and the result is "a/b.jpg"; a path with no slash gives
                        // -1, which keeps the whole path.
                        val startIndex = file.path.indexOf('/') + 1
                        val folderName = file.path.substring(startIndex)
                        // The first argument to buildFolder differs per branch: 2 here, 1 for
                        // videos and 3 for audio.
                        val mediaFolder = mediaReader.buildFolder(2, folderName)
                        val dataList = mediaFolder.files()
                        // If the reader returns no files, the derived folder name becomes the
                        // display name so the row does not show a null name.
                        if (dataList.isNullOrEmpty()) {
                            // 文件夹下没有该文件，跳过
                            file.name = folderName
                            continue
                        }
                        val findList: List<MediaFile> = dataList.filter { f -> file.path == f.path }
                        // The match is by exact path; with no match, the file keeps its blank
                        // metadata.
                        val mediaFile: MediaFile = findList.firstOrNull() ?: continue
                        if (mediaFile.isValidFile) {
                            file.name = mediaFile.name
                            // The match is cast back to PhotoFile to copy width and height.
                            file.width = (mediaFile as PhotoFile).width
                            file.height = mediaFile.height
                            file.size = mediaFile.size
                            file.modifyDate = mediaFile.modifyDate
                            file.createDate = mediaFile.createDate
                        }
                    }

                }
                is VideoFile -> {
                    if (dataIsNull(file)) {
                        val mediaReader = MediaReader(AppContext.context)
                        val startIndex = file.path.indexOf('/') + 1
                        val folderName = file.path.substring(startIndex)
                        val mediaFolder = mediaReader.buildFolder(1, folderName)
                        val dataList = mediaFolder.files()
                        if (dataList.isNullOrEmpty()) {
                            // 文件夹下没有该文件，跳过
                            file.name = folderName // 重置名称，如果dataList为空，getName为null
                            continue
                        }
                        val findList: List<MediaFile> = dataList.filter { f -> file.path == f.path }
                        val videoFile: MediaFile = findList.firstOrNull() ?: continue
                        if (videoFile.isValidFile) {
                            file.name = videoFile.name
                            // Videos copy duration as well as size and dimensions from the match.
                            file.width = (videoFile as VideoFile).width
                            file.height = videoFile.height
                            file.size = videoFile.size
                            file.duration = videoFile.duration
                            file.modifyDate = videoFile.modifyDate
                            file.createDate = videoFile.createDate
                        }
                    }
                }
                is AudioFile -> {
                    if (dataIsNull(file)) {
                        val mediaReader = MediaReader(AppContext.context)
                        val startIndex = file.path.indexOf('/') + 1
                        val folderName = file.path.substring(startIndex)
                        val mediaFolder = mediaReader.buildFolder(3, folderName)
                        val dataList = mediaFolder.files()
                        if (dataList.isNullOrEmpty()) {
                            // 文件夹下没有该文件，跳过
                            file.name = folderName // 重置名称，如果dataList为空，getName为null
                            // With nothing found, the artist falls back to the localized unknown
                            // string.
                            file.artist = AppContext.getString(R.string.unknown)
                            continue
                        }
                        val findList: List<MediaFile> = dataList.filter { f -> file.path == f.path }
                        val audioFile: MediaFile = findList.firstOrNull() ?: continue
                        if (audioFile.isValidFile) {
                            file.name = audioFile.name
                            // Audio rows also take the thumbnail, album, artist and duration from
                            // the match.
                            file.thumbnail = (audioFile as AudioFile).thumbnail
                            file.album = audioFile.album
                            file.size = audioFile.size
                            file.modifyDate = audioFile.modifyDate
                            file.createDate = audioFile.createDate
                            file.artist = audioFile.artist
                            file.duration = audioFile.duration
                        }
                    }
                }
            }
        }
    }

    /**
     * A record counts as blank when it has no name and zero size, the state that
     * handleNullDataList fills in.
     */
    private fun dataIsNull(file: MediaFile): Boolean = (file.name == null && file.size == 0L)

    override fun getItemCount(): Int = dataList.size

    override fun getItemViewType(position: Int): Int {
        // Positions past the end map to TYPE_DEFAULT instead of throwing.
        if (position >= dataList.size) return TYPE_DEFAULT

        val item = dataList[position]
        // Order matters: video, audio and apk are tested before the generic BaseFile branch so
        // they get their own layouts.
        return when (item) {
            is HeaderMainModel<*> -> TYPE_HEADER
            is BaseRecentAdapter.ImageItem -> TYPE_IMAGE
            is VideoFile -> TYPE_VIDEO
            is AudioFile -> TYPE_MUSIC
            is ApkFile -> TYPE_APP
            is BaseRecentAdapter.DividerItem -> TYPE_DIVIDER
            is BaseFile -> TYPE_OTHER
            else -> TYPE_DEFAULT
        }
    }

    /**
     * Only header rows stick to the top while scrolling; the position must lie inside dataList.
     */
    override fun isStickyHeader(position: Int): Boolean {
        val item = dataList[position]
        return item is HeaderMainModel<*>
    }

    /**
     * Image, video and other-file holders also receive the view model; header, music, apk and
     * divider holders do not.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEADER -> ReceiveRecordHeadHolder(inflater.inflate(R.layout.item_menu_main, parent, false))
            TYPE_MUSIC -> ReceiveRecordMusicHolder(inflater.inflate(R.layout.category_item_media, parent, false))
            TYPE_IMAGE -> ReceiveRecordImageHolder(inflater.inflate(R.layout.category_item_images, parent, false), viewModel)
            TYPE_VIDEO -> ReceiveRecordVideoHolder(inflater.inflate(R.layout.category_item_video, parent, false), viewModel)
            TYPE_APP -> ReceiveRecordApkHolder(inflater.inflate(R.layout.category_item_apk, parent, false))
            TYPE_DIVIDER -> CategoryDividerHolder(inflater.inflate(R.layout.category_item_divider, parent, false))
            TYPE_OTHER -> ReceiveRecordHolder(inflater.inflate(R.layout.category_item_docs, parent, false), viewModel)
            else -> EmptyHolder(inflater.inflate(R.layout.item_empty, parent, false))
        }
    }

    /**
     * Each branch casts the item to the type that getItemViewType matched for it; divider and
     * default rows are not bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, p: Int) {
        val type = getItemViewType(p)
        when (type) {
            TYPE_MUSIC -> {
                val audioFile = dataList[p] as AudioFile
                (holder as ReceiveRecordMusicHolder).bind(audioFile, viewModel, senderFileSelectedViewModel, fragment)
            }
            TYPE_IMAGE -> {
                val imageItem = dataList[p] as BaseRecentAdapter.ImageItem
                (holder as ReceiveRecordImageHolder).bind(imageItem, viewModel, senderFileSelectedViewModel, fragment)
            }
            TYPE_VIDEO -> {
                val videoFile = dataList[p] as VideoFile
                (holder as ReceiveRecordVideoHolder).bind(videoFile, viewModel, senderFileSelectedViewModel, fragment)
            }
            TYPE_APP -> {
                val apkFile = dataList[p] as ApkFile
                (holder as ReceiveRecordApkHolder).bind(apkFile, viewModel, senderFileSelectedViewModel, fragment)
            }
            TYPE_HEADER -> {
                val headerModel = dataList[p] as HeaderMainModel<BaseFile>
                (holder as ReceiveRecordHeadHolder).bind(headerModel, viewModel, senderFileSelectedViewModel, fragment)
            }
            TYPE_OTHER -> {
                val baseFile = dataList[p] as BaseFile
                (holder as ReceiveRecordHolder).bind(baseFile, viewModel, senderFileSelectedViewModel, fragment)
            }
        }
    }

    /**
     * 切换展开状态
     */
    private fun switchExpand(position: Int, model: HeaderMainModel<BaseFile>) {
        // Expansion is tracked in the view model by the header's title, not on the model itself.
        val isExpanded = viewModel.isExpandedGroup(model.title) == true
        if (isExpanded) { // 收起
            // Collapsing removes the group's child objects from the flat list and drops their
            // file-to-folder mappings.
            dataList.removeAll(model.childList)
            viewModel.removeExpandedGroup(model.title)

            model.childList.forEach { file ->
                viewModel.expandedMediaFileToMediaFolderMap.value?.remove(file)
            }
            logInfo("ReceiveAllAdapter", viewModel.expandedMediaFileToMediaFolderMap.value?.size.toString())
        } else { // 展开
            // Expanding inserts the children directly after the header at position and maps each
            // one to the folder registered under the title.
            dataList.addAll(position + 1, model.childList)
            viewModel.setExpandedGroup(model.title)
            model.childList.forEach { file ->
                viewModel.expandedMediaFileToMediaFolderMap.value?.set(
                    file,
                    viewModel.mediaFolderNameToMediaFolderMap.value?.get(model.title)
                )
            }
            logInfo("ReceiveAllAdapter", viewModel.expandedMediaFileToMediaFolderMap.value?.size.toString())
        }
        // A full refresh follows because items were inserted or removed in bulk.
        notifyDataSetChanged()
    }

    /**
     * 切换组选中状态
     */
    private fun switchSelectGroup(position: Int, model: HeaderMainModel<BaseFile>) {
        // The first child's fileType picks the analytics event, so childList must not be empty.
        val file = model.childList[0]
        when (file?.fileType) {
            3 -> { ClickTracker.trackTabClick("file_manager_app_select", "receive_record") }
            0 -> { ClickTracker.trackTabClick("file_manager_image_select", "receive_record") }
            1 -> { ClickTracker.trackTabClick("file_manager_video_select", "receive_record") }
            2 -> { ClickTracker.trackTabClick("file_manager_audio_select", "receive_record") }
            else -> { ClickTracker.trackTabClick("file_manager_file_select", "receive_record") }
        }
        // Toggles the whole group: the group flag and every child's selection change together.
        if (viewModel.isSelectGroup(model.title) == true) {
            // 取消组选中
            viewModel.removeSelectGroup(model.title)
            senderFileSelectedViewModel.unSelectFileList(model.childList)
        } else {
            // 组选中
            viewModel.setSelectGroup(model.title)
            senderFileSelectedViewModel.selectFileList(model.childList, "receive_record_source")
        }
        // The refresh is posted 300 ms later on the Looper of the calling thread instead of
        // running at once.
        Handler().postDelayed({ notifyDataSetChanged() }, 300L)
    }

    /**
     * Item点击
     */
    private fun navigateToDetail(file: BaseFile) {
        // Opens a file by its fileType. Codes 0 and 1 go to the media detail page, 2 to the audio
        // opener, 3 to the apk installer through a new ApkFile built from filePath, and anything
        // else to the generic file opener.
        ClickTracker.trackFileRecordOpen(file, "receive_record")
        when (file.fileType) {
            0 -> {
                ClickTracker.trackButtonClick("file_manager_image_preview", "receive_record")
                openMedia(file)
            }
            1 -> {
                ClickTracker.trackButtonClick("file_manager_video_preview", "receive_record")
                openMedia(file)
            }
            2 -> {
                openAudio(file)
            }
            3 -> {
                val apkFile = ApkFile(file.filePath)
                openApk(apkFile)
            }
            else -> {
                // When the fragment is detached, its context is null and nothing opens.
                fragment.context?.let {
                    FileOpener.openFile(it, File(file.filePath))
                }
            }
        }
    }

    /**
     * Hands the apk path to the installer only while the fragment has a context.
     */
    private fun openApk(file: ApkFile) {
        fragment.context?.let {
            ApkInstaller.installApk(it, file.path)
        }
    }

    /**
     * Opens the audio by path in the fragment's context; without a context nothing happens.
     */
    private fun openAudio(it: BaseFile) {
        fragment.context?.let { context ->
            val path = it.filePath
            AudioCoverReader.openAudioFile(path, context)
        }
    }

    /**
     * Toggles one file's selection and logs the matching tab event. itemToGroup then adjusts the
     * group flag before the list is refreshed.
     */
    fun switchSelectItem(bean: BaseFile) {
        when (bean.fileType) {
            3 -> { ClickTracker.trackTabClick("file_manager_app_select", "receive_record") }
            0 -> { ClickTracker.trackTabClick("file_manager_image_select", "receive_record") }
            1 -> { ClickTracker.trackTabClick("file_manager_video_select", "receive_record") }
            2 -> { ClickTracker.trackTabClick("file_manager_audio_select", "receive_record") }
            else -> { ClickTracker.trackTabClick("file_manager_file_select", "receive_record") }
        }

        // The current state is read from the view model, while the change goes through the sender
        // selection model.
        val isSelectFile = viewModel.isSelect(bean) == true
        if (isSelectFile) {
            // 取消选中
            senderFileSelectedViewModel.unSelectFile(bean)
        } else {
            // 选中
            senderFileSelectedViewModel.selectFile(bean, "receive_record_source")
        }
        // 判断该文件是否为展开状态的文件，如果是，需要联动组选中、取消选中的操作
        itemToGroup(bean)
        notifyDataSetChanged()
    }

    /**
     * Keeps the group flag in line with its files: a folder of 5 files with 4 selected loses the
     * flag, and with all 5 selected gains it. Files with no folder mapping change nothing.
     */
    private fun itemToGroup(data: BaseFile) {
        val folder = viewModel.expandedMediaFileToMediaFolderMap.value?.get(data)
        // 存在该映射关系的，文件夹状态与文件状态需要一致
        if (folder != null) {
            val selectedGroupFileSize = viewModel.getSelectedSizeByGroup(folder)
            if (selectedGroupFileSize < folder.fileList.size) {
                viewModel.removeSelectGroup(folder.folderName)
            } else if (selectedGroupFileSize == folder.fileList.size) {
                viewModel.setSelectGroup(folder.folderName)
            }
        }
    }

    /**
     * 媒体明细页，包含照片和视频文件
     * @param file： 被点击的媒体文件
     */
    private fun openMedia(file: BaseFile) {
        // Builds the arguments for the media detail page from the clicked file and the group it
        // belongs to.
        val bundle = Bundle()
        // The folder comes from the file-to-folder map, which filterData and switchExpand fill for
        // files of expanded groups.
        val folder = viewModel.expandedMediaFileToMediaFolderMap.value?.get(file)
        val mediaFolder = folder?.folderName?.let { MediaFolder(it) }

        val isPhoto = file is PhotoFile
        val isVideo = file is VideoFile
        // 按点击的图片来显示viewpage默认选中的页卡
        if (isPhoto) {
            // The clicked photo or video is passed as "mediaFile" so the pager can open on it.
            bundle.putParcelable("mediaFile", file as Parcelable)
            StatisticsReporter.instance.reportPageRefer("open_file", "receive_record", mapOf("c1" to "pic"))
        } else if (isVideo) {
            bundle.putParcelable("mediaFile", file as Parcelable)
            StatisticsReporter.instance.reportPageRefer("open_file", "receive_record", mapOf("c1" to "video"))
        }
        bundle.putBoolean("file_manager", true)
        // 按点击的文件所属分组的全部图片填充viewpage列表
        val mediaFileList = mediaFolder?.files() as ArrayList<MediaFile>
        folder!!.fileList.forEach {
            if (isPhoto && it is PhotoFile) {
                mediaFileList.add(it)
            } else if (isVideo && it is VideoFile) {
                mediaFileList.add(it)
            }
        }

        bundle.putParcelable("mediaFolder", mediaFolder as MediaFolder)
        // Selected indexes within the group come from the view model, defaulting to an empty list.
        val selectedMediaFileIndexListByGroup = viewModel.getSelectedMediaFileIndexListByGroup(mediaFolder)
            ?: ArrayList()
        bundle.putIntegerArrayList("selectedIndexList", selectedMediaFileIndexListByGroup as? ArrayList<Int>)

        // The selector mode is passed only while the list is in edit mode.
        if (viewModel.isEditable.value == true) {
            bundle.putInt("fileSelector", MediaDetailFragment.FileSelector.SenderFileSelector.ordinal)
        }

        // Navigates to the detail page with the assembled bundle.
        fragment.navigate(R.id.action_receive_record_to_media_detail, bundle)
    }
}
