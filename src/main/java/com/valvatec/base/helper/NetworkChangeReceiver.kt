package com.valvatec.base.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.shared.GlobalStore

class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val store = GlobalStore.instance
        // Every broadcast ends in an IllegalStateException, after the store lookup.
        error("please call init method first!!")
    }
}
