/*
 * Turns wired-headset button broadcasts into play/pause, next and previous actions, and registers
 * the media-button receiver only while a headset is plugged in. For the hook key, onReceive counts
 * taps, and ClickResetTask decides one second later how many arrived. Dedicated play, pause, next
 * and previous keys are forwarded at once. Both paths post codes 1, 2 or 3 to MediaKeyHandler,
 * which logs the action and calls getCallback. HeadsetPlugReceiver registers or unregisters this
 * class's component with AudioManager as the plug state changes.
 */
package com.elvino.transfer.feature.player.base.headset

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import app.common.CommonEnv
import app.common.core.foundation.env.util.arrayContains
import app.common.core.lib.util.ext.logError
import app.common.core.lib.util.ext.logInfo
import app.common.core.lib.util.ext.marker
import java.util.Timer
import java.util.TimerTask

/*
    处理耳机事件
*/
class HeadsetReceiver() : BroadcastReceiver() {
    interface PlaybackCallback

    // timer
    private val timer = Timer()
    /**
     * Handler() with no looper binds to the looper of the thread that builds the receiver, so
     * handleMessage runs there and not on the Timer thread.
     */
    private var handler: Handler = MediaKeyHandler()

    /**
     * The tap count lives in the companion, so every receiver instance adds to one counter, which
     * the timer thread reads and resets.
     */
    companion object {
        // the number of click headset key
        // 耳机事件点击次数
        @JvmField
        var clickCount = 0

        @JvmStatic
        fun getCallback():PlaybackCallback? {
            return null
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val event = marker("earphone_action")

        if (Intent.ACTION_MEDIA_BUTTON == intent.action) {
            val keyEvent = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)

            keyEvent?.let {

                //收到耳机事件，首先对点击次数进行累加
                if (it.keyCode == KeyEvent.KEYCODE_HEADSETHOOK && it.action == KeyEvent.ACTION_UP) {

                    // Only the first tap of a burst schedules the task. Later taps within the
                    // second only raise the count. For example, three taps within 1000 ms schedule
                    // one task, which finds 3.
                    clickCount++
                    if (clickCount == 1) {
                        val resetTask = ClickResetTask()
                        timer.schedule(resetTask, 1000)
                    }
                } else if (arrayContains(arrayOf(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE), it.keyCode) && it.action == KeyEvent.ACTION_UP) {
                    //播放 暂停事件直接处理，不设置双击延时
                    if(it.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY){
                        with(event) { add("act","play"); send() }
                    }else{
                        with(event) { add("act","pause"); send() }
                    }
                    handler.sendEmptyMessage(1)
                } else if (it.keyCode == KeyEvent.KEYCODE_MEDIA_NEXT && it.action == KeyEvent.ACTION_UP) {
                    //收到下一首事件
                    with(event) { add("act","next"); send() }
                    handler.sendEmptyMessage(2)
                } else if (it.keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS && it.action == KeyEvent.ACTION_UP) {
                    //收到上一首事件
                    with(event) { add("act",""); send() }
                    handler.sendEmptyMessage(3)
                }
                Unit
            }

        }
    }

    /**
     * 定时判断耳机点击次数
     */
    internal inner class ClickResetTask : TimerTask() {
        override fun run() {
            try {
                // For example, two taps leave clickCount at 2, so code 2 (next) is posted, and any
                // count of 3 or more posts 3 (previous). A count of 0 posts nothing but is still
                // reset.
                if (clickCount == 1) {
                    // 播放 or 暂停
                    handler.sendEmptyMessage(1)
                } else if (clickCount == 2) {
                    // 下一首
                    handler.sendEmptyMessage(2)
                } else if (clickCount >= 3) {
                    // 上一首
                    handler.sendEmptyMessage(3)
                }

                // 恢复次数
                clickCount = 0
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    @SuppressLint("HandlerLeak")
    private class MediaKeyHandler : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            try {
                // 操作
                when (msg.what) {
                    // These match the codes posted by onReceive and ClickResetTask: 1 is
                    // play/pause, 2 is next and 3 is previous. Other codes are ignored.
                    1 -> {
                        logInfo("HeadsetReceiver", "playOrPause")
                        getCallback()
                    }

                    2 -> {
                        logInfo("HeadsetReceiver", "playNext")
                        getCallback()
                    }

                    3 -> {
                        logInfo("HeadsetReceiver", "playPrevious")
                        getCallback()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    // 处理耳机广播
    private class HeadsetPlugReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_HEADSET_PLUG == intent.action) {
                val am = CommonEnv.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val packageName = CommonEnv.getContext().packageName
                val receiverName = HeadsetReceiver::class.java.name
                val componentName = ComponentName(packageName, receiverName)

                // A missing "state" extra defaults to 0 and counts as an unplug.
                val isConnect = intent.getIntExtra("state", 0) == 1
                if (isConnect) {
                    try {
                        // The component is built from the app package and HeadsetReceiver's class
                        // name, so media-button events go to HeadsetReceiver while a headset is
                        // connected. A failure is only logged.
                        am.registerMediaButtonEventReceiver(componentName)
                    } catch (e: Exception) {
                        logError(this::class.java.simpleName, e.message)
                    }

                } else {
                    // Removes the same component, so HeadsetReceiver stops receiving media-button
                    // events.
                    am.unregisterMediaButtonEventReceiver(componentName)
                }
            }
        }
    }

}
