/*
 * Adds detail-screen holders to the shared media state: selected indices, starting as an empty
 * list, plus the current folder and file.
 */
package com.elvino.transfer.media.viewmodel

import androidx.lifecycle.MutableLiveData
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder

class MediaDetailViewModel : MediaViewModel() {
    val cSelectIndexList = MutableLiveData<List<Int>>().apply {
        value = arrayListOf()
    }
    val cMediaFolder = MutableLiveData<MediaFolder>()
    val cMediaFile = MutableLiveData<MediaFile>()

    companion object
}
