/*
 * Load state for one playlist's videos. When its final observer is removed it drops the entry
 * keyed by playlistId from VideoDataManager.historyMap.
 */
package com.elvino.transfer.feature.mediadata.datamanager

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.mediadata.datamanager.task.VideoDataManager
import app.base.common.module.media.state.LoadState

class PlaylistVideoStatusLiveData(private val playlistId: String) :
    MutableLiveData<LoadState>() {

    override fun removeObserver(observer: Observer<in LoadState>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            VideoDataManager.historyMap.remove(playlistId)
        }
    }
}
