package app.vdm.cache

import app.apk.VidManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** What the partner downloader's provider answers, and whether the partner is then pulled up. */
@RunWith(RobolectricTestRunner::class)
class VdmFileRepositoryTest {
    private val context get() = RuntimeEnvironment.getApplication()

    private fun answer(code: String) {
        PartnerFiles.rows = listOf(arrayOf(code, "message"))
    }

    @Test
    fun errorRowsBecomeTheirExceptionsAndOnlyAMissingPermissionOrAStartingPartnerHoldBackThePullUp() {
        PartnerFiles.install()
        val repository = VdmFileRepository(context)
        answer("noStoragePermission")
        assertThrows(VdmPermissionException::class.java) { repository.listFiles(null, true) }
        assertTrue(VidManager.hasPendingData(context))
        answer("vidmateIsStarting")
        assertThrows(VdmServiceStartingException::class.java) { repository.listFiles(null, true) }
        assertTrue(VidManager.hasPendingData(context))
        answer("illegalArgument")
        assertThrows(VdmIllegalArgumentException::class.java) { repository.listFiles(null, true) }
        assertFalse(VidManager.hasPendingData(context))
        answer("diskFull")
        assertEquals("diskFullmessage", assertThrows(VdmException::class.java) { repository.listFiles(null, true) }.message)
    }

    @Test
    fun everyListingClosesTheProvidersCursor() {
        PartnerFiles.install()
        val repository = VdmFileRepository(context)
        PartnerFiles.rows = listOf(arrayOf("a.mp4", 10L, "/download/a.mp4", "video/mp4", "", 0L, 0, "a", null, null, null, null, null, null))
        assertEquals("a.mp4", repository.listFiles(null, true)!!.single().name)
        assertTrue(PartnerFiles.last!!.isClosed)
        answer("noStoragePermission")
        assertThrows(VdmPermissionException::class.java) { repository.listFiles(null, true) }
        assertTrue(PartnerFiles.last!!.isClosed)
    }
}
