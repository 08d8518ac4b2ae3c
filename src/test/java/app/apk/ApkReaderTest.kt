package app.apk

import android.os.Environment
import android.provider.MediaStore
import app.common.AppContext
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Apps category / storage apps: APK files that MediaStore lists under a folder. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApkReaderTest {
    private val root: File get() = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        AppContext.context = RuntimeEnvironment.getApplication()
        MediaStoreTestProvider.install()
    }

    private fun apk(relative: String, modified: Long, owner: String?, onDisk: Boolean = true): File {
        val file = File(root, relative)
        MediaStoreTestProvider.add(MediaStore.Files.getContentUri("external"), file,
            "application/vnd.android.package-archive", modified, onDisk) {
            put(MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME, owner)
        }
        return file
    }

    @Test
    fun findApksListsExistingApksUnderTheFolderNewestFirst() {
        val old = apk("Download/old.apk", 1_600_000_000, null)
        val new = apk("Download/sub/new.apk", 1_700_000_000, "com.browser")
        apk("Download/gone.apk", 1_650_000_000, null, onDisk = false)
        apk("Music/other.apk", 1_750_000_000, null)

        val found = ApkReader().findApks(File(root, "Download").absolutePath)

        assertEquals(listOf(new.absolutePath, old.absolutePath), found.map { it.path })
        val first = found[0] as com.elvino.transfer.model.ApkFile
        assertEquals(1_700_000_000_000L, first.modifyDate)
        assertEquals("com.browser", first.packageName)
        assertEquals("new.apk", first.name)
        assertEquals(3, first.fileType)
    }

    @Test
    fun findApksGivesAnEmptyListForAMissingOrEmptyRoot() {
        apk("Download/a.apk", 1_700_000_000, null)
        assertTrue(ApkReader().findApks(null).isEmpty())
        assertTrue(ApkReader().findApks("").isEmpty())
        assertTrue(ApkReader().findApks(File(root, "NoSuchDir").absolutePath).isEmpty())
    }
}
