package com.media.kit.feature.player.common

import android.content.Context

/** The authority of the app's FileProvider, which shares the player's recordings. */
object PathResolver {
    @JvmStatic
    fun resolve(context: Context): String = context.packageName + ".fileProvider"
}
