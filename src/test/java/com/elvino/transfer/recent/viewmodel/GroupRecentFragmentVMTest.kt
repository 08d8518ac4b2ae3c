package com.elvino.transfer.recent.viewmodel

import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import app.apk.MediaStoreTestProvider
import app.common.AppContext
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
    private fun awaitLoad(vm: GroupRecentFragmentVM, done: () -> Boolean = { vm.loadingDataFinish }) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun refreshAfterAShownFileIsGoneStillLoads() {
        val files = MediaStore.Files.getContentUri("external")
        MediaStoreTestProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, File(root, "DCIM/a.jpg"), "image/jpeg", 1_700_000_000) {
            put("width", 4); put("height", 3) }
        val pdf = File(root, "DCIM/list.pdf")
        MediaStoreTestProvider.add(files, pdf, "application/pdf", 1_700_000_000)
        val vm = GroupRecentFragmentVM()
        vm.setGroupPath(File(root, "DCIM").absolutePath)
        vm.loadData()
        awaitLoad(vm)

        pdf.delete()
        RuntimeEnvironment.getApplication().contentResolver.delete(files, "_data = ?", arrayOf(pdf.absolutePath))
        vm.loadingDataFinish = false
        vm.loadData(isLoadFromStart = true)
        awaitLoad(vm)

        assertTrue(vm.loadingDataFinish)
        assertEquals(listOf("a.jpg"), vm.dataListLiveData.value!!.first { it.fileType == 0 }.fileList.map { File(it.filePath).name })
    }

    @Test
    fun loadMoreAddsTheOlderDaysOfTheFolder() {
        val now = System.currentTimeMillis() / 1000 - 60
        val image = File(root, "DCIM/a.jpg")
        MediaStoreTestProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image, "image/jpeg", now) {
            put("width", 4); put("height", 3) }
        image.setLastModified(now * 1000)
        val vm = GroupRecentFragmentVM()
        vm.setGroupPath(File(root, "DCIM").absolutePath)
        vm.loadData()
        awaitLoad(vm)

        MediaStoreTestProvider.add(MediaStore.Files.getContentUri("external"), File(root, "DCIM/old.pdf"), "application/pdf", 1_700_000_000)
        vm.loadMore()
        awaitLoad(vm) { vm.dataListLiveData.value!!.any { it.fileType == 4 } }

        assertEquals(listOf(0, 4), vm.dataListLiveData.value!!.map { it.fileType })
        assertEquals(listOf("old.pdf"), vm.dataListLiveData.value!![1].fileList.map { File(it.filePath).name })
    }

    @Test
    fun loadMoreAfterEveryShownFileIsGoneStillLoads() {
        val image = File(root, "DCIM/a.jpg")
        MediaStoreTestProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image, "image/jpeg", 1_700_000_060) {
            put("width", 4); put("height", 3) }
        val vm = GroupRecentFragmentVM()
        vm.setGroupPath(File(root, "DCIM").absolutePath)
        vm.loadData()
        awaitLoad(vm)

        image.delete()
        MediaStoreTestProvider.add(MediaStore.Files.getContentUri("external"), File(root, "DCIM/old.pdf"), "application/pdf", 1_700_000_000)
        vm.loadMore()
        awaitLoad(vm) { vm.dataListLiveData.value!!.any { it.fileType == 4 } }

        assertEquals(listOf("old.pdf"), vm.dataListLiveData.value!!.first { it.fileType == 4 }.fileList.map { File(it.filePath).name })
    }
}
