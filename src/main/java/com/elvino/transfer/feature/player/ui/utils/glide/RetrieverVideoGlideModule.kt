/*
 * A Glide module that lets Glide load RetrieverVideoModel requests as ByteBuffer data, using the
 * loader factory from ThumbnailModelLoader.
 */
package com.elvino.transfer.feature.player.ui.utils.glide

import android.content.Context
import app.player.subtitle.thumbnail.RetrieverVideoModel
import app.player.subtitle.thumbnail.ThumbnailModelLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.module.GlideModule
import java.nio.ByteBuffer

class RetrieverVideoGlideModule : GlideModule {
    /**
     * Left empty, so Glide's default options stay unchanged.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {

    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val factory = ThumbnailModelLoader.Factory()
        // append places this factory after any loaders already registered for this model and data
        // pair.
        registry.append(RetrieverVideoModel::class.java, ByteBuffer::class.java, factory)
    }
}
