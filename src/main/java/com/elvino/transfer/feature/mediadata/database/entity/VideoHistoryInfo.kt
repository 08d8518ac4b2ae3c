/*
 * Room table of per-video playback state: resume position, last play time, external subtitle
 * settings, play mode, decoder, and chosen subtitle and audio tracks.
 */
package com.elvino.transfer.feature.mediadata.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every column after playTime is nullable and defaults to null, so a fresh row carries only the
 * id, position 0 and a time.
 */
@Entity(tableName = "video_history_info")
data class VideoHistoryInfo(
    @PrimaryKey
    var videoId: String,
    @ColumnInfo(name = "current_pos")
    var currentPos: Long = 0,
    @ColumnInfo(name = "play_time")
    var playTime: Long = System.currentTimeMillis(),
    //<editor-fold desc="外挂字幕">
    @ColumnInfo(name = "subbtitle_path")
    var subbtitlePath: String? = null,

    @ColumnInfo(name = "subbtitle_offset")
    var subbtitleOffset: Long? = null,

    @ColumnInfo(name = "subbtitle_text_size")
    var subbtitleTextSize: Int? = null,

    @ColumnInfo(name = "subttitle_color")
    var subttitleColor: Int? = null,
    //</editor-fold>
    //<editor-fold desc="播放模式">
    @ColumnInfo(name = "video_mode")
    var videoMode: Int? = null,
    @ColumnInfo(name = "decoder_type")
    var decoderType: Int? = null,
    //</editor-fold>

    //<editor-fold desc="音轨、字幕选择">
    @ColumnInfo(name = "select_subtitle_id_or_path")
    var selectSubtitleIdOrPath: String? = null,
    @ColumnInfo(name = "audio_track_id")
    var audioTrackId: String? = null,
    //</editor-fold>

) {

    /**
     * Leaves every optional setting null, with position 0 and play time set to now.
     */
    constructor(videoId: String) : this(videoId, playTime = System.currentTimeMillis())

    /**
     * Identity is the video id alone, so two histories for one video are equal however their
     * position or settings differ; hashCode matches this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as VideoHistoryInfo
        return this.videoId == that.videoId
    }

    override fun hashCode(): Int {
        return this.videoId.hashCode()
    }

}
