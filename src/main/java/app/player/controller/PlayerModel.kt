/*
 * Tracks a playlist of videos, the index being played and how playback was entered, working on a
 * list shared through MediaShare. updateMediaItem applies incoming resolved params and seeds the
 * RandomPlayList history from each video's path hash, and setVideoList refills the list and
 * reseeds it. seekToIndex and moveByOffset change currentPos only within bounds, show a toast at
 * either end, and then call mCallBack.reset(). findLastPlayedIndex and findCurrentIndex ask the
 * history for the id before or after the current video and map it back to a list index.
 */
package app.player.controller

import app.activation.state.Logger2
import app.common.CommonEnv
import app.media.player.apollo.RandomPlayList
import app.media.player.apollo.ToastUtils
import app.player.config.PlayerVideoInfo
import app.player.config.Resettable
import app.player.model.MediaShare
import app.player.model.PlayerParams
import com.player.ui.R

class PlayerModel(
    private val mCallBack: Resettable,
    private val collectionMode: Boolean
) {
    @JvmField
    var cycleState: Int = Logger2.getIntPref("video_loop_mode", 2)
    @JvmField
    var videoInfos: MutableList<PlayerVideoInfo>
    var folderName: String = ""
    @JvmField
    var currentPos = 0
    @JvmField
    var uiParams: PlayerParams.ResolvedPlayerParams? = null
    private var playHistory = RandomPlayList()
    @JvmField
    var playMode = 0
    @JvmField
    var playEnterFlag = 0
    @JvmField
    var playModeSwitching = false

    init {
        videoInfos = if (collectionMode) {
            MediaShare.instance.pendingList
        } else {
            MediaShare.instance.shareList
        }
    }

    fun updateMediaItem(param: PlayerParams?) {
        // A null param leaves all state untouched; a non-null PlayerParams that is not
        // ResolvedPlayerParams throws ClassCastException here.
        val playParams = (param ?: return) as PlayerParams.ResolvedPlayerParams
        playEnterFlag = playParams.playEnterFlag
        // Flags 2 and 3 store playEnterFlag and return, keeping the previous position, params,
        // mode, switching flag and history.
        if (playEnterFlag == 2) {
            return
        }
        if (playEnterFlag == 3) {
            return
        }
        playModeSwitching = false
        // Only flags 0 and 1 set playMode; any other flag keeps its last value.
        if (playEnterFlag == 0) {
            playMode = 0
        }
        if (playEnterFlag == 1) {
            playMode = 1
        }
        uiParams = playParams
        // Negative indexes clamp to 0, e.g. -1 becomes 0; an index past the end is kept, and
        // currentVideo then returns null.
        currentPos = playParams.videoListIndex.coerceAtLeast(0)
        folderName = playParams.mediaSource
        // Videos are identified in the play history by the hash of their path
        val paths = videoInfos.map { it.audioPath.hashCode().toLong() }
        playHistory.initRandomPlayList(paths.toMutableList())
    }

    /**
     * Jumps to an absolute index. An empty list returns silently; an index at or past size shows
     * no_next_video and a negative one shows no_previous_video, without moving or resetting.
     */
    fun seekToIndex(newPos: Int) {
        if (videoInfos.isEmpty()) return
        if (newPos >= videoInfos.size) {
            val message = CommonEnv.getContext().getString(R.string.no_next_video)
            ToastUtils.showToast(message, 0)
            return
        }
        if (newPos < 0) {
            val message = CommonEnv.getContext().getString(R.string.no_previous_video)
            ToastUtils.showToast(message, 0)
            return
        }
        currentPos = newPos
        // reset runs only after currentPos is updated, so the callback sees the new position.
        mCallBack.reset()
    }

    @get:Synchronized
    val currentVideo: PlayerVideoInfo?
        get() {
            // Returns null for an empty list or for any currentPos outside 0 to size - 1.
            return if (!videoInfos.isEmpty() && currentPos < videoInfos.size && currentPos >= 0) videoInfos[currentPos] else null
        }

    fun isCycleMode(): Boolean {
        return uiParams?.continuousPlay == true && (cycleState == 2 || cycleState == 3)
    }

    override fun toString(): String {
        return "PlayerModel{" +
                "mCycleState=" + cycleState +
                ", mCallBack=" + mCallBack +
                ", mCurrPos=" + currentPos +
                ", mVideoInfos=" + videoInfos +
                ", mFolderName='" + folderName + '\'' +
                ", mUiParams=" + uiParams +
                ", playMode=" + playMode +
                ", playEnterFlag=" + playEnterFlag +
                ", playModeSwitching=" + playModeSwitching +
                '}'
    }

    /**
     * Returns the index of the video the history reports as played before the current one, or -1
     * when there is no current video or no entry has that id.
     */
    fun findLastPlayedIndex(): Int {
        if (currentVideo == null) {
            return -1
        }
        // hashCode is an Int widened to Long, matching the ids given to the history.
        val preId = playHistory.getPrePlayId(currentVideo!!.audioPath.hashCode().toLong())
        // Linear scan that returns the first match, so duplicate paths, or paths with equal hash
        // codes, resolve to the earliest index.
        for ((index, item) in videoInfos.withIndex()) {
            if (preId == item.audioPath.hashCode().toLong()) {
                return index
            }
        }
        return -1
    }

    @Synchronized
    fun setVideoList(videoList: List<PlayerVideoInfo>) {
        // Clears before adding, so passing this same list object as videoList leaves it empty.
        videoInfos.clear()
        videoInfos.addAll(videoList)
        val ids = videoList.map { it.audioPath.hashCode().toLong() }
        playHistory.initRandomPlayList(ids.toMutableList())
    }

    /**
     * Moves relative to currentPos with the same bounds handling as seekToIndex; e.g. currentPos
     * 4, size 5, offset 1 gives 5, which shows no_next_video and leaves the position at 4.
     */
    fun moveByOffset(offset: Int) {
        if (videoInfos.isEmpty()) return
        val size = videoInfos.size
        val newPos = currentPos + offset
        if (newPos >= size) {
            val message = CommonEnv.getContext().getString(R.string.no_next_video)
            ToastUtils.showToast(message, 0)
            return
        }
        if (newPos < 0) {
            val message = CommonEnv.getContext().getString(R.string.no_previous_video)
            ToastUtils.showToast(message, 0)
            return
        }
        currentPos = newPos
        mCallBack.reset()
    }

    /**
     * Returns the index of the id the history gives as following the current video, searched as in
     * findLastPlayedIndex; -1 when there is no current video or no match.
     */
    fun findCurrentIndex(): Int {
        if (currentVideo == null) {
            return -1
        }
        val nextId = playHistory.getNextPlayId(currentVideo!!.audioPath.hashCode().toLong())
        for ((index, item) in videoInfos.withIndex()) {
            if (nextId == item.audioPath.hashCode().toLong()) {
                return index
            }
        }
        return -1
    }
}
