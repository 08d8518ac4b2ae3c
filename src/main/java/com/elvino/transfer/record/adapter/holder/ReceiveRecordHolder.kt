/*
 * Binds one received-file row in a RecyclerView list, filling a name, an icon, a description line
 * and a selection box from a BaseFile that is either a MediaFile or a LocalFile. bind first picks
 * a branch by the bean's class and then by its numeric fileType. It loads the icon through
 * ImageLoaderHolder and formats size, date, duration, artist, version or folder name into descTv.
 * Selection lives in SenderFileSelectedViewModel and edit mode in
 * ReceiveRecordViewModel.isEditable. Clicks and long clicks change that selection and then call
 * fragment.refresh() so the rows are bound again.
 */
package com.elvino.transfer.record.adapter.holder

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ClickTracker
import app.analytics.ReceiveRecordTracker
import lib.app.core.audio.AudioCoverReader
import lib.app.core.audio.BitmapSaveTask
import lib.app.core.audio.ThreadPoolHolder
import app.transfer.permission.FileTypeChecker
import app.image.ImageLoaderHolder
import app.activation.state.Logger2
import app.common.util.DateFormatter
import app.common.AppContext
import app.common.FileOpener
import app.common.FileUtils
import app.common.TimeFormatter
import app.transfer.file.LocalFile
import com.elvino.share.transfer.R
import com.elvino.transfer.R.id
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.record.ReceiveRecordAllFragment
import com.elvino.transfer.record.ReceiveRecordFragment
import com.elvino.transfer.record.viewmodel.ReceiveRecordViewModel
import kotlinx.android.extensions.LayoutContainer
import java.io.File
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Holds one row view, exposed through LayoutContainer. Each widget is looked up by id on
 * containerView every time it is used, rather than kept in a field.
 */
