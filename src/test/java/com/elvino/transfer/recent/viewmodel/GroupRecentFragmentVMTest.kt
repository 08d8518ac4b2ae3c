package com.elvino.transfer.recent.viewmodel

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

/** Folder detail: the recent files of one folder, by day and type. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GroupRecentFragmentVMTest {
    private val root: File get() = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        AppContext.context = RuntimeEnvironment.getApplication()
        MediaStoreTestProvider.install()
    }

    @Test
    fun folderFilesAreGroupedByDayAndType() {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        MediaStoreTestProvider.add(images, File(root, "DCIM/Camera/a.jpg"), "image/jpeg", 1_700_000_000) {
            put("width", 4); put("height", 3) }
        MediaStoreTestProvider.add(images, File(root, "DCIM/b.jpg"), "image/jpeg", 1_700_000_060) {
            put("width", 4); put("height", 3) }
        MediaStoreTestProvider.add(MediaStore.Files.getContentUri("external"), File(root, "DCIM/list.pdf"), "application/pdf", 1_700_000_000)
        MediaStoreTestProvider.add(images, File(root, "Pictures/c.jpg"), "image/jpeg", 1_700_000_000) {
            put("width", 4); put("height", 3) }
        val vm = GroupRecentFragmentVM()
        vm.setGroupPath(File(root, "DCIM").absolutePath)

        vm.loadData()
        val deadline = System.currentTimeMillis() + 30_000
        while (!vm.loadingDataFinish && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        val groups = vm.dataListLiveData.value!!
        assertEquals(setOf(0, 4), groups.map { it.fileType }.toSet())
        assertEquals(setOf("a.jpg", "b.jpg"), groups.first { it.fileType == 0 }.fileList.map { File(it.filePath).name }.toSet())
        assertEquals(listOf("list.pdf"), groups.first { it.fileType == 4 }.fileList.map { File(it.filePath).name })
    }
}
