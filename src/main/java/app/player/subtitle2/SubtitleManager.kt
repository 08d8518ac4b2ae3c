/*
 * Keeps one shared SubtitleView for the player and drives it through the playback lifecycle.
 * showSubtitle builds the view for a loaded subtitle, enables every track, records each language
 * in enabledLanguages, then applies text style and time offset. onSeek rebuilds the tracks from
 * parentSource using that map, pause halts pending work, and release drops the view. Style values
 * come either from global preferences or from the tag presenter's PlayerVideoInfo.
 * findSubtitleFile locates a subtitle file beside the media, and showSubtitleText writes cue text
 * straight into a layout when the video has a valid track id.
 */
package app.player.subtitle2

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.activation.state.Logger2
import app.subtitle.SubtitleTrack
import app.common.util.FileHelper
import app.common.util.getIntPref
import app.common.util.prefs
import app.player.config.PlayerVideoInfo
import app.player.service.PlayerFunctionService
import app.player.controller.VideoPlayerPresenter
import app.player.subtitle.SubtitleConstants
import com.player.ui.R
import com.elvino.transfer.feature.player.ui.model.SubtitleCustomization
import util.text.StringFormatter
import java.io.File
import player.core.subtitle.Subtitle
import player.core.subtitle.SubtitleCue
import player.core.subtitle.SubtitleEntity

object SubtitleManager {
    /**
     * Fallback text size used when neither preferences nor the video info supply one; in
     * showSubtitleText it is also the starting size before scaling.
     */
    const val DEFAULT_TEXT_SIZE = 20
    /**
     * The single view shared by every tag: showSubtitle for any tag replaces it, and while it is
     * null pause, onSeek and applyCustomization do nothing.
     */
    var controller: SubtitleView? = null

    fun showSubtitle(
        tag: String,
        subs: Subtitle?,
        context: Context,
        parentSource: SubtitlePlaybackSource,
        subtitleLayout: LinearLayout
    ) {
        // Fetched first because the style and offset steps below read this presenter's videoInfo.
        val presenter = VideoPlayerPresenter.getOrCreate(tag)
        // The old view is released and its language map cleared before replacement, so no stale
        // language choices carry over.
        if (controller != null) {
            controller!!.release()
            controller!!.enabledLanguages.clear()
        }
        controller = SubtitleView(context, parentSource, subtitleLayout)
        controller!!.release()
        if (subs != null) {
            // subs must be a SubtitleEntity, or this cast throws ClassCastException; with null
            // subs, trackSet keeps the new view's initial value.
            controller!!.trackSet = subs as SubtitleEntity
        }

        if ((null != controller!!.trackSet) && (null != controller!!.trackSet!!.tracks)) {
            // Every track starts enabled and its language is recorded as true; onSeek later reads
            // this map to restore each track's enabled flag.
            val trackIt: Iterator<*> = controller!!.trackSet!!.tracks!!.iterator()
            while (trackIt.hasNext()) {
                val track = trackIt.next() as SubtitleTrack
                track.enabled = true
                controller!!.enabledLanguages[track.language] = true
            }
            // Tracks are shown and resumed only while the view reports playback state; otherwise
            // they are only prepared.
            if (controller!!.isInPlaybackState) {
                controller!!.showTracks()
                controller!!.resume()
            }
        }

        var isEnableAllCustom = true
        val key = "key_is_subtitle_customization_all"
        if (!TextUtils.isEmpty(key)) {
            // The global switch defaults to true both when the key is absent and when prefs is
            // null, so stored preferences win unless the switch is turned off.
            isEnableAllCustom = prefs?.getBoolean(key, true) ?: true
        }
        if (isEnableAllCustom) {
            val textSize = getIntPref("key_subtitle_text_size", DEFAULT_TEXT_SIZE)
            val textColor = getIntPref("key_subtitle_text_color", Color.WHITE)
            val customization = SubtitleCustomization(textSize, textColor)
            controller!!.setCustomization(customization)
        } else {
            val videoInfo: PlayerVideoInfo = presenter.videoInfo
            val customization = SubtitleCustomization(DEFAULT_TEXT_SIZE, Color.WHITE)
            val textSize = videoInfo.subtitleTextSize
            if (textSize != 0) {
                customization.textSize = textSize
            }
            val color = videoInfo.subtitleColor
            if (color != 0) {
                customization.color = color
            }
            controller!!.setCustomization(customization)
        }
        // The offset is applied after the style, whichever branch chose the style.
        val videoInfo = presenter.videoInfo
        if (videoInfo != null) {
            controller!!.setTimeOffset(videoInfo.subtitleOffset)
        }
    }

