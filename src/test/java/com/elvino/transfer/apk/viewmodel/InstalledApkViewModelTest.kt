package com.elvino.transfer.apk.viewmodel

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import app.common.AppContext
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Apps page: installed apps to send, this app first, then by name, system apps left out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class InstalledApkViewModelTest {

    @Before
    fun setUp() {
        AppContext.context = RuntimeEnvironment.getApplication()
    }

    private fun install(packageName: String, label: String, system: Boolean = false, withApk: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        val apk = File(app.filesDir, "$packageName.apk")
        if (withApk) apk.writeBytes(ByteArray(32))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            versionName = "1.$label"
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                sourceDir = apk.absolutePath
                publicSourceDir = apk.absolutePath
                nonLocalizedLabel = label
                if (system) flags = ApplicationInfo.FLAG_SYSTEM
            }
        })
    }

    @Test
    fun installedAppsAreListedByNameWithThisAppFirst() {
        install("com.example.zebra", "Zebra")
        install("com.example.alpha", "Alpha")
        install("com.android.settings", "Settings", system = true)
        install("com.example.gone", "Gone", withApk = false)
        val self = RuntimeEnvironment.getApplication().packageName

        val list = runBlocking { InstalledApkViewModel().loadInstalledApkModelList() }

        assertEquals(listOf(self, "com.example.alpha", "com.example.zebra"), list.map { it.packageName })
        assertEquals("Alpha", list[1].name)
        assertEquals("1.Alpha", list[1].version)
    }
}
