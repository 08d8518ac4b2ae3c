package app.connectivity

import java.util.UUID

object BleUuids {

    val firstServiceUuid: UUID = UUID.fromString("be329b9a-2bf7-41db-8683-7dc622ab9abe")
    val secondServiceUuid: UUID = UUID.fromString("cf437eaf-cc59-4c71-a2ab-ad042f8fe153")
    val thirdServiceUuid: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    var fourthServiceUuid: UUID = UUID.fromString("074597e7-8c44-400d-a7a8-201091606391")
    val fifthServiceUuid: UUID = UUID.fromString("af08efd9-83df-4739-a1bc-28ba71c2fc2a")

    /** The names the GATT server uses: its service, the characteristic it notifies, and its descriptor. */
    val SERVICE_UUID: UUID get() = firstServiceUuid
    val TIME_CHARACTERISTIC_UUID: UUID get() = secondServiceUuid
    val DESCRIPTOR_UUID: UUID get() = thirdServiceUuid
}
