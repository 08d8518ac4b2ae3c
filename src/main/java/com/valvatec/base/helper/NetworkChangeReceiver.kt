package com.valvatec.base.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.shared.GlobalStore

class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Only a store that was never set up ends the broadcast in an IllegalStateException.
        val store = GlobalStore.instance ?: error("please call init method first!!")
    }
}
