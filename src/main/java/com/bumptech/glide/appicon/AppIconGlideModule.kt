/*
 * Registers two loader factories with Glide so an IconModel can load as either a Drawable or a
 * Bitmap, and gives both factories the application context instead of the context passed in.
 */
package com.bumptech.glide.appicon

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.appicon.IconBitmapLoader
import app.appicon.IconDrawableLoader
import app.appicon.IconModel
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.module.GlideModule

class AppIconGlideModule : GlideModule {
    override fun applyOptions(context: Context, builder: GlideBuilder) {}
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        //注册处理应用图标模型的加载器
        registry.append(IconModel::class.java,
            Drawable::class.java,
            IconDrawableLoader.IconDrawableFactory(context.applicationContext)
        )

        // append adds this loader after any loaders already registered for IconModel and the same
        // resource class, so those earlier loaders are tried first.
        registry.append(IconModel::class.java,
            Bitmap::class.java,
            IconBitmapLoader.IconBitmapFactory(context.applicationContext)
        )
    }
}
