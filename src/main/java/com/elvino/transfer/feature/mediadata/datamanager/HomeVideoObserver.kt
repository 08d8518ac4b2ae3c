/*
 * A LoadState observer that reacts only to DONE. On DONE it launches an IO coroutine that runs
 * checkMigrated, starts a "home_video" scan if no searchJob exists, and calls clearVideos. It then
 * detaches itself from playlistLiveData, so it acts on DONE once per registration.
 */
package com.elvino.transfer.feature.mediadata.datamanager

import androidx.lifecycle.Observer
import app.video.scope.IoScope
import app.mediadata.datamanager.task.VideoDataManager
import app.base.common.module.media.state.LoadState
import kotlinx.coroutines.launch

class HomeVideoObserver : Observer<LoadState> {
    override fun onChanged(t: LoadState) {
        if (t == LoadState.DONE) {
            IoScope.scope.launch {
                VideoDataManager.dao.checkMigrated()
                val startTime = System.currentTimeMillis()
                // The null check keeps a second scan from starting while searchJob is set;
                // clearVideos below does not wait for the launched scan.
                if (VideoDataManager.searchJob == null) {
                    VideoDataManager.searchJob = IoScope.scope.launch {
                        VideoDataManager.scanVideos(false, startTime, "home_video")
                    }
                }
                VideoDataManager.dao.clearVideos()
            }
            // This runs synchronously, before the launched coroutine does any work.
            VideoDataManager.playlistLiveData.removeObserver(this)
        }
    }
}
