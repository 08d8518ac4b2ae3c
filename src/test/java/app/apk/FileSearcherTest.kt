package app.apk

import android.os.Environment
import android.provider.MediaStore
import app.common.AppContext
import app.transfer.file.LocalFile
import com.elvino.transfer.model.PhotoFile
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Files tab: recent files in groups by top-level folder, day and type. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FileSearcherTest {
    private val root: File get() = Environment.getExternalStorageDirectory()
    private val files = MediaStore.Files.getContentUri("external")

    @Before
    fun setUp() {
        AppContext.context = RuntimeEnvironment.getApplication()
        MediaStoreTestProvider.install()
    }

    @Test
    fun recentFilesGroupByFolderDayAndType() {
        val day = 1_700_000_000L
        MediaStoreTestProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, File(root, "DCIM/Camera/a.jpg"), "image/jpeg", day) {
            put("width", 4); put("height", 3) }
        MediaStoreTestProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, File(root, "DCIM/b.png"), "image/png", day + 60) {
            put("width", 4); put("height", 3) }
        MediaStoreTestProvider.add(files, File(root, "report.pdf"), "application/pdf", day - 30)
        MediaStoreTestProvider.add(files, File(root, "notes.bin"), "application/octet-stream", day)

        val groups = FileSearcher().searchFiles(RuntimeEnvironment.getApplication(), 0, true, 100, 0)

        assertEquals(2, groups.size)
        val dcim = groups[0]
        assertEquals("DCIM", dcim.groupName)
        assertEquals(0, dcim.fileType)
        assertEquals(root.absolutePath + "/DCIM", dcim.groupPath)
        assertEquals(listOf("b.png", "a.jpg"), dcim.fileList.map { (it as PhotoFile).name })
        assertEquals((day + 60) * 1000, dcim.maxTimeInGroup)
        val rootGroup = groups[1]
        assertEquals("Internal storage", rootGroup.groupName)
        assertEquals(4, rootGroup.fileType)
        assertEquals(root.absolutePath, rootGroup.groupPath)
        val pdf = rootGroup.fileList.single() as LocalFile
        assertEquals("application/pdf", pdf.getExtra())
        assertEquals((day - 30) * 1000, pdf.length)
    }

    @Test
    fun startTimePagesOlderFilesOnly() {
        MediaStoreTestProvider.add(files, File(root, "Documents/old.pdf"), "application/pdf", 1_600_000_000)
        MediaStoreTestProvider.add(files, File(root, "Documents/new.pdf"), "application/pdf", 1_700_000_000)

        val groups = FileSearcher().searchFiles(RuntimeEnvironment.getApplication(), 1_650_000_000_000, true, 100, 0)

        assertEquals(listOf("old.pdf"), groups.flatMap { g -> g.fileList.map { File(it.filePath).name } })
        assertTrue(FileSearcher().getFileType("application/vnd.android.package-archive") == 3)
    }
}
