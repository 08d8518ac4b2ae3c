/*
 * Room entity for a video playlist row, keyed and compared by id, with its videos carried only in
 * memory.
 */
package com.elvino.transfer.feature.mediadata.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import app.media.info.VideoFileUtils

@Entity(tableName = "video_play_list")
data class VideoPlaylist(
    @PrimaryKey
    var id: String,
    @ColumnInfo(name = "name")
    var name: String,
    @ColumnInfo(name = "cover")
    var cover: String,

    @ColumnInfo(name = "dateAdd")
    var dateAdd: Long = System.currentTimeMillis(),

    @ColumnInfo(name = "sortType")
    var sortType: Int = 5,
    @ColumnInfo(name = "is_desc")
    var isDesc: Boolean = true,

    @ColumnInfo(name = "last_play_video_id")
    var lastPlayVideoId: String? = null,

    @Ignore
    var videoList: List<VideoInfo>? = null
) {

    /**
     * Gives a random id from VideoFileUtils and an empty name and cover, and dateAdd takes the
     * creation time.
     */
    constructor(
    ) : this(VideoFileUtils.randomId(), "", "")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Needs exactly the same class, then matches on id alone, like hashCode.
        if (VideoPlaylist::class.java != other?.javaClass) return false
        other as VideoPlaylist
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

}
