/*
 * Shows a non-cancelable progress dialog while Mp3ConvertOperator converts the video at videoPath,
 * with the dialog itself acting as the operator's ProgressListener. Callers use show(callback),
 * which starts the operator with this dialog as listener and displays the dialog only if that
 * start succeeds. Progress and result callbacks are posted to the main handler, so view updates
 * and dismissal run on the main thread. A result closes the dialog, which also stops the operator,
 * and then passes the success flag and path to the stored callback. analyticsFrom decides which
 * analytics events are sent and whether the converted file is opened.
 */
package com.elvino.transfer.feature.player.ui.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.stats.event.EventBuilder
import app.media.player.apollo.DrawableFactory
import app.media.player.apollo.ToastUtils.showToast
import app.common.FileOpener
import java.io.File
import app.player.callback.ProgressListener
import app.audio.mp3convert.Mp3ConvertOperator
import app.player.config.marker.listeners.OptionalAction
import app.player.model.ActionGate
import app.player.model.PlaybackCallback
import app.activation.state.Logger2
import app.common.util.createDefaultScope
import app.common.util.ThreadUtils
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialog
import com.elvino.transfer.feature.player.ui.VideoPlayerApplication
import kotlinx.coroutines.launch
import app.service.ServiceLocator

class Mp3ConvertDialog(
        context: Context,
        private val videoPath: String,
        private val analyticsFrom: String
) : BaseDialog(context), ProgressListener {

    companion object {

        /**
         * Values for analyticsFrom; only FROM_PLAYING is compared in this class, where it switches
         * to play_action events and suppresses opening the converted file.
         */
        const val FROM_MORE = "video_list"
        const val FROM_SELECT_VIDEO = "select_video"
        const val FROM_PLAYING = "video_play"

        @JvmStatic
        fun canUseMp3Converter(context: Context, callback: () -> Unit): Boolean {
            // Passes callback to the ActionGate service's tryRunAction and returns that answer;
            // when no ActionGate service is found, the result is true.
            return Logger2.getService(ActionGate::class.java)?.tryRunAction(context,
                    OptionalAction(callback)) ?: true
        }
    }

    /**
     * One operator per dialog, bound to this videoPath; start, stop and the listener callbacks all
     * go through this instance.
     */
    private val mMp3ConOperator = Mp3ConvertOperator(videoPath)
    /**
     * Set by show(callback) and may stay null, in which case a result only shows a toast.
     */
    private var mCallback: ((success: Boolean, convertedPath: String) -> Unit)? = null

    override fun dismiss() {
        super.dismiss()
        // Stopping here means every close path, including the cancel button and onResult, also
        // stops the operator.
        mMp3ConOperator.stop()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_detach_video
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Neither outside touches nor back close the dialog, so it closes only through the cancel
        // button or onResult.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        if (analyticsFrom != FROM_PLAYING) {
            Logger2.analytics<EventBuilder>("mp3_converter").apply {
                param("page", analyticsFrom)
                param("act", "imp")
            }.send()
        } else {
            Logger2.analytics<EventBuilder>("play_action").apply {
                param("type", "video")
                param("act", "video_audio_download")
            }.send()
        }
        findViewById<TextView>(R.id.tvCancle)!!.setOnClickListener {
            // The mp3_converter cancel event is skipped for FROM_PLAYING, but the play_action
            // cancel event below is sent for every source.
            if (analyticsFrom != FROM_PLAYING) {
                Logger2.analytics<EventBuilder>("mp3_converter").apply {
                    param("page", analyticsFrom)
                    param("act", "cancel")
                }.send()
            }
            mMp3ConOperator.stop()
            val baseParams = hashMapOf<String, String>()
            baseParams["type"] = "video"
            baseParams["act"] = "video_audio_dl_cancel"
            Logger2.analytics<EventBuilder>("play_action").apply {
                putAll(baseParams)
            }.send()
            dismiss()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onProgress(progress: Float, duration: Long) {
        ThreadUtils.mainHandler.post {
            Logger2.log("DetachVideoDialog", "progress:$progress duration:$duration")
            // Truncates toward zero, e.g. 42.9 becomes 42, which is used for both the bar value
            // and the percentage text.
            val realProgress = progress.toInt()
            // A positive duration shows a determinate percentage; otherwise the spinner is shown
            // and the text is progress modulo 1000 with an s suffix, e.g. 1234.5 gives 234.5s.
            if (duration > 0L) {
                findViewById<ProgressBar>(R.id.indeterminateProgressBar)!!.visibility = View.INVISIBLE
                findViewById<ProgressBar>(R.id.normalProgressBar)!!.visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.normalProgressBar)!!.progress = realProgress
                findViewById<TextView>(R.id.detachProcessTxt)!!.text = "${realProgress}%"
            } else {
                findViewById<ProgressBar>(R.id.indeterminateProgressBar)!!.visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.normalProgressBar)!!.visibility = View.GONE
                findViewById<TextView>(R.id.detachProcessTxt)!!.text =
                        "${progress % 1000}s"
            }
        }
    }

    override fun onResult(success: Boolean, successFilePath: String) {
        ThreadUtils.mainHandler.post {
            if (success) {
                showToast("${VideoPlayerApplication.app!!.getString(R.string.audio_save_to)}$successFilePath")
                val mediaDiscordInfo = ServiceLocator.get(PlaybackCallback::class.java)
                // Runs in a new default scope, so this work continues after the dismiss below; the
                // file is opened only after fetchSiteInfo returns, and never for FROM_PLAYING.
                createDefaultScope().launch {
                    mediaDiscordInfo?.fetchSiteInfo(videoPath, successFilePath)
                    if (analyticsFrom != FROM_PLAYING) {
                        FileOpener.openFile(context, File(successFilePath))
                    }
                }
            } else {
                showToast(VideoPlayerApplication.app!!.getString(R.string.audio_save_fail), 1)
            }
            // Dismissing also stops the operator; the callback then receives the same success flag
            // and path, on failure as well.
            dismiss()
            this.mCallback?.invoke(success, successFilePath)
        }
    }

    override fun show() {
        val activity = Logger2.findActivity(context)
        // Skips showing when the hosting activity is finishing; if no activity is found, the
        // dialog is still shown.
        if (activity != null && activity.isFinishing) {
            return
        }
        super.show()
        // Replaces the window background with a rounded rectangle built from the base dialog's
        // background color and corner radius.
        window!!.setBackgroundDrawable(DrawableFactory.createRoundRectDrawable(
                getBackgroundColor(),
                getBackgroundRoundRadius()
        ))
    }

    fun show(callback: ((success: Boolean, convertedPath: String) -> Unit)? = null): Boolean {
        this.mCallback = callback
        // If the operator does not report a successful start, no dialog is shown and the caller
        // gets false.
        if (mMp3ConOperator.start(this)) {
            show()
            return true
        }
        return false
    }
}
