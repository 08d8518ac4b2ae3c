/*
 * Binds one search result row, showing a file model's icon, name, description and selection box,
 * and reports taps on the row's parts through an item click listener. `bind` chooses a branch by
 * the model's kind: `MediaFile` by its numeric `fileType`, and `LocalFile` by the extension of its
 * path. Each branch sets the icon through `ImageLoaderHolder` and fills the description with a
 * size plus one other detail (date, duration, artist or version). For a `LocalFile`, the matching
 * media model is looked up in the view model and its details are copied onto the `LocalFile`.
 * Click listeners are attached once in `init` and read `mediaFile` at click time, so `bind` must
 * have run before any tap.
 */
package com.elvino.transfer.search.adapter.holder

import android.graphics.Bitmap
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.activation.state.Logger2
import app.image.ImageLoaderHolder
import lib.app.core.audio.AudioCoverReader
import lib.app.core.audio.BitmapSaveTask
import lib.app.core.audio.ThreadPoolHolder
import app.common.util.DateFormatter
import app.transfer.permission.FileTypeChecker.FileTypes
import app.transfer.permission.ItemClickListener
import app.common.AppContext
import app.common.FileUtils
import app.common.TimeFormatter
import app.transfer.file.LocalFile
import app.transfer.file.TransferFile2
import com.elvino.share.transfer.R
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.search.viewmodel.SearchViewModel
import kotlinx.android.extensions.LayoutContainer
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import com.elvino.transfer.R as TransferR

/**
 * When `onclickListener` is null, `init` attaches no click handlers, and the row ignores taps.
 */
