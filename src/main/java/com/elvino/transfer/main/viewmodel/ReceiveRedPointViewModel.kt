/*
 * Keeps the receive red-point flag in the spfile preferences and mirrors it in redPointLiveData,
 * loading the stored value at construction.
 */
package com.elvino.transfer.main.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import app.common.context
import com.elvino.transfer.base.SafeMutableLiveData

class ReceiveRedPointViewModel : ViewModel() {

    val SHOW_RECEIVE_RED_POINT = "show_receive_red_point"

    val redPointLiveData = SafeMutableLiveData<Boolean>().apply {
        value = false
    }

    init {
        redPointLiveData.value = context.getSharedPreferences("spfile",
            Context.MODE_PRIVATE).getBoolean(SHOW_RECEIVE_RED_POINT, false)
    }

    /**
     * commit writes synchronously before postValue queues the LiveData update, so the stored flag
     * changes before observers see it.
     */
    fun clearRedPoint() {

        val edit =
            context.getSharedPreferences("spfile", Context.MODE_PRIVATE).edit()
        edit.putBoolean(SHOW_RECEIVE_RED_POINT, false).commit()
        redPointLiveData.postValue(false)
    }

    /**
     * Same sequence as clearRedPoint, with true.
     */
    fun showRedPoint() {

        val edit =
            context.getSharedPreferences("spfile", Context.MODE_PRIVATE).edit()
        edit.putBoolean(SHOW_RECEIVE_RED_POINT, true).commit()
        redPointLiveData.postValue(true)
    }
}
