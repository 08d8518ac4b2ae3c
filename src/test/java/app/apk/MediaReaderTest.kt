package app.apk

import android.os.Environment
import android.provider.MediaStore
import app.common.AppContext
import com.elvino.transfer.model.AudioFile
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

/** Picker pages: the device's images by folder, its videos and music, from MediaStore. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MediaReaderTest {
    private val root: File get() = Environment.getExternalStorageDirectory()
    private val reader get() = MediaReader(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        AppContext.context = RuntimeEnvironment.getApplication()
        MediaStoreTestProvider.install()
    }

    private fun image(relative: String, modified: Long, onDisk: Boolean = true) =
        MediaStoreTestProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, File(root, relative),
            "image/jpeg", modified, onDisk) { put("width", 40); put("height", 30) }

    @Test
    fun imagesAreGroupedByParentFolderBehindAnAllFolder() {
        image("DCIM/Camera/a.jpg", 1_600_000_000)
        image("DCIM/Camera/b.jpg", 1_700_000_000)
        image("Pictures/Screenshots/c.jpg", 1_650_000_000)
        image("Pictures/Screenshots/gone.jpg", 1_650_000_001, onDisk = false)

        val folders = reader.getFolders("All")

        assertEquals("All", folders[0].name)
        assertEquals(3, folders[0].size())
        val camera = folders.first { it.name == "Camera" }
        assertEquals(listOf("b.jpg", "a.jpg"), camera.files().map { it.name })
        val b = camera.files()[0] as PhotoFile
        assertEquals(1_700_000_000_000L, b.modifyDate)
        assertEquals(40, b.width)
        assertEquals(listOf("c.jpg"), folders.first { it.name == "Screenshots" }.files().map { it.name })
    }

    @Test
    fun anImageWithNoStoredTypeIsTypedByItsLastExtension() {
        MediaStoreTestProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, File(root, "DCIM/Camera/IMG_1.edit.jpg"),
            "image/jpeg", 1_700_000_000) { putNull(MediaStore.MediaColumns.MIME_TYPE) }

        val camera = reader.getFolders("All").first { it.name == "Camera" }

        assertEquals(listOf("IMG_1.edit.jpg"), camera.files().map { it.name })
        assertEquals("image/jpeg", (camera.files()[0] as PhotoFile).mimeType)
    }

    @Test
    fun findAudiosKeepsOnlyFilesUnderThePath() {
        MediaStoreTestProvider.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, File(root, "Music/song.mp3"),
            "audio/mpeg", 1_700_000_000) { put("artist", "Band"); put("duration", 1234) }
        MediaStoreTestProvider.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, File(root, "Ringtones/r.mp3"),
            "audio/mpeg", 1_700_000_000)

        val found = reader.findAudios(File(root, "Music").absolutePath)

        assertEquals(1, found.size)
        val song = found[0] as AudioFile
        assertEquals("Band", song.artist)
        assertEquals(1234L, song.duration)
        assertEquals(2, song.fileType)
        assertTrue(reader.findAudios(null).isEmpty())
    }
}
