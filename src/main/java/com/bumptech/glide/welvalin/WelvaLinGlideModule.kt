/*
 * Adds three loader factories to Glide's registry, one each for String, WelvaLinUri and File
 * models, and all three produce ByteBuffer data and get the application context.
 */
package com.bumptech.glide.welvalin

import android.content.Context
import app.welvalin.EncryptFileLoader
import app.welvalin.EncryptStringLoader
import app.welvalin.EncryptUriLoader
import app.welvalin.WelvaLinUri
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.module.GlideModule
import java.io.File
import java.nio.ByteBuffer

class WelvaLinGlideModule : GlideModule {
    override fun applyOptions(context: Context, builder: GlideBuilder) {}
    /**
     * Prepend puts each loader ahead of Glide's defaults, so String, File and WelvaLinUri models are
     * first tried through these loaders to ByteBuffer.
     */
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        //字符串的处理
        registry.prepend(String::class.java,
            ByteBuffer::class.java,
            EncryptStringLoader.EncryptStringLoaderFactory(context.applicationContext)
        )

        // The ByteBuffer output goes to Glide's ByteBuffer decoders, whatever resource type is
        // requested.
        registry.prepend(WelvaLinUri::class.java,
            ByteBuffer::class.java,
            EncryptUriLoader.EncryptUriLoaderFactory(context.applicationContext)
        )

        // The factories get the application context because the registry holds them for as long as
        // Glide lives.
        registry.prepend(File::class.java,
            ByteBuffer::class.java,
            EncryptFileLoader.EncryptFileLoaderFactory(context.applicationContext)
        )
    }
}
