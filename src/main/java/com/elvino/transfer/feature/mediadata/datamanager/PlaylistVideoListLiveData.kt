/*
 * Carries one playlist's video data; when no observer remains it removes the playlistId entry from
 * VideoDataManager.callbackMap.
 */
package com.elvino.transfer.feature.mediadata.datamanager

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.mediadata.datamanager.task.VideoDataManager

class PlaylistVideoListLiveData(private val playlistId: String) : MutableLiveData<Any>() {

    override fun removeObserver(observer: Observer<in Any>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            VideoDataManager.callbackMap.remove(playlistId)
        }
    }
}