class ReceiveRecordHolder(
    override val containerView: View,
    val viewModel: ReceiveRecordViewModel
) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    /**
     * Set to the bean at the start of every bind. Because it is lateinit, reading it before the
     * first bind throws.
     */
    lateinit var mediaFile: BaseFile

    /**
     * Fills the row for bean and sets its listeners. Inside this method the name viewModel means
     * the parameter, not the constructor property of the same name. fragment is captured by both
     * listeners, so their refresh calls reach the list that owns this row.
     */
    fun bind(
        bean: BaseFile, viewModel: ReceiveRecordViewModel,
        senderFileSelectedViewModel: SenderFileSelectedViewModel,
        fragment: ReceiveRecordAllFragment
    ) {
        mediaFile = bean
        // Only MediaFile and LocalFile supply a name. Any other BaseFile starts blank and goes to
        // the path fallback below.
        if (bean is MediaFile) {
            containerView.findViewById<TextView>(id.nameTv).text = bean.name
        } else if (bean is LocalFile) {
            containerView.findViewById<TextView>(id.nameTv).text = bean.getName()
        } else {
            containerView.findViewById<TextView>(id.nameTv).text = ""
        }
        // When no name was set, the name falls back to the last path segment. For example,
        // "/sdcard/a.mp3" gives lastIndexOf 7, so nameStart is 8 and the name is "a.mp3".
        if (containerView.findViewById<TextView>(id.nameTv).text.isNullOrEmpty()) {
            // filePath is forced non-null here, so any bean whose name is blank must have a path.
            val nameStart = bean.filePath!!.lastIndexOf("/") + 1
            // A path with no slash gives nameStart 0, and a lone leading slash such as "/a.mp3" gives
            // 1. Both show the unknown label.
            if (nameStart > 1) {
                containerView.findViewById<TextView>(id.nameTv).text = bean.filePath!!.substring(nameStart)
            } else {
                containerView.findViewById<TextView>(id.nameTv).setText(R.string.unknown)
            }
        }
        // Icon and description depend first on the bean's class and then on fileType. A MediaFile
        // whose fileType is outside 0 to 3 leaves iconIv and descTv as they were.
        if (bean is MediaFile) {
            when (bean.fileType) {
                // image
                0 -> {
                    ImageLoaderHolder.getInstance().loadUrlWithFallback(
                        containerView.findViewById<AppCompatImageView>(id.iconIv),
                        bean.path,
                        AppContext.getDrawable(R.mipmap.ic_default_image)
                    )
                    // A null from formatPathSize or format2 becomes an empty string, so
                    // media_duration_size still gets two arguments.
                    val formatSize = FileUtils.formatPathSize(bean.path)
                        ?: ""
                    val date = DateFormatter.format2(bean.createDate, "yyyy.MM.dd", Locale.ENGLISH)
                        ?: ""
                    containerView.findViewById<TextView>(id.descTv).text =
                        AppContext.getFormattedString(R.string.media_duration_size, date, formatSize)
                }

                // video
                1 -> {
                    ImageLoaderHolder.getInstance().loadUrlWithFallback(
                        containerView.findViewById<AppCompatImageView>(id.iconIv),
                        bean.path,
                        AppContext.getDrawable(R.mipmap.ic_default_video)
                    )
                    val formatSize = FileUtils.formatPathSize(bean.path)
                        ?: ""
                    // The duration is formatted from milliseconds. It is shown only when it is
                    // non-zero.
                    val formatDuration = TimeFormatter.formatDuration(
                        (bean as VideoFile).duration,
                        TimeUnit.MILLISECONDS
                    ) ?: ""
                    // With a zero duration descTv holds the size alone, so no empty duration text
                    // appears in front of it.
                    if ((bean as VideoFile).duration == 0L) {
                        containerView.findViewById<TextView>(id.descTv).text = formatSize
                    } else {
                        containerView.findViewById<TextView>(id.descTv).text = AppContext.getFormattedString(
                            R.string.media_duration_size,
                            formatDuration,
                            formatSize
                        )
                    }
                }

                // audio
                2 -> {
                    // A String thumbnail is loaded as a URL with the audio icon as placeholder. In
                    // every other case the cover is read from the audio file itself.
                    val thumbnail = (bean as? AudioFile)?.thumbnail
                    if (thumbnail is String) ImageLoaderHolder.getInstance().loadUrlWithPlaceholder(
                        containerView.findViewById<AppCompatImageView>(id.iconIv),
                        thumbnail,
                        AppContext.getDrawable(R.mipmap.ic_audio)
                    ) else {
                        // When Logger2.isValid accepts the cover, it is handed to a background
                        // save and also shown at once from memory. Otherwise the plain audio icon
                        // is shown.
                        val bitmap = AudioCoverReader.readCover(bean as? AudioFile)
                        if (Logger2.isValid(bitmap)) {
                            // When Logger2.isShutdown reports the shared executor, it is replaced
                            // with a new fixed pool of three threads, so later saves have a pool
                            // to run on.
                            if (Logger2.isShutdown(ThreadPoolHolder.executor)) {
                                ThreadPoolHolder.executor =
                                    Executors.newFixedThreadPool(3)
                            }
                            // The safe call skips the save when the shared executor is null.
                            ThreadPoolHolder.executor?.execute(
                                BitmapSaveTask(
                                    bean as AudioFile,
                                    bitmap!!
                                )
                            )
                            ImageLoaderHolder.getInstance().loadBitmapWithPlaceholder(
                                containerView.findViewById<AppCompatImageView>(id.iconIv),
                                bitmap!!,
                                AppContext.getDrawable(R.mipmap.ic_audio)
                            )
                        } else {
                            ImageLoaderHolder.getInstance()
                                .loadResource(containerView.findViewById<AppCompatImageView>(id.iconIv), R.mipmap.ic_audio)
                        }
                    }
                    val formatSize = FileUtils.formatPathSize(bean.path)
                        ?: ""
                    // For audio, the first slot of media_duration_size holds the artist, or an
                    // empty string, instead of a date or duration.
                    val artist = (bean as AudioFile).artist ?: ""
                    containerView.findViewById<TextView>(id.descTv).text =
                        AppContext.getFormattedString(R.string.media_duration_size, artist, formatSize)
                }

                // apk
                3 -> {
                    // readApkIcon is given the icon view's context and the APK path. A null result
                    // falls back to the default app icon.
                    val bitmap = Logger2.readApkIcon(
                        containerView.findViewById<AppCompatImageView>(id.iconIv).context,
                        bean.path
                    )
                    if (bitmap != null) ImageLoaderHolder.getInstance()
                        .loadBitmap(containerView.findViewById<AppCompatImageView>(id.iconIv), bitmap)
                    else {
                        ImageLoaderHolder.getInstance()
                            .loadResource(containerView.findViewById<AppCompatImageView>(id.iconIv), R.mipmap.ic_default_app)
                    }

                    val formatSize = FileUtils.formatPathSize(bean.path) ?: ""
                    // The APK version fills the first slot of apk_version_size, ahead of the size.
                    val version = (bean as ApkFile).version
                    containerView.findViewById<TextView>(id.descTv).text =
                        AppContext.getFormattedString(R.string.apk_version_size, version, formatSize)
                }

                else -> {}
            }
        } else if (bean is LocalFile) {
            // LocalFile rows use the same fileType codes but take their values from LocalFile
            // accessors: lastModified for the date, getTag for the artist and getSummary for the
            // version.
            when (bean.fileType) {
                // image
                0 -> {
                    val path = bean.filePath
                    ImageLoaderHolder
                        .getInstance()
                        .loadUrlWithFallback(
                            containerView.findViewById<AppCompatImageView>(id.iconIv), path,
                            AppContext.getDrawable(R.mipmap.ic_default_image)
                        )
                    val formatSize = FileUtils.formatPathSize(path) ?: ""
                    val date =
                        DateFormatter.format2(bean.lastModified, "yyyy.MM.dd", Locale.ENGLISH) ?: ""
                    containerView.findViewById<TextView>(id.descTv).text =
                        AppContext.getFormattedString(R.string.media_duration_size, date, formatSize)
                }

                // video
                1 -> {
                    // Video rows here show the modified date instead of a duration, because no
                    // duration is read for a LocalFile.
                    val path = (bean as LocalFile).getPath()
                    ImageLoaderHolder
                        .getInstance()
                        .loadUrlWithFallback(
                            containerView.findViewById<AppCompatImageView>(id.iconIv), path,
                            AppContext.getDrawable(R.mipmap.ic_default_video)
                        )
                    val formatSize = FileUtils.formatPathSize(path) ?: ""
                    val date =
                        DateFormatter.format2(bean.lastModified, "yyyy.MM.dd", Locale.ENGLISH) ?: ""
                    containerView.findViewById<TextView>(id.descTv).text = AppContext.getFormattedString(
                        R.string.media_duration_size,
                        date,
                        formatSize
                    )
                }

                // audio
                2 -> {
                    // Audio LocalFiles always get the fixed audio icon, and no cover is read for
                    // them.
                    ImageLoaderHolder.getInstance()
                        .loadResource(containerView.findViewById<AppCompatImageView>(id.iconIv), R.mipmap.ic_audio)
                    val path = (bean as LocalFile).getPath()
                    val formatSize = FileUtils.formatPathSize(path) ?: ""
                    val artist = bean.getTag() ?: ""
                    containerView.findViewById<TextView>(id.descTv).text =
                        AppContext.getFormattedString(R.string.media_duration_size, artist, formatSize)
                }

                // apk
                3 -> {
                    val bitmap = Logger2.readApkIcon(
                        containerView.findViewById<AppCompatImageView>(id.iconIv).context,
                        (bean as LocalFile).getPath()
                    )
                    if (bitmap != null) ImageLoaderHolder.getInstance()
                        .loadBitmap(containerView.findViewById<AppCompatImageView>(id.iconIv), bitmap)
                    else {
                        ImageLoaderHolder.getInstance()
                            .loadResource(containerView.findViewById<AppCompatImageView>(id.iconIv), R.mipmap.ic_default_app)
                    }
                    val formatSize = FileUtils.formatPathSize((bean as LocalFile).getPath()) ?: ""
                    val version = (bean as LocalFile).getSummary()
                    containerView.findViewById<TextView>(id.descTv).text =
                        AppContext.getFormattedString(R.string.apk_version_size, version, formatSize)
                }

                else -> {
                    // ic_other is set first as the default. A later matching check replaces it,
                    // and when nothing matches it stays.
                    ImageLoaderHolder.getInstance()
                        .loadResource(containerView.findViewById<AppCompatImageView>(id.iconIv), R.mipmap.ic_other)
                    // When present, the getExtra bytes decide the icon through FileTypeChecker, in
                    // the order word, ppt, excel, pdf, txt. The first match wins.
                    val bytes = (bean as LocalFile).getExtra()
                    // without extra data the icon is picked by file suffix
                    if (bytes.isNullOrEmpty()) {
                        // Suffix checks run in the order word, ppt, excel, txt, then a
                        // case-sensitive .pdf ending. For example, "notes.docx" fails "doc" but
                        // matches "docx" and gets the words icon. "REPORT.PDF" matches none of
                        // them and keeps ic_other.
                        if (bean.filePath.isWord()) {
                            ImageLoaderHolder.getInstance()
                                .loadResource(containerView.findViewById<AppCompatImageView>(id.iconIv), R.mipmap.ic_file_words)
                        } else if (bean.filePath.isPpt()) {
                            ImageLoaderHolder.getInstance()
                                .loadResource(containerView.findViewById<AppCompatImageView>(id.iconIv), R.mipmap.ic_file_ppt)
                        } else if (bean.filePath.isExcel()) {
                            ImageLoaderHolder.getInstance()
                                .loadResource(containerView.findViewById<AppCompatImageView>(id.iconIv), R.mipmap.ic_file_excel)
                        } else if (bean.filePath.isTxt()) {
                            ImageLoaderHolder.getInstance()
                                .loadResource(containerView.findViewById<AppCompatImageView>(id.iconIv), R.mipmap.ic_file_txt)
                        } else if (bean.filePath.endsWith(".pdf")) {
                            ImageLoaderHolder.getInstance()
                                .loadResource(containerView.findViewById<AppCompatImageView>(id.iconIv), R.mipmap.ic_file_pdf)
                        }
                    } else {
                        if (FileTypeChecker.checker.isWordFile(bytes)) {
                            ImageLoaderHolder.getInstance()
                                .loadResource(containerView.findViewById<AppCompatImageView>(id.iconIv), R.mipmap.ic_file_words)
                        } else if (FileTypeChecker.checker.isPptFile(bytes)) {
                            ImageLoaderHolder.getInstance()
                                .loadResource(containerView.findViewById<AppCompatImageView>(id.iconIv), R.mipmap.ic_file_ppt)
                        } else if (FileTypeChecker.checker.isExcelFile(bytes)) {
                            ImageLoaderHolder.getInstance()
                                .loadResource(containerView.findViewById<AppCompatImageView>(id.iconIv), R.mipmap.ic_file_excel)
                        } else if (FileTypeChecker.checker.isPdfFile(bytes)) {
                            ImageLoaderHolder.getInstance()
                                .loadResource(containerView.findViewById<AppCompatImageView>(id.iconIv), R.mipmap.ic_file_pdf)
                        } else if (FileTypeChecker.checker.isTxtFile(bytes)) {
                            ImageLoaderHolder.getInstance()
                                .loadResource(containerView.findViewById<AppCompatImageView>(id.iconIv), R.mipmap.ic_file_txt)
                        }
                    }

                    // The size is computed before the lookup but is used only when a folder entry
                    // is found.
                    val formatSize = FileUtils.formatPathSize(bean.filePath) ?: ""
                    // Only files found in the expanded folder map get a description. Otherwise
                    // descTv is cleared.
                    containerView.findViewById<TextView>(id.descTv).text = ""
                    // The map is keyed by the bean itself, so the lookup relies on BaseFile equals
                    // and hashCode. The entry found supplies folderName for the first slot.
                    val map =
                        viewModel.expandedMediaFileToMediaFolderMap.value?.get(bean)
                    map?.let {
                        containerView.findViewById<TextView>(id.descTv).text = AppContext.getFormattedString(
                            R.string.media_duration_size,
                            it.folderName,
                            formatSize
                        )
                    }
                }

            }

        }


        // The box image follows the current selection on every bind.
        if (senderFileSelectedViewModel.isSelect(bean)) {
            containerView.findViewById<AppCompatImageView>(id.selectIv).setImageResource(R.mipmap.ic_box_selected)
        } else {
            containerView.findViewById<AppCompatImageView>(id.selectIv).setImageResource(R.mipmap.ic_box_select)
        }
        // Visibility follows edit mode. A null isEditable counts as off, which hides the box.
        if (viewModel.isEditable.value == true) {
            containerView.findViewById<AppCompatImageView>(id.selectIv).visibility = View.VISIBLE
        } else {
            containerView.findViewById<AppCompatImageView>(id.selectIv).visibility = View.GONE
        }
        // New listeners are set on each bind, so every one captures the current bean instead of
        // one from a previous use of this holder.
        containerView.setOnLongClickListener(LongClickListener(senderFileSelectedViewModel, bean, fragment))
        containerView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // In edit mode a click toggles selection and tags new picks with
                // "receive_record_source". refresh then redraws the list so the box image changes.
                if (viewModel.isEditable.value == true) {
                    if (senderFileSelectedViewModel.isSelect(bean)) {
                        senderFileSelectedViewModel.unSelectFile(bean)
                    } else {
                        senderFileSelectedViewModel.selectFile(
                            bean, "receive_record_source"
                        )
                    }
                    fragment.refresh()

                } else {
                    // Outside edit mode the file is opened only if it still exists on disk, and
                    // the open is tracked first. A missing file shows the deleted-file toast
                    // instead.
                    val file = File(bean.filePath)
                    if (file.exists()) {
                        ClickTracker.trackFileRecordOpen(bean, "receive_record")
                        FileOpener.openFile(itemView.context, file)
                    } else {
                        Toast.makeText(AppContext.getContext(), R.string.toast_file_deleted, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        })
    }

    /**
     * A long click always selects its file, even outside edit mode. It asks the parent to enter
     * edit mode when that parent is a ReceiveRecordFragment, then refreshes the list.
     */
    class LongClickListener(
        private val senderFileSelectedViewModel: SenderFileSelectedViewModel,
        private val file: BaseFile,
        private val fragment: ReceiveRecordAllFragment
    ) : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            ReceiveRecordTracker.trackReceiveRecordLongClick()
            senderFileSelectedViewModel.selectFile(file, "receive_record_source")
            (fragment.parentFragment as? ReceiveRecordFragment)?.enterEdit()
            fragment.refresh()
            // Returning true consumes the long press, so Android does not also deliver a normal
            // click for it.
            return true
        }

    }

    /**
     * Returns true at the first SUFFIX_DOC entry the string ends with. The entries carry no
     * leading dot, so only the raw ending is compared.
     */
    private fun String.isWord(): Boolean {
        for (word in SUFFIX_DOC) {
            if (endsWith(word)) {
                return true
            }
        }
        return false
    }

    /**
     * Same ending test over SUFFIX_PPT. For example, "slides.pptx" fails "ppt" and passes on
     * "pptx".
     */
    private fun String.isPpt(): Boolean {
        for (word in SUFFIX_PPT) {
            if (endsWith(word)) {
                return true
            }
        }
        return false
    }

    /**
     * Same ending test over SUFFIX_EXCEL. For example, "data.xls" passes on the first entry,
     * "xls".
     */
    private fun String.isExcel(): Boolean {
        for (word in SUFFIX_EXCEL) {
            if (endsWith(word)) {
                return true
            }
        }
        return false
    }

    /**
     * Same ending test over SUFFIX_TXT. For example, "app.log" passes on "log", the second entry.
     */
    private fun String.isTxt(): Boolean {
        for (word in SUFFIX_TXT) {
            if (endsWith(word)) {
                return true
            }
        }
        return false
    }

    companion object {
        const val TAG = "ReceiveRecordHolder"

        val CLICK_MARK_OPEN = "open"
        val CLICK_MARK_CHECK = "check"
        /**
         * Suffix lists read by the String helpers above, each checked in array order.
         */
        val SUFFIX_DOC = arrayOf("doc", "docx")
        val SUFFIX_PPT = arrayOf("ppt", "pptx")
        val SUFFIX_EXCEL = arrayOf("xls", "xlsx")
        val SUFFIX_TXT = arrayOf("txt", "log", "ini", "lrc")
    }
}
