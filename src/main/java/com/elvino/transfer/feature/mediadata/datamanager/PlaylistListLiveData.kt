/*
 * Holds the playlist list and, after its final observer is removed, posts an empty list so the
 * held value is reset.
 */
package com.elvino.transfer.feature.mediadata.datamanager

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.elvino.transfer.feature.mediadata.database.entity.VideoPlaylist

class PlaylistListLiveData : MutableLiveData<List<VideoPlaylist>>() {

    override fun removeObserver(observer: Observer<in List<VideoPlaylist>>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            postValue(listOf())
        }
    }
}
