package app.video.util

import android.content.Context
import app.common.CommonEnv
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer

/**
 * Video decoders that can't switch their output surface: ExoPlayer's MediaCodecVideoRenderer
 * keeps the list. For them the player is released when the page stops and built again on return.
 */
object DeviceCompat {
    @JvmStatic
    fun needsOutputSurfaceWorkaround(decoderName: String?): Boolean =
        decoderName != null && SurfaceCheck(CommonEnv.getContext()).needsWorkaround(decoderName)

    private class SurfaceCheck(context: Context) : MediaCodecVideoRenderer(context, MediaCodecSelector.DEFAULT) {
        fun needsWorkaround(name: String): Boolean = codecNeedsSetOutputSurfaceWorkaround(name)
    }
}
