package app.connectivity

import java.util.UUID

object BleUuids {

    val firstServiceUuid: UUID = UUID.fromString("")
    val secondServiceUuid: UUID = UUID.fromString("")
    val thirdServiceUuid: UUID = UUID.fromString("")
    var fourthServiceUuid: UUID = UUID.fromString("")
    val fifthServiceUuid: UUID = UUID.fromString("")
}
