/*
 * Pairs a hotspot-change flag with an optional WifiConnectModel, defaulting to false and null.
 */
package com.elvino.transfer.model

data class WifiChangeModel(
    var isHotspotChange: Boolean = false,
    var wifiConnectModel: WifiConnectModel? = null
)
