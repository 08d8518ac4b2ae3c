package app.transfer.permission

import app.transfer.permission.FileTypeChecker.FileTypes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The kind of a file by its name, extension or MIME type, which every file list sorts by. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FileTypeCheckerTest {

    @Test
    fun extensionAndMimeTypeComeFromTheNameOnly() {
        assertEquals("jpg", FileTypes.getExtension("/sdcard/DCIM/A.JPG"))
        assertEquals("", FileTypes.getExtension("/sdcard/dir.d/README"))
        assertEquals("image/jpeg", FileTypes.getMimeType("/sdcard/DCIM/a.jpg"))
        assertEquals("video/mp4", FileTypes.getMimeType("clip.mp4"))
        assertEquals("application/vnd.android.package-archive", FileTypes.getMimeType("x.apk"))
        assertEquals("", FileTypes.getMimeType("noext"))
    }

    @Test
    fun checksTakeAnExtensionOrAMimeType() {
        assertTrue(FileTypes.isImage("png") && FileTypes.isImage("image/png"))
        assertTrue(FileTypes.isVideo("mkv") && FileTypes.isVideo("video/mp4"))
        assertTrue(FileTypes.isAudio("mp3") && FileTypes.isAudio("audio/mpeg"))
        assertFalse(FileTypes.isImage("video/mp4") || FileTypes.isAudio("") || FileTypes.isVideo(null))
        assertTrue(FileTypes.isWord("docx") && FileTypes.isWord("application/msword"))
        assertTrue(FileTypes.isPdf("application/pdf") && FileTypes.isText("text/plain"))
        assertTrue(FileTypes.isMediaFile("jpg") && !FileTypes.isMediaFile("pdf"))
        assertTrue(FileTypes.isDocumentFile("pdf") && !FileTypes.isDocumentFile("apk"))
        assertTrue(FileTypeChecker.checker.isExcelFile("application/vnd.ms-excel"))
        assertTrue(FileTypeChecker.isSupportedType(FileTypeChecker.getFileType("a.mp4")))
        assertFalse(FileTypeChecker.isSupportedType(FileTypeChecker.getFileType("a.txt")))
    }
}
