package com.elvino.transfer.feature.mediadata.datamanager

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class SearchListLiveData : MutableLiveData<List<Any>>() {
    override fun removeObserver(observer: Observer<in List<Any>>) {
        super.removeObserver(observer)
        // postValue lets this run off the main thread, so the empty list arrives later.
        if (!hasObservers()) {
            // 清空搜索结果
            postValue(listOf())
        }
    }
}
