/*
 * Join table linking playlists to videos; the composite key allows each video once per playlist,
 * and deleting either parent row removes its links.
 */
package com.elvino.transfer.feature.mediadata.database.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "playlist_video_cross_ref",
    primaryKeys = ["playlistId", "videoId"],
    foreignKeys = [
        ForeignKey(
            entity = VideoPlaylist::class,
            parentColumns = ["id"],
            childColumns = ["playlistId"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = VideoInfo::class,
            parentColumns = ["id"],
            childColumns = ["videoId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("playlistId"),
        Index("videoId")
    ]
)
/**
 * Each key column has its own index for lookups from either side; addDate defaults to the
 * construction time in epoch milliseconds.
 */
data class PlaylistVideoCrossRef(
    val playlistId: String,
    val videoId: String,
    var addDate: Long = System.currentTimeMillis(),
    var playOrder: Int = 0
)
