/*
 * Hands one media-store entry's data, together with the given dao, to
 * MediaVideoStore.videoRepo.saveVideoEntry.
 */
package app.video.dao

import app.media.video.MediaVideoStore
import app.media.video2.MediaVideoDataSource.MediaVideoData

class CacheSaveJob(private val dao: VideoDao, private val entry: MediaVideoData) {

    fun save() {
        MediaVideoStore.videoRepo.saveVideoEntry(entry.data, dao)
    }
}
