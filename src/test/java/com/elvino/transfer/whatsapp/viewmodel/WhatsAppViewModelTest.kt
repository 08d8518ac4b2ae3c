package com.elvino.transfer.whatsapp.viewmodel

import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import app.apk.MediaStoreTestProvider
import app.common.AppContext
import app.common.util.getSavePath
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** WhatsApp category and status saver. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WhatsAppViewModelTest {
    private val root: File get() = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        AppContext.context = RuntimeEnvironment.getApplication()
        MediaStoreTestProvider.install()
    }

    /** The view model with the page of [type] loaded (waits at most 30 s). */
    private fun loaded(type: Int): WhatsAppViewModel {
        val vm = WhatsAppViewModel()
        vm.loadDataList(type)
        val deadline = System.currentTimeMillis() + 30_000
        while (!vm.loadingDataFinish && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return vm
    }

    @Test
    fun whatsAppImagesAreListedByDay() {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        MediaStoreTestProvider.add(images, File(root, "WhatsApp/Media/WhatsApp Images/IMG-1.jpg"), "image/jpeg", 1_700_000_000) {
            put("width", 4); put("height", 3) }
        MediaStoreTestProvider.add(images, File(root, "WhatsApp/Media/WhatsApp Images/IMG-2.jpg"), "image/jpeg", 1_700_000_100) {
            put("width", 4); put("height", 3) }
        MediaStoreTestProvider.add(images, File(root, "DCIM/other.jpg"), "image/jpeg", 1_700_000_000) {
            put("width", 4); put("height", 3) }

        val groups = loaded(0).dataListLiveData.value!!
        assertEquals(1, groups.size)
        assertEquals(0, groups[0].fileType)
        assertEquals(listOf("IMG-2.jpg", "IMG-1.jpg"), groups[0].fileList.map { File(it.filePath).name })
    }

    @Test
    fun whatsAppDocumentsAreListed() {
        val files = MediaStore.Files.getContentUri("external")
        MediaStoreTestProvider.add(files, File(root, "WhatsApp/Media/WhatsApp Documents/report.pdf"), "application/pdf", 1_700_000_000)
        MediaStoreTestProvider.add(files, File(root, "Download/other.pdf"), "application/pdf", 1_700_000_000)

        val groups = loaded(4).dataListLiveData.value!!
        assertEquals(listOf("report.pdf"), groups.flatMap { it.fileList }.map { File(it.filePath).name })
    }

    @Test
    fun statusesAreListedNewestFirstAndSavedIntoTheSaveFolder() {
        val statuses = File(root, WhatsAppViewModel.WHATSAPP_CACHE_DIR).apply { mkdirs() }
        val photo = File(statuses, "a.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)); setLastModified(1_600_000_000_000) }
        File(statuses, "b.mp4").apply { writeBytes(byteArrayOf(4)); setLastModified(1_700_000_000_000) }
        File(statuses, "note.txt").writeText("x")
        val vm = WhatsAppViewModel()

        val found = vm.getWhatsAppCaches(RuntimeEnvironment.getApplication())
        assertEquals(listOf("b.mp4", "a.jpg"), found.map { it.name })

        runBlocking { vm.saveMediaToDownLoadPath(RuntimeEnvironment.getApplication(), found[1]) }

        val saved = File(getSavePath(), "WhatsApp").listFiles()!!.single()
        assertTrue(saved.name, saved.name.matches(Regex("Whatsapp_\\d{14}\\.jpg")))
        assertArrayEquals(photo.readBytes(), saved.readBytes())
    }

    @Test
    fun statusesSavedTwelveHoursApartOnOneDayAreBothKept() {
        val statuses = File(root, WhatsAppViewModel.WHATSAPP_CACHE_DIR).apply { mkdirs() }
        val morning = Calendar.getInstance().apply { set(2023, Calendar.NOVEMBER, 14, 1, 2, 3) }.timeInMillis
        File(statuses, "a.jpg").apply { writeBytes(byteArrayOf(1)); setLastModified(morning) }
        File(statuses, "b.jpg").apply { writeBytes(byteArrayOf(2)); setLastModified(morning + 12 * 3_600_000L) }
        val vm = WhatsAppViewModel()

        val app = RuntimeEnvironment.getApplication()
        runBlocking { vm.getWhatsAppCaches(app).forEach { vm.saveMediaToDownLoadPath(app, it) } }

        assertEquals(2, File(getSavePath(), "WhatsApp").listFiles()!!.size)
    }
}
