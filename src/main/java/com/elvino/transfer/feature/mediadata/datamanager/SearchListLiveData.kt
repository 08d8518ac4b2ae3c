/*
 * Holds VideoInfo search results. The hasObservers check runs after the base removal, so the reset
 * fires only when the final observer goes.
 */
package com.elvino.transfer.feature.mediadata.datamanager

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.elvino.transfer.feature.mediadata.database.entity.VideoInfo

class SearchListLiveData : MutableLiveData<List<VideoInfo>>() {
    override fun removeObserver(observer: Observer<in List<VideoInfo>>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            // 清空搜索结果
            postValue(listOf())
        }
    }
}
