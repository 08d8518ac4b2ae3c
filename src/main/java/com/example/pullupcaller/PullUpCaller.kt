/*
 * Starts the target activity and tells the queued ResultCallbacks, with a number code, whether a
 * broadcast with pulledUpAction came back. launchTarget registers the receiver, starts the intent
 * and sets a 7-second timeout on the main thread. Whichever comes first of the receiver, the
 * timeout or a failed start unregisters the receiver and drains the listener set, so every waiting
 * callback gets that one result.
 */
package com.example.pullupcaller

import android.app.ActivityOptions
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import app.listener2.ResultCallback

/** 从后台拉到前台 */
class PullUpCaller(
    private val context: Context,
    private val targetComponent: ComponentName,
    private val pulledUpAction: String
) {
    /**
     * Uses the main looper, so the timeout runs on the main thread whatever thread calls
     * launchTarget.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Guarded by synchronized(this), and because it is a set, a callback added twice is notified
     * once per drain.
     */
    private val listeners: MutableSet<ResultCallback> = mutableSetOf()
    private val timeoutRunnable = Runnable {
        // 接口调用不会超过7s，超过7s则判定为超时
        context.unregisterReceiver(receiver)
        for (listener in drainListeners()) {
            listener.onResult(3, "time out")
        }
    }

    /** 1,success; 2,intent empty; 3,time out; 4,start target activity failed */
    fun launchTarget(callback: ResultCallback?) {
        callback?.let {
            synchronized(this) { listeners.add(it) }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(pulledUpAction)
        context.registerReceiver(receiver, intentFilter) //广播

        val intent = Intent()
        intent.component = targetComponent
        intent.action = Intent.ACTION_MAIN
        // CLEAR_TASK together with NEW_TASK clears the target's existing task before starting it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(
                intent, ActivityOptions.makeCustomAnimation(context, 0, 0).toBundle()
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // 异常处理
            handler.removeCallbacks(timeoutRunnable)
            context.unregisterReceiver(receiver)
            for (listener in drainListeners()) {
                listener.onResult(4, "start target activity failed, $e")
            }
            return
        }
        // Removing before posting means a repeat call restarts the 7-second window instead of
        // leaving two timeouts pending.
        handler.removeCallbacks(timeoutRunnable)
        handler.postDelayed(timeoutRunnable, 7000L)
    }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            handler.removeCallbacks(timeoutRunnable)
            this@PullUpCaller.context.unregisterReceiver(this)
            val listeners = drainListeners()
            // A null intent sends code 2 to every drained listener, otherwise they all get code 1.
            if (intent != null) {
                for (callback in listeners) {
                    callback.onResult(1, null)
                }
            } else {
                for (callback in listeners) {
                    callback.onResult(2, "intent empty")
                }
            }
        }
    }

    /**
     * Copies and clears the set under the lock, so the callbacks run outside it.
     */
    private fun drainListeners(): List<ResultCallback> {
        return synchronized(this) {
            val list = listeners.toList()
            listeners.clear()
            list
        }
    }

    init {
        val targetPackageName = targetComponent.packageName
        // check throws IllegalStateException at construction if the package, class name or action
        // is empty.
        check(targetPackageName.isNotEmpty()) { "targetPackageName is empty" }
        val targetClassName = targetComponent.className
        check(targetClassName.isNotEmpty()) { "targetClassName is empty" }
        check(pulledUpAction.isNotEmpty()) { "pulledUpAction is empty" }
    }
}
