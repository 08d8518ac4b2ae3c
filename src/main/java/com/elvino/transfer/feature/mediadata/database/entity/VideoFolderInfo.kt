/*
 * Room row for a video folder with its id and video count.
 */
package com.elvino.transfer.feature.mediadata.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "video_folder_info")
data class VideoFolderInfo(
    @PrimaryKey
    var id: String,
    @ColumnInfo(name = "video_count")
    var videoCount: Int = 0
) : FileFolderInfo() {
    /**
     * Equality and hash depend only on the inherited path, ignoring id and videoCount; a null path
     * falls back to the superclass.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is VideoFolderInfo) {
            other.path == this.path
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return this.path?.hashCode() ?: super.hashCode()
    }
}
