/*
 * Names a site by name and url, with an optional icon that Java serialization skips.
 */
package com.elvino.transfer.feature.player.ui.model

import android.graphics.Bitmap

import java.io.Serializable

data class SiteInfo(var name: String, var url: String, @Transient var icon: Bitmap? = null):
    Serializable
