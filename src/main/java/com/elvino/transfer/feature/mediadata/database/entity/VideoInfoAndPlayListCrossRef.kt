/*
 * Pairs a VideoInfo with its PlaylistVideoCrossRef for joined Room queries.
 */
package com.elvino.transfer.feature.mediadata.database.entity

import androidx.room.Embedded

data class VideoInfoAndPlayListCrossRef(
    @Embedded val videoInfo: VideoInfo,
    @Embedded val playlistVideoCrossRef: PlaylistVideoCrossRef
)
