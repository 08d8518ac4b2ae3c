/*
 * Room table with one row per collected video id, storing when it was collected.
 */
package com.elvino.transfer.feature.mediadata.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "video_collection_info"
)
data class VideoCollectionInfo(
    @PrimaryKey
    var videoId: String,
    @ColumnInfo(name = "collection_time")
    var collectionTime: Long
) {
    /**
     * Stamps the current time in milliseconds.
     */
    constructor(videoId: String) : this(videoId, System.currentTimeMillis())
}
