/*
 * Holds the receive screen's hotspot status string, starting as closed, in a ViewModel so it
 * survives configuration changes.
 */
package com.elvino.transfer.receive

import androidx.lifecycle.ViewModel

class ReceiveViewModel : ViewModel() {

  var currentStatus: String = STATUS_HOTSPOT_CLOSE

  companion object {

    const val STATUS_HOTSPOT_OPEN = "STATUS_HOTSPOT_OPEN"

    const val STATUS_HOTSPOT_CLOSE = "STATUS_HOTSPOT_CLOSE"

  }

}
