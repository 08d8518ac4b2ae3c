package com.elvino.transfer.feature.mediadata.database.entity

import androidx.room.ColumnInfo

/**
 * Base of the stored folder rows: the folder's path (column `path` of video_folder_info).
 */
open class FileFolderInfo {
    @ColumnInfo(name = "path")
    var path: String? = null
}
