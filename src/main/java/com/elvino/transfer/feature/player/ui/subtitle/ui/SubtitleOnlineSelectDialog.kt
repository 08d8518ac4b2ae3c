/*
 * Shows a list of online subtitle entries, lets the user mark one, downloads the marked entry to a
 * free file name and hands that file to a player presenter. Tapping a row toggles the adapter's
 * selected position and recolors the OK button. OK closes this dialog, opens a loading dialog and
 * runs the download in a coroutine, with the disk work on the IO dispatcher. On failure the
 * loading dialog closes and a toast action can bring this dialog back. The presenter is picked
 * lazily from isCastPlay and tag, and an orientation listener resizes the window while the dialog
 * is attached.
 */
package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.content.Context
import android.graphics.Color
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Environment
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppContext
import app.common.util.FileHelper
import app.activation.state.Logger2
import app.player.controller.CastPlayerPresenter
import app.player.controller.VideoPlayerPresenter
import app.player.model.PlaybackCallback
import app.media.player.apollo.ToastUtils
import app.subtitle.download.SubtitleDownloader
import app.subtitle.model.SubtitleEntry
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialog
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SubtitleOnlineSelectDialog(
    context: Context,
    var datas: List<SubtitleEntry>,
    private val isCastPlay: Boolean,
    var tag: String,
) : BaseDialog(context) {
    /**
     * Holds the selection as curSelectPosition, where -1 means no row is chosen; it stays null
     * until initView runs.
     */
    private var adapter: SubtitleAdapter? = null

    override fun getBackgroundColor(): Int = Color.parseColor(if (isCastPlay) "#f8292929" else "#cc292929")

    override fun getHeight(): Int = context.resources.getDimensionPixelOffset(R.dimen.qb_px_320)

    override fun getLayoutId(): Int = R.layout.dialog_subtitle_online_select

    /**
     * The side margin is two qb_px_20 units in portrait and eight in landscape, so with a 1080px
     * screen and a 20px unit, portrait gives 1040 and landscape gives 920.
     */
    override fun getWidth(): Int =
        Logger2.getScreenWidth(context) - if (isPortrait()) context.resources.getDimensionPixelOffset(R.dimen.qb_px_20) * 2 else context.resources.getDimensionPixelOffset(
            R.dimen.qb_px_20) * 8

    override fun initView(savedInstanceState: Bundle?) {
        // Outside touches do not close the dialog, so it closes only through Cancel, OK or a
        // dismiss call.
        setCanceledOnTouchOutside(false)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        Logger2.log("online_subtitle", "SubtitleOnlineSelectDialog show")
        // The adapter gets a mutable copy of datas and starts with no selection.
        adapter = SubtitleAdapter(-1, datas.toMutableList())
        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // Tapping the chosen row again clears the choice and dims OK, while tapping any
                // other row moves the choice there and gives OK the primary color.
                if (this@SubtitleOnlineSelectDialog.adapter?.curSelectPosition == position) {
                    this@SubtitleOnlineSelectDialog.adapter?.curSelectPosition = -1
                    findViewById<TextView>(R.id.tvOK)!!.setTextColor(Color.parseColor("#66ffffff"))
                } else {
                    Logger2.newEvent("subtitle_action").also {
                        it.put("act", "select")
                        it.send()
                    }
                    this@SubtitleOnlineSelectDialog.adapter?.curSelectPosition = position
                    findViewById<TextView>(R.id.tvOK)!!.setTextColor(ContextCompat.getColor(context, R.color.player_ui_colorPrimary))
                }
                // A full refresh redraws both the old and the new selected rows.
                this@SubtitleOnlineSelectDialog.adapter?.notifyDataSetChanged()
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // OK starts dimmed to match the empty selection.
        findViewById<TextView>(R.id.tvOK)!!.setTextColor(Color.parseColor("#66ffffff"))
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener {
            // A presenter that is not ready yet is released on cancel, and a ready one is left
            // running.
            if (!mPresenter.isReady()) {
                mPresenter.release()
            }
            dismiss()
        }
        findViewById<TextView>(R.id.tvOK)!!.setOnClickListener(ConfirmClickListener())

        // Any earlier listener is disabled before it is replaced, so only one listener stays
        // enabled.
        eventListener?.disable()
        eventListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                // The width is computed again on each sensor callback, because getWidth reads the
                // current display rotation.
                window?.setLayout(getWidth(), getHeight())
            }
        }
        eventListener?.enable()
    }

    /**
     * This is resolved on first use. Local playback uses the presenter keyed by tag, and cast
     * playback uses the shared cast instance.
     */
    private val mPresenter: VideoPlayerPresenter by lazy {
        when {
            !isCastPlay -> VideoPlayerPresenter.getOrCreate(tag)
            else -> CastPlayerPresenter.getInstance()
        }
    }

    private fun isOnSdCard(file: File): Boolean {
        // This is a plain case-sensitive prefix test against the external storage root path.
        return file.path.startsWith(Environment.getExternalStorageDirectory().path, false)
    }

    inner class ConfirmClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // With nothing selected, or no adapter, a toast is shown and the dialog stays open.
            if ((adapter?.curSelectPosition ?: -1) < 0) {
                ToastUtils.showResToast(R.string.player_ui_please_select_subtitle)
                return
            }
            // This dialog is closed before loading starts, and the failure action can show it
            // again.
            dismiss()
            var job: Job? = null
            // The loading dialog is in state 1 while the download runs and moves to state 2 after
            // it succeeds.
            val dialog = SubtitleLoadingDialog(context).apply { updateState(1) }
            // However the loading dialog is closed, an unready presenter is released and a
            // download that is still running is cancelled.
            dialog.setOnDismissListener {
                if (!mPresenter.isReady()) {
                    mPresenter.release()
                }
                if (job?.isActive == true) {
                    job?.cancel()
                }
            }
            dialog.show()
            // The job is only created when the selected index maps to an entry, so the dismiss
            // listener sees null otherwise.
            adapter?.data?.get(adapter!!.curSelectPosition)?.let { oSubtitle ->
                job = GlobalScope.launch(Dispatchers.Main) {
                    val downloadPath = downloadSubtitlePath(oSubtitle)
                    Logger2.newEvent("subtitle_action").also {
                        it.put("act", "download")
                        it.send()
                    }
                    Logger2.log("online_subtitle", "SubtitleOnlineSelectDialog start download downloadPath = $downloadPath oSubtitle = $oSubtitle")
                    // A null path, which means the presenter had no video info, counts as a failed
                    // download.
                    val result = downloadPath?.let { path ->
                        withContext(Dispatchers.IO) {
                            SubtitleDownloader.download(path, oSubtitle)
                        }
                    } ?: false
                    if (result) {
                        Logger2.log("online_subtitle", "subtitle  download sucessful")
                        Logger2.newEvent("subtitle_action").also {
                            it.put("state", "succ_dl")
                            it.send()
                        }
                        dialog.updateState(2)
                        // The downloaded file is applied with a start offset of zero.
                        mPresenter.setSubtitle(downloadPath, 0L)
                    } else {
                        Logger2.log("online_subtitle", "subtitle  download fail")
                        Logger2.newEvent("subtitle_action").also {
                            it.put("state", "fail_dl")
                            it.send()
                        }
                        dialog.dismiss()

                        // The toast action reopens the selection list and resumes playback if the
                        // presenter is ready.
                        ToastUtils.showWithAction(context, R.string.player_ui_network_error) {
                            this@SubtitleOnlineSelectDialog.show()
                            if (mPresenter.isReady()) {
                                mPresenter.play()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when the presenter has no video info. Otherwise it returns a path that does not
     * exist yet, named after the media's display name plus the subtitle suffix.
     */
    private fun downloadSubtitlePath(subtitle: SubtitleEntry): String? {
        mPresenter.videoInfo?.let {
            val srcName = FileHelper.getDisplayName(it.audioPath)
            // The suffix is the entry's format, else the lowercased text after the last dot in the
            // URL's file name, so "a/B.SRT" gives ".srt" (a download link's ".gz" names no format).
            val subtitleSuffix = (subtitle.extension ?: File(subtitle.url).name.let { name ->
                val dotIndex = name.lastIndexOf(".")
                // A URL name with no dot gives an empty suffix.
                if (dotIndex < 0) null else name.substring(dotIndex + 1, name.length).lowercase(Locale.getDefault())
            })?.let { ".$it" } ?: ""
            // For audio, the subtitle is saved in the configured folder or beside the audio file.
            // Video subtitles always go to the app's movies folder.
            val subDir = if (mPresenter.videoInfo?.isAudioType() == true) {
                val playbackCallback = Logger2.getService(PlaybackCallback::class.java)

                // A non-empty folder is used as the audio subtitle directory and is created
                // if it is missing. Otherwise the audio file's own folder is used.
                val audioDir = if (playbackCallback.getAudioSubtitleFolder().isNullOrEmpty()) {
                    // A missing parent gives an empty string, which fails the external storage
                    // check below and so falls back to the movies folder.
                    File(it.audioPath).parent ?: ""
                } else {
                    playbackCallback.getAudioSubtitleFolder()!!.also { path ->
                        File(path).apply {
                            if (!exists()) {
                                mkdirs()
                            }
                        }
                    }
                }
                // Fall back to the app's movie folder when the directory is not on external storage
                if (isOnSdCard(File(audioDir))) {
                    audioDir
                } else {
                    context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.absolutePath ?: ""
                }
            } else {
                context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.absolutePath ?: ""
            }

            var index = 0
            var subPath: String? = null
            val dir = File(subDir)
            // The directory is created up front so the downloader can write into it.
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // 检查是否存在同名
            while (subPath == null || File(subPath).exists()) {
                subPath = if (index == 0) {
                    "$subDir${File.separator}$srcName$subtitleSuffix"
                } else {
                    "$subDir${File.separator}$srcName($index)$subtitleSuffix"
                }
                index++
            }
            return subPath
        }
        return null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The listener is stopped when the dialog leaves the window, so it no longer resizes a
        // detached window.
        eventListener?.disable()
    }

    private var eventListener: OrientationEventListener? = null

    fun isPortrait(): Boolean {
        // Rotation is measured from the display's natural orientation, and 0 or 180 degrees is
        // treated as portrait.
        val rotation = (AppContext.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180
    }
}
