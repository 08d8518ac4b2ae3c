/*
 * Holds one process-wide Context in a lateinit field and exposes resource lookups for strings,
 * colors, dimensions and drawables, all of which read through it. The field must be assigned
 * before any method runs, otherwise Kotlin throws UninitializedPropertyAccessException.
 */
package app.common

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * 方便访问[android.content.Context]及其子类对象
 */
object AppContext {
    /**
     * JvmName renames the accessors so the property getter does not clash on the JVM with the
     * explicit getContext() function below.
     */
    @get:JvmName("context")
    @set:JvmName("context")
    lateinit var context: Context

    fun getContext(): Context = context

    fun get(): Context = context

    fun requireContext(): Context = context

    fun getString(@StringRes resId: Int): String = getString2(resId)

    fun getColor(@ColorRes resId: Int): Int {
        return ContextCompat.getColor(context, resId)
    }

    fun getDimenPixelSize(@DimenRes resId: Int): Int {
        return context.resources.getDimensionPixelSize(resId)
    }

    fun getDrawable(@DrawableRes resId: Int): Drawable? {
        return ContextCompat.getDrawable(context, resId)
    }

    fun getString2(@StringRes resId: Int): String {
        return context.resources.getString(resId)
    }

    fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String {
        return context.resources.getString(resId, *formatArgs)
    }
}
