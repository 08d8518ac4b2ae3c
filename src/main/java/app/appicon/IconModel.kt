/*
 * Contract for anything whose icon can be loaded from a Context; the result may be null.
 */
package app.appicon

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

interface IconModel {
    @Throws(PackageManager.NameNotFoundException::class)
    fun loadIcon(context:Context): Drawable?
}
