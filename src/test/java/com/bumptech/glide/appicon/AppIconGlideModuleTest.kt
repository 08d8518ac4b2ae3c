package com.bumptech.glide.appicon

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import app.appicon.PackageNameModel
import com.bumptech.glide.Glide
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The manifest's AppIconGlideModule lets Glide load an installed app's icon from its package name. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppIconGlideModuleTest {

    @Test
    fun glideLoadsAnAppIconByPackageName() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.other"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.other" }
        })
        shadowOf(app.packageManager).setApplicationIcon("com.example.other", ColorDrawable(Color.RED))
        val future = Glide.with(app).asDrawable().load(PackageNameModel("com.example.other")).submit()
        val end = System.currentTimeMillis() + 60_000
        while (!future.isDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(Color.RED, (future.get() as ColorDrawable).color)
    }
}
