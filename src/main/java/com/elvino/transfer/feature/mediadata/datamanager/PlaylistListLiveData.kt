package com.elvino.transfer.feature.mediadata.datamanager

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class PlaylistListLiveData : MutableLiveData<List<Any>>() {

    override fun removeObserver(observer: Observer<in List<Any>>) {
        super.removeObserver(observer)
        // The last observer leaving resets the list to empty, posted rather than set immediately.
        if (!hasObservers()) {
            postValue(listOf())
        }
    }
}
