/*
 * Describes one discovered cast device for device lists and listener callbacks.
 */
package app.cast.model

import android.net.Uri

data class CastDeviceModel(
    var id: String = "",
    var name: String = "",
    var description: String = "",
    var deviceType: Int = 0,
    var iconUri: Uri = Uri.EMPTY,
)
