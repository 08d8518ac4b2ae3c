package app.connectivity

import java.util.UUID

object BleUuids {

    val firstServiceUuid: UUID = UUID.fromString("")
    val secondServiceUuid: UUID = UUID.fromString("")
    val thirdServiceUuid: UUID = UUID.fromString("")
    var fourthServiceUuid: UUID = UUID.fromString("")
    val fifthServiceUuid: UUID = UUID.fromString("")

    /** The names the GATT server uses: its service, the characteristic it notifies, and its descriptor. */
    val SERVICE_UUID: UUID get() = firstServiceUuid
    val TIME_CHARACTERISTIC_UUID: UUID get() = secondServiceUuid
    val DESCRIPTOR_UUID: UUID get() = thirdServiceUuid
}
