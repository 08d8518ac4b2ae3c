package com.elvino.transfer.main

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.navigation.fragment.NavHostFragment
import com.elvino.share.transfer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareInTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Another app's Share opens this app with the files in EXTRA_STREAM. */
    private fun shareIn(intent: Intent): MainActivity {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        repeat(50) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        return activity
    }

    /** What the app handed to the system's media scanner, which then gives the shared files back. */
    private fun scanned() = ShadowMediaScannerConnection.getSavedPaths()

    private fun file(dir: File, name: String, bytes: Int) =
        File(dir, name).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes) { 1 }) }

    @Test
    fun filesSharedFromAnotherAppAreTakenInOnTheHomePage() {
        val a = file(Environment.getExternalStorageDirectory(), "Download/a.jpg", 10)
        val b = file(Environment.getExternalStorageDirectory(), "Download/b.pdf", 20)
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(
            Intent.EXTRA_STREAM, arrayListOf(Uri.fromFile(a), Uri.fromFile(b))
        )
        val activity = shareIn(intent)

        assertEquals(setOf(a.path, b.path), scanned().toSet())
        // Taken once: the stream is removed so that a later resume does not take it again.
        assertFalse(intent.hasExtra(Intent.EXTRA_STREAM))
        val host = activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment
        assertEquals(R.id.homeFragment, host.navController.currentDestination?.id)
    }

    @Test
    fun privateEmptyAndMissingFilesAreNotTaken() {
        val private = file(app.filesDir, "secret.txt", 10)
        val empty = file(Environment.getExternalStorageDirectory(), "empty.txt", 0)
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(
            Intent.EXTRA_STREAM, arrayListOf(Uri.fromFile(private), Uri.fromFile(empty))
        )
        shareIn(intent)

        assertTrue(scanned().isEmpty())
        assertTrue(intent.hasExtra(Intent.EXTRA_STREAM))
        assertEquals("The file does not exist", ShadowToast.getTextOfLatestToast())
    }
}
