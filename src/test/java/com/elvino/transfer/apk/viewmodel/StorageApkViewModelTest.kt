package com.elvino.transfer.apk.viewmodel

import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import app.apk.MediaStoreTestProvider
import app.common.AppContext
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Apps page, "on storage" tab: APK files that parse, from MediaStore and a scan of the storage. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StorageApkViewModelTest {
    private val root: File get() = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        AppContext.context = RuntimeEnvironment.getApplication()
        MediaStoreTestProvider.install()
    }

    @Test
    fun parsableApksAreListedOnceWithTheirPackage() {
        val app = RuntimeEnvironment.getApplication()
        // A real archive: this app's own package file.
        val indexed = File(root, "Download/elvino.apk").apply {
            parentFile!!.mkdirs(); File(app.applicationInfo.sourceDir).copyTo(this)
        }
        MediaStoreTestProvider.add(MediaStore.Files.getContentUri("external"), indexed,
            "application/vnd.android.package-archive", 1_700_000_000, onDisk = false)
        File(root, "Backups/copy.apk").apply { parentFile!!.mkdirs(); File(app.applicationInfo.sourceDir).copyTo(this) }
        File(root, "Download/broken.apk").writeBytes(ByteArray(16))
        val vm = StorageApkViewModel()

        vm.getStorageApkModelList()
        val deadline = System.currentTimeMillis() + 30_000
        while (vm.apkFileListLiveData.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals(listOf("elvino.apk"), vm.mediaStoreListLiveData.value!!.map { it.name })
        val all = vm.apkFileListLiveData.value!!
        assertEquals(setOf("elvino.apk", "copy.apk"), all.map { it.name }.toSet())
        assertEquals(app.packageName, all[0].packageName)
    }
}
