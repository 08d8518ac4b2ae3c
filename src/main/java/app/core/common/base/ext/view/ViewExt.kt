package app.core.common.base.ext.view

import android.content.Context
import android.widget.ImageView
import app.activation.state.Logger2
import app.image.ImageLoader

/** [value] dp in pixels. */
fun Context.dp(value: Float): Int = Logger2.dpToPx(this, value)

/** Loads the picture at [url] (a file path or URL) into [imageView]. */
fun ImageLoader.loadUrl(imageView: ImageView, url: String) = loadWithFallback(imageView, url, null)
