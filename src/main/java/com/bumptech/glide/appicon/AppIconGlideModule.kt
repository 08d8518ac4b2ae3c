package com.bumptech.glide.appicon

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.module.GlideModule

class AppIconGlideModule : GlideModule {
    override fun applyOptions(context: Context, builder: GlideBuilder) {}
    /**
     * The same model type is registered twice, decoding to Drawable and to Bitmap. Append keeps
     * Glide's existing loaders ahead of these.
     */
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        //注册处理应用图标模型的加载器
        registry.append(e.g.a.k.e_2::class.java,
            Drawable::class.java,
            e.g.a.k.c.a(context.applicationContext)
        )

        registry.append(e.g.a.k.e_2::class.java,
            Bitmap::class.java,
            e.g.a.k.b.a(context.applicationContext)
        )
    }
}
