/*
 * Room entity for a row of the video_info table, plus fields held only in memory. The ext column
 * stores a string map as JSON: putExtMapInfo writes both the cached map and that string, and
 * extMapInfo parses ext into the cache and returns a mutable map. Equality and hashing use only
 * id.
 */
package com.elvino.transfer.feature.mediadata.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import app.activation.state.Logger2
import app.common.util.JsonUtils
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Room builds indexes on the path and parent_folder columns.
 */
@Entity(tableName = "video_info", indices = [Index("path"), Index("parent_folder")])
data class VideoInfo(
    @PrimaryKey
    var id: String,
    @ColumnInfo(name = "media_id")
    var mediaId: String? = null,
    @ColumnInfo(name = "duration_time")
    var durationTime: Long = 0L,
    @ColumnInfo(name = "parent_folder")
    var parentFolder: String? = null,
    @ColumnInfo(name = "date_modify")
    var dateModify: Long = 0L,
    @ColumnInfo(name = "resolution")
    var resolution: String? = null,
    @ColumnInfo(name = "title")
    var title: String? = null,
    @ColumnInfo(name = "width")
    var width: Int = 0,
    @ColumnInfo(name = "height")
    var height: Int = 0,
    @ColumnInfo(name = "rotation_degrees")
    var rotationDegrees: Int = 0,
    @ColumnInfo(name = "size")
    var size: Long = 0,
    @ColumnInfo(name = "mime_type")
    var mimeType: String? = null,
    @ColumnInfo(name = "is_external_sd")
    var isExternalSD: Boolean = false,
    @ColumnInfo(name = "is_encrpypted")
    var isEncrpypted: Boolean? = null,
    @ColumnInfo(name = "is_new")
    var isNew: Boolean = true,
    @ColumnInfo(name = "is_load_detail")
    var isLoadDetail: Boolean = false,

    @ColumnInfo(name = "audio_path")
    var audioPath: String? = null,
    @ColumnInfo(name = "thumbnail_path")
    var thumbnailPath: String? = null,
    @ColumnInfo(name = "ext")
    var ext: String? = null,

    @ColumnInfo(name = "is_hidden")
    var isHidden: Int = 0
) : FileInfo() {

    @Ignore
    var historyInfo: VideoHistoryInfo? =
        null
    @Ignore
    var playlistVideoCrossRef: PlaylistVideoCrossRef? = null
    @Ignore
    var videoCollectionInfo: PlaylistVideoCrossRef? = null

    // Parsed form of the JSON stored in ext, filled lazily
    @Ignore
    private var extInfoObj: Map<String, String?>? = null

    /**
     * Drops only the cached map and keeps ext, so the next extMapInfo read parses ext again.
     */
    fun clearExt() {
        extInfoObj = null
    }

    /**
     * A null or empty map stores null in ext; emptyMap() leaves ext null while the cache holds
     * that empty map.
     */
    fun putExtMapInfo(extMap: Map<String, String?>?) {
        extInfoObj = extMap
        ext = if (extMap.isNullOrEmpty()) null else JsonUtils.gson.toJson(extMap)
    }

    private fun <T> getExtInfoObj(type: Type): T? {
        // Parses only when nothing is cached; a parse error is logged and leaves the cache null.
        if (extInfoObj == null && !ext.isNullOrEmpty()) {
            try {
                extInfoObj = JsonUtils.gson.fromJson<Map<String, String?>>(ext, type)
            } catch (t: Throwable) {
                Logger2.e("xmedia", "VideoInfo getExtInfoObj(type) error, $t")
            }

        }
        @Suppress("UNCHECKED_CAST")
        return extInfoObj as T?
    }

    /** The ext JSON as a map; the player puts its keys in and saves it with putExtMapInfo. */
    val extMapInfo: MutableMap<String, String?>
        get() {
            val type = object : TypeToken<MutableMap<String, String?>>() {}.type
            // Each read swaps the cache for a mutable copy, or an empty map when ext is null,
            // empty or unparseable; edits reach ext only through putExtMapInfo.
            extInfoObj = getExtInfoObj<Map<String, String?>>(type)?.toMutableMap() ?: mutableMapOf()
            return extInfoObj as MutableMap<String, String?>
        }

    /**
     * Rows with the same id are equal whatever their other fields hold.
     */
    override fun equals(other: Any?): Boolean = if (other !is VideoInfo) false else id == other.id
    override fun hashCode(): Int = id.hashCode()

}
