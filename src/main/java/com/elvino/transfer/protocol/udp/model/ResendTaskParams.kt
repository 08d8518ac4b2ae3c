/*
 * Wraps the single transfer object that a resend refers to.
 */
package com.elvino.transfer.protocol.udp.model

import com.elvino.transfer.protocol.TransferObject

data class ResendTaskParams(var transferObject: TransferObject)
