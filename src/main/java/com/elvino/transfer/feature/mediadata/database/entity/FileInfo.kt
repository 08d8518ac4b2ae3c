package com.elvino.transfer.feature.mediadata.database.entity

import androidx.room.ColumnInfo

/**
 * Base of the stored media rows: the file's path (column `path` of video_info).
 */
open class FileInfo {
    @ColumnInfo(name = "path")
    var path: String? = null
}
