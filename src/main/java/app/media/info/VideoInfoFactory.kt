/*
 * Builds VideoInfo entities from either a MediaStore row or a bare file on disk, giving each a new
 * random UUID as its id. Both paths leave isLoadDetail false, take the title from
 * Logger2.getVideoName, and record the parent folder's absolute path and whether
 * ExternalStorageHelper treats the file as external.
 */
package app.media.info

import app.activation.state.Logger2
import app.common.CommonEnv
import app.media.video2.MediaVideoDataSource
import app.storage.saf.ExternalStorageHelper
import com.elvino.transfer.feature.mediadata.database.entity.VideoInfo
import java.io.File

object VideoInfoFactory {

    /**
     * dateModify is already in milliseconds here, because readVideos scales the MediaStore seconds
     * by 1000, so it matches the File.lastModified value that fromFile stores.
     */
    fun fromMediaData(mediaVideoData: MediaVideoDataSource.MediaVideoData): VideoInfo {
        val info = VideoInfo(VideoFileUtils.randomId()).apply {
            path = mediaVideoData.path
            mediaId = mediaVideoData.mediaId
            resolution = mediaVideoData.resolution
            size = mediaVideoData.size
            durationTime = mediaVideoData.duration
            dateModify = mediaVideoData.dateModify
            mimeType = mediaVideoData.mimeType
            width = mediaVideoData.width
            height = mediaVideoData.height

            val file = File(mediaVideoData.path)
            isExternalSD = ExternalStorageHelper.isExternalFile(file, CommonEnv.AppContext)
            title = Logger2.getVideoName(mediaVideoData.path)

            isLoadDetail = false
            parentFolder = file.parentFile.absolutePath
        }
        return info
    }

    /**
     * Only file-system facts are set here; mediaId, resolution, duration, mime type and dimensions
     * are left at whatever VideoInfo gives them by default.
     */
    fun fromFile(file: File, hidden: Boolean): VideoInfo {
        val filePath = file.path
        val fileName = Logger2.getVideoName(filePath)

        return VideoInfo(VideoFileUtils.randomId()).apply {
            path = filePath
            size = file.length()
            title = fileName
            dateModify = file.lastModified()
            isLoadDetail = false
            parentFolder = file.parentFile.absolutePath
            isExternalSD = ExternalStorageHelper.isExternalFile(file, CommonEnv.AppContext)
            // The hidden flag is stored as an integer, 1 for true and 0 for false.
            this.isHidden = if (hidden) 1 else 0
        }
    }
}
