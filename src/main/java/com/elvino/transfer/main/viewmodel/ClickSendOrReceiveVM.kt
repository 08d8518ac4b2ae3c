/*
 * Tracks the first home-screen entry time and whether the sor button was tapped.
 */
package com.elvino.transfer.main.viewmodel

import android.os.SystemClock
import androidx.lifecycle.ViewModel

class ClickSendOrReceiveVM : ViewModel() {

    var enterMainTime = 0L//启动应用聚焦到首页的时间

    var sorClicked = false//触摸首页是否点击了sor按钮

    fun enterMain(){
        if (enterMainTime == 0L)
            enterMainTime = SystemClock.elapsedRealtime()
    }

    /**
     * Before enterMain runs, enterMainTime is still 0, so this returns the raw elapsedRealtime.
     */
    fun getElapsedTime() : Long {
        return SystemClock.elapsedRealtime() - enterMainTime
    }

    fun sorClick(){
        sorClicked = true
    }
}
