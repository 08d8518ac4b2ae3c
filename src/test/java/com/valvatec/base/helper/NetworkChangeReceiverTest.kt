package com.valvatec.base.helper

import android.content.Intent
import android.net.ConnectivityManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkChangeReceiverTest {

    @Test
    fun aNetworkChangeBroadcastDoesNotThrow() {
        NetworkChangeReceiver().onReceive(RuntimeEnvironment.getApplication(), Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }
}
