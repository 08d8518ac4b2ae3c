package com.elvino.transfer.explorer.viewmodel

import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import app.apk.MediaStoreTestProvider
import app.common.AppContext
import app.transfer.file.LocalFile
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Documents category: documents on the device, newest first, missing files left out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CategoryDocViewModelTest {
    private val root: File get() = Environment.getExternalStorageDirectory()
    private val files = MediaStore.Files.getContentUri("external")

    @Before
    fun setUp() {
        AppContext.context = RuntimeEnvironment.getApplication()
        MediaStoreTestProvider.install()
    }

    @Test
    fun documentsAreListedNewestFirst() {
        MediaStoreTestProvider.add(files, File(root, "Documents/old.pdf"), "application/pdf", 1_600_000_000)
        MediaStoreTestProvider.add(files, File(root, "Download/new.docx"), "application/vnd.openxmlformats-officedocument.wordprocessingml.document", 1_700_000_000)
        MediaStoreTestProvider.add(files, File(root, "Books/tale.mobi"), "application/x-mobipocket-ebook", 1_650_000_000)
        MediaStoreTestProvider.add(files, File(root, "Documents/gone.pdf"), "application/pdf", 1_690_000_000, onDisk = false)
        MediaStoreTestProvider.add(files, File(root, "DCIM/a.jpg"), "image/jpeg", 1_700_000_000)
        val vm = CategoryDocViewModel()

        vm.refreshAllDocument()
        val deadline = System.currentTimeMillis() + 30_000
        while (vm.documentListLiveData.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        val (refresh, docs) = vm.documentListLiveData.value!!
        assertEquals(true, refresh)
        assertEquals(listOf("new.docx", "tale.mobi", "old.pdf"), docs.map { it.getName() })
        assertEquals("application/pdf", (docs[2] as LocalFile).getExtra())
    }

    @Test
    fun loadingMoreGoesOnWithOlderDocumentsAndRepeatsNone() {
        for ((name, seconds) in listOf("c.pdf" to 1_700_000_000L, "b.pdf" to 1_650_000_000L, "a.pdf" to 1_600_000_000L)) {
            val file = File(root, "Documents/$name")
            MediaStoreTestProvider.add(files, file, "application/pdf", seconds)
            file.setLastModified(seconds * 1000)
        }
        val vm = CategoryDocViewModel()
        fun nextPage(): Pair<Boolean, List<String>> {
            val deadline = System.currentTimeMillis() + 60_000
            while (vm.documentListLiveData.value == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            val (refresh, docs) = vm.documentListLiveData.value!!
            vm.documentListLiveData.value = null
            return Pair(refresh, docs.map { it.getName() })
        }

        vm.refreshAllDocument()
        assertEquals(Pair(true, listOf("c.pdf", "b.pdf", "a.pdf")), nextPage())
        // The next page starts below the oldest document shown, so none comes twice.
        vm.loadMoreAllDocument()
        assertEquals(Pair(false, emptyList<String>()), nextPage())
    }
}