class SearchHolder(itemView: View, onclickListener: ItemClickListener<BaseFile?>?) :
    RecyclerView.ViewHolder(
        itemView
    ), LayoutContainer {
    override val containerView: View
        get() = itemView
    /**
     * Set on every `bind` and read by `ClickListener`; it is `lateinit`, so a tap before the first
     * `bind` throws `UninitializedPropertyAccessException`.
     */
    lateinit var mediaFile: BaseFile
    /**
     * Every branch assigns `fileName`, which is then searched for the keyword so the first match
     * can be coloured; the selection box is set last from the view model.
     */
    fun bind(bean: BaseFile, viewModel: SearchViewModel) {
        mediaFile = bean
        // The keyword is lowercased with the default locale, and the file name is lowercased the
        // same way below, so the match ignores case.
        val keyword = viewModel.currentKeyword.value.toString().lowercase(Locale.getDefault())
        val fileName: String?
        var start: Int
        val end: Int
        if (bean is MediaFile) {
            // Codes 0 to 3 select photo, video, audio and APK handling. Any other code only blanks
            // the name and leaves the icon and description unchanged.
            when (bean.fileType) {
                0 -> {
                    // The cast throws `ClassCastException` if a model carries code 0 but is not a
                    // `PhotoFile`; the other codes cast the same way.
                    val photoFile = bean as PhotoFile
                    fileName = photoFile.name.toString()
                    // The path is loaded as the image itself, with the default image drawable
                    // passed as the fallback.
                    ImageLoaderHolder.getInstance().loadUrlWithFallback(
                        containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv),
                        bean.getFilePath(),
                        AppContext.getDrawable(R.mipmap.ic_default_image)
                    )

                    //size
                    var size = FileUtils.formatPathSize(bean.getFilePath())
                    // An empty string stands in for a null size so the formatted text never shows
                    // "null"; the same pattern follows every formatter call below.
                    if (size == null) size = ""

                    //time
                    var time = DateFormatter.format2(
                        photoFile.modifyDate, "yyyy.MM.dd",
                        Locale.ENGLISH
                    )
                    if (time == null) time = ""
                    // `media_duration_size` takes two arguments: first a date, duration or artist,
                    // then the size.
                    containerView.findViewById<TextView>(TransferR.id.descTv).text =
                        AppContext.getFormattedString(R.string.media_duration_size, time, size)
                }
                1 -> {
                    val videoFile = bean as VideoFile
                    fileName = videoFile.name.toString()
                    ImageLoaderHolder.getInstance().loadUrlWithFallback(
                        containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv),
                        bean.getFilePath(),
                        AppContext.getDrawable(R.mipmap.ic_default_video)
                    )

                    //size
                    var size = FileUtils.formatPathSize(bean.getFilePath())
                    if (size == null) size = ""

                    //time
                    var time = TimeFormatter.formatDuration(
                        videoFile.duration,
                        TimeUnit.MILLISECONDS
                    )
                    if (time == null) time = ""
                    containerView.findViewById<TextView>(TransferR.id.descTv).text =
                        AppContext.getFormattedString(R.string.media_duration_size, time, size)
                }
                2 -> {
                    val audioFile = bean as AudioFile
                    val name = audioFile.name.toString()
                    if (bean is AudioFile) {
                        val thumbnail = audioFile.thumbnail
                        // A thumbnail stored as a `String` is loaded directly as a path. Otherwise
                        // the cover embedded in the audio file is read on this thread.
                        if (thumbnail is String) {
                            ImageLoaderHolder.getInstance().loadUrlWithPlaceholder(
                                containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv),
                                thumbnail,
                                AppContext.getDrawable(R.mipmap.ic_audio))
                        } else {
                            val bitmap: Bitmap? = AudioCoverReader.readCover(audioFile)
                            if (Logger2.isValid(bitmap)) {
                                // The shared pool in `ThreadPoolHolder` is replaced with a
                                // three-thread pool whenever `Logger2.needsPool` reports it is
                                // needed, so every holder uses the same executor.
                                if (Logger2.needsPool(ThreadPoolHolder.executor)) {
                                    ThreadPoolHolder.executor = Executors.newFixedThreadPool(
                                        3
                                    )
                                }
                                // The cover is handed to a `BitmapSaveTask` on the pool, while the
                                // same in-memory bitmap is shown at once below without waiting for
                                // that task.
                                ThreadPoolHolder.executor?.execute(
                                    BitmapSaveTask(
                                        audioFile,
                                        bitmap!!
                                    )
                                )
                                ImageLoaderHolder.getInstance().loadBitmapWithPlaceholder(
                                    containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv),
                                    bitmap!!,
                                    AppContext.getDrawable(R.mipmap.ic_audio))
                            } else {
                                // No usable cover was found, so the generic audio icon is shown.
                                ImageLoaderHolder.getInstance()
                                    .loadResource(
                                        containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv),
                                        R.mipmap.ic_audio
                                    )
                            }
                        }
                    } else {
                        ImageLoaderHolder.getInstance().loadResource(
                            containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv),
                            R.mipmap.ic_audio
                        )
                    }

                    //size
                    var size = FileUtils.formatPathSize(bean.getFilePath())
                    if (size == null) size = ""

                    //artist
                    var artist = audioFile.artist
                    // For audio, the artist takes the place of the date or duration in the same
                    // description format.
                    if (artist == null) artist = ""
                    containerView.findViewById<TextView>(TransferR.id.descTv).text =
                        AppContext.getFormattedString(R.string.media_duration_size, artist, size)
                    fileName = name
                }
                3 -> {
                    val apkFile = bean as ApkFile
                    fileName = apkFile.name.toString()
                    // `loadApkIcon` yields a bitmap or null. When it is null, the default app icon
                    // is shown instead.
                    val bitmap = Logger2.loadApkIcon(
                        containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv).context,
                        bean.getFilePath()
                    )
                    if (bitmap != null) {
                        ImageLoaderHolder.getInstance().loadBitmap(
                            containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv),
                            bitmap)
                    } else {
                        ImageLoaderHolder.getInstance().loadResource(
                            containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv),
                            R.mipmap.ic_default_app)
                    }
                    var size = FileUtils.formatPathSize(bean.getFilePath())
                    if (size == null) size = ""
                    // `apk_version_size` takes the version string, then the size.
                    containerView.findViewById<TextView>(TransferR.id.descTv).text =
                        AppContext.getFormattedString(R.string.apk_version_size,
                            apkFile.version,
                            size)
                }
                else -> {
                    fileName = ""
                }
            }
        } else if (bean is LocalFile) {
            // The extension decides the branch, checked in this order: image, video, audio, APK,
            // then anything else.
            val fileType = FileTypes.getExtension(bean.getFilePath())
            if (FileTypes.isImage(fileType)) {
                fileName = bean.getName()
                ImageLoaderHolder.getInstance().loadUrlWithFallback(
                    containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv),
                    bean.getFilePath(),
                    AppContext.getDrawable(R.mipmap.ic_default_image)
                )

                //size
                var size = FileUtils.formatPathSize(bean.getFilePath())
                if (size == null) size = ""

                //time
                var time: String? =
                    DateFormatter.format2(bean.lastModified, "yyyy.MM.dd", Locale.ENGLISH)
                if (time == null) time = ""
                containerView.findViewById<TextView>(TransferR.id.descTv).text =
                    AppContext.getFormattedString(R.string.media_duration_size, time, size)
            } else if (FileTypes.isVideo(fileType)) {
                fileName = bean.getName()
                ImageLoaderHolder.getInstance().loadUrlWithFallback(
                    containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv),
                    bean.getFilePath(),
                    AppContext.getDrawable(R.mipmap.ic_default_video)
                )

                //size
                var size = FileUtils.formatPathSize(bean.getFilePath())
                if (size == null) size = ""

                //time
                val videoFile = viewModel.getBaseFileByPath(bean.getPath())
                var duration: String? = null
                if (videoFile != null && videoFile is VideoFile) {
                    (bean as LocalFile).lastModified =
                        (videoFile as VideoFile).duration
                    duration = TimeFormatter.formatDuration(
                        (videoFile as VideoFile).duration,
                        TimeUnit.MILLISECONDS
                    )
                }
                if (duration == null) duration = ""
                containerView.findViewById<TextView>(TransferR.id.descTv).text =
                    AppContext.getFormattedString(R.string.media_duration_size, duration, size)
            } else if (FileTypes.isAudio(fileType)) {
                fileName = bean.getName()
                // Local audio files never have their cover read; they always show the static audio
                // icon.
                ImageLoaderHolder.getInstance().loadResourceWithPlaceholder(
                    containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv),
                    R.mipmap.ic_audio,
                    AppContext.getDrawable(R.mipmap.ic_default_music))

                //size
                var size = FileUtils.formatPathSize(bean.getFilePath())
                if (size == null) size = ""

                //artist
                val filePath = bean.getPath()
                val musicFile = viewModel.getBaseFileByPath(filePath)
                if (musicFile != null && musicFile is AudioFile) {
                    // The artist is kept in the file's tag, so a later bind still shows it even if
                    // this lookup finds nothing.
                    bean.setTag((musicFile as AudioFile).artist)
                }
                // The tag may hold a value stored by an earlier bind, or null, which becomes an
                // empty string.
                var artist = bean.getTag()
                if (artist == null) artist = ""
                containerView.findViewById<TextView>(TransferR.id.descTv).text =
                    AppContext.getFormattedString(R.string.media_duration_size, artist, size)
            } else if (FileTypes.isApk(fileType)) {
                fileName = bean.getName()
                val bitmap = Logger2.loadApkIcon(
                    containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv).context,
                    bean.getFilePath()
                )
                if (bitmap != null) {
                    ImageLoaderHolder.getInstance().loadBitmap(
                        containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv),
                        bitmap)
                } else {
                    ImageLoaderHolder.getInstance().loadResource(
                        containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv),
                        R.mipmap.ic_default_app)
                }
                var size = FileUtils.formatPathSize(bean.getFilePath())
                if (size == null) size = ""
                val filePath = bean.getPath()
                val apkFile = viewModel.getBaseFileByPath(filePath)
                if (apkFile != null && apkFile is ApkFile) {
                    // The version is stored in the summary. If no `ApkFile` is found, the summary
                    // keeps whatever it held before and may be null.
                    bean.setSummary((apkFile as ApkFile).version)
                }
                containerView.findViewById<TextView>(TransferR.id.descTv).text =
                    AppContext.getFormattedString(R.string.apk_version_size,
                        bean.getSummary(),
                        size)
            } else {
                fileName = bean.getName()
                // Files of other types get their thumbnail from `FileUtils.loadThumbnail`. The
                // cast throws if this `LocalFile` is not a `TransferFile2`.
                FileUtils.loadThumbnail(
                    bean as TransferFile2,
                    containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv)
                )

                //size
                var size = FileUtils.formatPathSize(bean.getFilePath())
                if (size == null) size = ""

                //time
                var time: String? =
                    DateFormatter.format2(bean.lastModified, "yyyy.MM.dd", Locale.ENGLISH)
                if (time == null) time = ""
                containerView.findViewById<TextView>(TransferR.id.descTv).text =
                    AppContext.getFormattedString(R.string.media_duration_size, time, size)
            }
        } else {
            fileName = ""
        }
        // For example, a name of "Holiday.JPG" and a keyword of "day" give the lowercased
        // "holiday.jpg", so `start` is 4 and `end` is 7, and "day" is coloured. An empty keyword
        // gives 0 and 0, a zero-length span.
        start = fileName!!.lowercase(Locale.getDefault()).indexOf(keyword, 0)
        end = start + keyword.length
        val spannableString = SpannableString(fileName)
        val colorSpan =
            ForegroundColorSpan(AppContext.getColor(R.color.color_light_green))
        // `indexOf` returns -1 when the keyword is absent; the name is then shown with no colour.
        if (start > -1) {
            spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        containerView.findViewById<TextView>(TransferR.id.nameTv).text = spannableString
        // `isSelect` is compared with `true`, so a null result shows the unselected box.
        if (viewModel.isSelect(bean) == true) {
            containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv)
                .setImageResource(R.mipmap.ic_box_selected)
        } else {
            containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv)
                .setImageResource(R.mipmap.ic_box_select)
        }
    }

    /**
     * Holds a fixed action code and reads the holder's current position and model only when
     * clicked, so a single instance stays valid across rebinds.
     */
    class ClickListener(
        val action: Int,
        val holder: SearchHolder,
        val onclickListener: ItemClickListener<BaseFile?>
    ) :
        View.OnClickListener {
        /**
         * Every action except `ICON_ACTION` tags the view "check", and `ICON_ACTION` tags it
         * "open". The receiver can read `view.tag` to tell selecting from opening.
         * `adapterPosition` is `RecyclerView.NO_POSITION` (-1) if the holder is no longer bound to
         * an item.
         */
        override fun onClick(view: View) {
            when (action) {
                // `SELECT_ACTION`, `CONTAINER_ACTION`, `TITLE_ACTION` and `DESC_ACTION` all lead
                // to the same "check" path, so tapping the box, row, name or description behaves
                // alike.
                Action.SELECT_ACTION, Action.CONTAINER_ACTION, Action.TITLE_ACTION, Action.DESC_ACTION -> {
                    view.tag = CLICK_MARK_CHECK
                    onclickListener.onItemClick(
                        view,
                        holder.adapterPosition,
                        holder.mediaFile
                    )
                }
                Action.ICON_ACTION -> {
                    view.tag = CLICK_MARK_OPEN
                    onclickListener.onItemClick(
                        view,
                        holder.adapterPosition,
                        holder.mediaFile
                    )
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Codes passed to `ClickListener` to say which part of the row was tapped; they only have to
     * be distinct and match the `when` branches.
     */
    object Action {
        const val SELECT_ACTION = 0
        const val CONTAINER_ACTION = 1
        const val TITLE_ACTION = 2
        const val DESC_ACTION = 3
        const val ICON_ACTION = 4
    }

    /**
     * Runs once per holder, and five listeners share the same `onclickListener`. The row's own
     * listener sits on `itemView`, while the child views get their own so a tap on them is
     * reported with its own action.
     */
    init {
        if (onclickListener != null) {
            containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv).setOnClickListener(
                ClickListener(Action.SELECT_ACTION, this, onclickListener)
            )
            itemView.setOnClickListener(
                ClickListener(Action.CONTAINER_ACTION, this, onclickListener)
            )
            containerView.findViewById<TextView>(TransferR.id.nameTv)
                .setOnClickListener(ClickListener(Action.TITLE_ACTION, this, onclickListener))
            containerView.findViewById<TextView>(TransferR.id.descTv)
                .setOnClickListener(ClickListener(Action.DESC_ACTION, this, onclickListener))
            containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv)
                .setOnClickListener(ClickListener(Action.ICON_ACTION, this, onclickListener))
        }
    }

    /**
     * Tags written to the clicked view before `onItemClick` is called, marking the tap as a check
     * or an open.
     */
    companion object {
        const val CLICK_MARK_CHECK = "check"
        const val CLICK_MARK_OPEN = "open"
    }
}
