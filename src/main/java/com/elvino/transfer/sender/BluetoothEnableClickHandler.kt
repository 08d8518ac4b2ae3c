/*
 * Click action that asks the connectivity helper to switch Bluetooth on, whichever view was
 * clicked.
 */
package com.elvino.transfer.sender

import android.view.View
import app.connectivity2.ConnectivityHelper

object BluetoothEnableClickHandler : (View) -> Unit {
    override fun invoke(view: View) {
        ConnectivityHelper.setBluetoothEnabled(true)
    }
}
