package com.bumptech.glide.welvalin

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.module.GlideModule
import java.io.File
import java.nio.ByteBuffer

class WelvaLinGlideModule : GlideModule {
    override fun applyOptions(context: Context, builder: GlideBuilder) {}
    /**
     * Prepend puts each loader ahead of Glide's defaults, so String, File and e.g.a.m.c models are
     * first tried through these loaders to ByteBuffer.
     */
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        //字符串的处理
        registry.prepend(String::class.java,
            ByteBuffer::class.java,
            e.g.a.m.d.a(context.applicationContext)
        )

        registry.prepend(e.g.a.m.c::class.java,
            ByteBuffer::class.java,
            e.g.a.m.b.b_2(context.applicationContext)
        )

        registry.prepend(File::class.java,
            ByteBuffer::class.java,
            e.g.a.m.a.a_2(context.applicationContext)
        )
    }
}
