/*
 * A LiveData of LoadState for one MultiVideoFolder; once removeObserver leaves it with no
 * observers, it removes the entry keyed by that folder from VideoDataManager.observerMap.
 */
package com.elvino.transfer.feature.mediadata.datamanager

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.mediadata.datamanager.task.VideoDataManager
import app.base.common.module.media.state.LoadState
import com.elvino.transfer.feature.mediadata.database.entity.MultiVideoFolder

class FolderVideoStatusLiveData(private val multiVideoFolder: MultiVideoFolder) :
    MutableLiveData<LoadState>() {

    override fun removeObserver(observer: Observer<in LoadState>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            VideoDataManager.observerMap.remove(multiVideoFolder)
        }
    }
}
