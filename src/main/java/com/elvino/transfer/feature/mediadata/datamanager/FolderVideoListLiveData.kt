package com.elvino.transfer.feature.mediadata.datamanager

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.mediadata.datamanager.task.VideoDataManager
import com.elvino.transfer.feature.mediadata.database.entity.MultiVideoFolder

class FolderVideoListLiveData(val multiVideoFolder: MultiVideoFolder) : MutableLiveData<Any>() {

    override fun removeObserver(observer: Observer<in Any>) {
        super.removeObserver(observer)
        // Only after the last observer leaves are this folder's file watchers stopped (deleteVideo
        // deletes no rows) and the folder dropped from the manager's map.
        if (!hasObservers()) {
            multiVideoFolder.folderPaths.forEach {
                VideoDataManager.dao.deleteVideo(it)
            }
            VideoDataManager.folderMap.remove(multiVideoFolder)
        }
    }

}