    /**
     * Cancels pending messages and sets state 1 on every entry of threadsByLang; unlike release it
     * keeps the view and enabledLanguages, so the language choices survive.
     */
    fun pause() {
        val subtitleView = controller
        if (subtitleView != null) {
            subtitleView.cancelPendingMessages()
            if (!subtitleView.threadsByLang.isNullOrEmpty()) {
                for (lang in subtitleView.threadsByLang.keys) {
                    val track = subtitleView.threadsByLang[lang]
                    if (track != null) {
                        track.state = 1
                    }
                }
            }
        }
    }

    /**
     * True only when extraInfo parses as an Int and is not "-1": "3" gives true, "-1" gives false,
     * and null or "abc" throws inside the try and gives false.
     */
    fun hasTrackId(tag: String): Boolean {
        val player = VideoPlayerPresenter.getOrCreate(tag)
        val videoInfo = player.videoInfo
        return try {
            videoInfo.extraInfo!!.toInt()
            videoInfo.extraInfo != "-1"
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Unlike pause, this clears the language choices and drops the shared view, so the next
     * showSubtitle starts fresh.
     */
    fun release() {
        if (controller != null) {
            controller!!.release()
            controller!!.enabledLanguages.clear()
        }
        controller = null
    }

    /**
     * Re-syncs after a seek by releasing the view, reapplying the presenter's offset (0 when there
     * is no video info) and, while in playback state, reloading tracks from parentSource.getCC().
     */
    fun onSeek(tag: String, currentPosition: Long, totalDuration: Long) {
        val player = VideoPlayerPresenter.getOrCreate(tag)
        var offset = 0L
        if (player.videoInfo != null) {
            offset = player.videoInfo.subtitleOffset
        }
        if (controller != null) {
            controller!!.release()
            controller!!.timeOffset = offset
            if (controller!!.isInPlaybackState) {
                val subs = controller!!.parentSource?.getCC()
                if (subs != null) {
                    controller!!.trackSet = subs as SubtitleEntity
                    if (!subs.tracks.isNullOrEmpty()) {
                        val trackIt: Iterator<*> = subs.tracks.iterator()
                        while (trackIt.hasNext()) {
                            val track = trackIt.next() as SubtitleTrack?
                            if (track != null) {
                                val trackId = track.language
                                // A track keeps its own enabled value unless its language is in
                                // enabledLanguages; recorded languages take the stored flag, so
                                // the map's choices persist across seeks.
                                if (controller!!.enabledLanguages.containsKey(trackId)) {
                                    val enabled =
                                        controller!!.enabledLanguages[trackId]
                                    if (enabled != null) {
                                        track.enabled = enabled
                                    }
                                }
                            }
                        }
                        // Shown only when the reloaded set has at least one track; with none, the
                        // view stays released.
                        controller!!.showTracks()
                        controller!!.resume()
                    }
                }
            }
        }
    }

    /**
     * update subtitle configuration of the current subtitle view
     */
    fun applyCustomization(customization: SubtitleCustomization) {
        // Does nothing when no view exists; the customization is not stored, so the next
        // showSubtitle again takes values from preferences or video info.
        controller?.setCustomization(customization)
    }

    /**
     * Returns the subtitle path for the tag's video, or null. No audioPath gives null; a stored
     * subtitlePath that still exists is returned and a stale one is cleared; tracks already in
     * mediaInfo stop the search; otherwise files beside a base path are probed and a hit is stored
     * in subtitlePath.
     */
    fun findSubtitleFile(tag: String): String? {
        var result: String? = null
        val player = VideoPlayerPresenter.getOrCreate(tag)
        if (player.videoInfo != null) {
            val subtitle = player.videoInfo
            val subs = player.mediaInfo
            if (TextUtils.isEmpty(subtitle.audioPath)) {
                return null
            }

            // Reuse the stored subtitle path while that file still exists
            if (!TextUtils.isEmpty(subtitle.subtitlePath)) {
                if (FileHelper.exists(subtitle.subtitlePath)) {
                    return subtitle.subtitlePath
                }
                // Cleared so a moved or deleted file is not offered again; the search below may
                // store a new path.
                subtitle.subtitlePath = null
            }
            //已经有字幕则不需要去找
            if (subs != null && subs.tracks != null && subs.tracks.isNotEmpty()) {
                return result
            }
            var path: String

            // The base path is the recorded-file directory joined with the file name of audioPath
            // when that directory is set, created if missing; otherwise the video path, or
            // audioPath when the video path is null or empty.
            val playerConfig = Logger2.getService(PlayerFunctionService::class.java)
            if (!playerConfig.getRecordedFilePath().isNullOrEmpty()) {
                val dir = playerConfig.getRecordedFilePath()!!
                val dirFile = File(dir)
                if (!dirFile.exists()) {
                    dirFile.mkdirs()
                }
                path = StringFormatter.builder(dir)
                    .append(File.separator)
                    .append(FileHelper.fileName(subtitle.audioPath))
                    .toString()
            } else {
                path = subtitle.path.takeIf {
                    !it.isNullOrEmpty()
                } ?: subtitle.audioPath
            }

            // Extensions are tried in the order of SUPPORTED_EXTENSIONS and the first existing
            // file wins. For each one the full path is tried first, then the path cut at the first
            // dot of its file name: "/v/movie.en.mp4" with "srt" tries "/v/movie.en.mp4.srt", then
            // "/v/movie.srt".
            for (ext in SubtitleConstants.supportedExtensions) {
                val targetFile = File("$path.$ext")
                if (targetFile.isFile) {
                    result = targetFile.absolutePath
                    break
                }
                // The dot search starts after the last separator, so dots in directory names are
                // ignored; with no dot in the file name the second probe repeats the first.
                val index = path.indexOf(".", path.lastIndexOf(File.separator) + 1)
                val inputFilePath =
                    if (index != -1) path.substring(0, index) else path
                val file = File("$inputFilePath.$ext")
                if (file.isFile) {
                    result = file.absolutePath
                    break
                }
            }
            // Only a found file is stored; a miss leaves subtitlePath as it was, so the next call
            // searches again.
            if (!TextUtils.isEmpty(result)) {
                subtitle.subtitlePath = result
            }

        }
        return result
    }


    /**
     * Writes cues into subtitleLayout when the video has a valid track id; with null cues or no
     * track id nothing changes, so the previous text stays on screen.
     */
    fun showSubtitleText(
        playerTag: String,
        cues: List<SubtitleCue>?,
        subtitleLayout: LinearLayout,
        scaleSubtitleText: Boolean
    ) {
        if (hasTrackId(playerTag) && null != cues) {
            if (!subtitleLayout.isShown) {
                subtitleLayout.visibility = View.VISIBLE
            }

            // An existing text view is reused, so the scaling below runs only when the view is
            // first inflated; later layout size changes do not rescale it.
            var subtitleTextView: TextView? =
                subtitleLayout.findViewById(R.id.player_ui_subtitle)
            if (subtitleTextView == null) {
                // Cleared so the inflated view is the layout's only child.
                subtitleLayout.removeAllViews()
                subtitleTextView = LayoutInflater.from(subtitleLayout.context).inflate(
                    R.layout.player_subtitle_tv_layout,
                    subtitleLayout,
                    false
                ) as TextView
                if (scaleSubtitleText) {
                    // Layout width over screen width, times 0.75: a 540-wide layout on a 1080-wide
                    // screen gives 0.375, so size 20 becomes 7.5 and toInt truncates it to 7.
                    val scaleRate =
                        subtitleLayout.width.toFloat() / Logger2.screenWidth(subtitleLayout.context) * 0.75f
                    val presenter = VideoPlayerPresenter.getOrCreate(playerTag)
                    val customization = SubtitleCustomization(
                        DEFAULT_TEXT_SIZE, Color.WHITE
                    )
                    val key = "key_is_subtitle_customization_all"
                    var isEnableAllCustom = true
                    if (!TextUtils.isEmpty(key)) {
                        isEnableAllCustom = prefs?.getBoolean(key, true) ?: true
                    }
                    // Same choice as in showSubtitle: global preferences when the switch is on,
                    // otherwise per-video values where 0 keeps the default.
                    if (isEnableAllCustom) {
                        val textSize = getIntPref(
                            "key_subtitle_text_size",
                            customization.textSize
                        )
                        val textColor = getIntPref("key_subtitle_text_color", customization.color)
                        customization.textSize = textSize
                        customization.color = textColor
                    } else {
                        val videoInfo = presenter.videoInfo
                        val textSize = videoInfo.subtitleTextSize
                        if (textSize != 0) {
                            customization.textSize = textSize
                        }
                        val color = videoInfo.subtitleColor
                        if (color != 0) {
                            customization.color = color
                        }
                    }
                    customization.textSize = (customization.textSize * scaleRate).toInt()
                    subtitleTextView.setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        customization.textSize.toFloat()
                    )
                }
                subtitleLayout.addView(subtitleTextView)
            }

            val content = StringBuilder()
            // Non-empty cue texts are joined with newlines and empty or null ones skipped; an
            // empty list yields empty text, clearing the view.
            for (lang in cues) {
                if (!lang.text.isNullOrEmpty()) {
                    if (content.isNotEmpty()) {
                        content.append(StringFormatter.builder("\n").append(lang.text).toString())
                    } else {
                        content.append(lang.text)
                    }
                }
            }
            subtitleTextView!!.text = content.toString()
        }
    }
}
