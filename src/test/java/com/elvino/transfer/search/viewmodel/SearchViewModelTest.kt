package com.elvino.transfer.search.viewmodel

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import app.apk.MediaStoreTestProvider
import app.common.AppContext
import com.elvino.transfer.model.ApkFile
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Search: one section per kind of file whose name holds the keyword. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SearchViewModelTest {
    private val root: File get() = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        AppContext.context = RuntimeEnvironment.getApplication()
        MediaStoreTestProvider.install()
    }

    @Test
    fun searchFindsImagesAppsAndOtherFilesByName() {
        val app = RuntimeEnvironment.getApplication()
        MediaStoreTestProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, File(root, "DCIM/cat1.jpg"), "image/jpeg", 1_700_000_000) {
            put("width", 4); put("height", 3) }
        MediaStoreTestProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, File(root, "DCIM/dog.jpg"), "image/jpeg", 1_700_000_000) {
            put("width", 4); put("height", 3) }
        MediaStoreTestProvider.add(MediaStore.Files.getContentUri("external"), File(root, "Documents/cat_notes.pdf"), "application/pdf", 1_700_000_000)
        val installed = File(app.filesDir, "catalog.apk").apply { writeBytes(ByteArray(16)) }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.catalog"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.example.catalog"
                sourceDir = installed.absolutePath
                publicSourceDir = installed.absolutePath
                nonLocalizedLabel = "Catalog"
            }
        })
        val vm = SearchViewModel()

        vm.search(app, "cat")
        val deadline = System.currentTimeMillis() + 30_000
        while (vm.searchLiveData.value!!.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        val sections = vm.searchLiveData.value!!
        assertEquals(listOf("photo_key_cat", "apk_key_cat", "file_key_"), sections.map { it.folderName })
        assertEquals(listOf("cat1.jpg"), sections[0].fileList.map { File(it.filePath).name })
        assertEquals(listOf("com.example.catalog"), sections[1].fileList.map { (it as ApkFile).packageName })
        assertEquals(listOf("cat_notes.pdf"), sections[2].fileList.map { File(it.filePath).name })
    }
}
