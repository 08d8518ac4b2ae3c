/*
 * Carries a timestamp and the objects to cancel; the list may be null.
 */
package com.elvino.transfer.protocol.udp.model

import com.elvino.transfer.protocol.TransferObject

data class CancelTaskParams(var timestamp: Long = 0, var cancelList: List<TransferObject>?)
