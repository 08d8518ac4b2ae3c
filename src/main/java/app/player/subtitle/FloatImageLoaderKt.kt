/*
 * Loads a video item's image into an ImageView through Glide. Shared options cache everything and
 * show the placeholder for loading, for errors and for null sources.
 */
@file:JvmName("FloatImageLoaderKt")

package app.player.subtitle

import android.widget.ImageView
import app.activation.state.Logger2
import app.player.config.PlayerVideoInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.player.ui.R

private val requestOptions: RequestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.drawable.ic_placeholder)
        .error(R.drawable.ic_placeholder)
        .fallback(R.drawable.ic_placeholder)

fun ImageView.loadImage(item: PlayerVideoInfo, circleCrop: Int?) {
    val activity = Logger2.findActivity(context)
    // Glide rejects loads for a destroyed activity, so this returns early; a null activity still
    // loads.
    if (activity?.isDestroyed == true) return

    val url = when {
        item.isLocalType() -> {
            // Local items convert audioPath through toPath, then toImageUrl.
            Logger2.toImageUrl(item.audioPath?.let { Logger2.toPath(it) } ?: "")
        }
        else -> item.audioPath
    }

    if (circleCrop != null) {
        Glide.with(this)
            .load(url)
            .apply(
                requestOptions.clone().transform(
                    CenterCrop(),
                    RoundedCorners(circleCrop)
                )
            )
            .into(this)
    } else {
        Glide.with(this)
            .load(url)
            .apply(requestOptions)
            .into(this)
    }
}
