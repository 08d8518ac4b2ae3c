package com.elvino.transfer.main

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.media.MediaScannerConnection.OnScanCompletedListener
import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.elvino.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShareInTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Another app's Share opens this app with the files in EXTRA_STREAM, which it takes or refuses on a background thread. */
    private fun shareIn(intent: Intent): MainActivity {
        val activity = startApp(intent)
        val end = System.currentTimeMillis() + 30_000
        while (intent.hasExtra(Intent.EXTRA_STREAM) && ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
        return activity
    }

    /** What the app handed to the system's media scanner, which then gives the shared files back. */
    private fun scanned() = ShadowMediaScannerConnection.getSavedPaths()

    private fun file(dir: File, name: String, bytes: Int) =
        File(dir, name).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes) { 1 }) }

    /** The system's media scanner: it reports each path back, as a file it keeps no entry for. */
    @Implements(MediaScannerConnection::class)
    class ScannerShadow {
        companion object {
            @JvmStatic @Implementation
            fun scanFile(context: Context, paths: Array<String>, types: Array<String>?, callback: OnScanCompletedListener?) {
                paths.forEach { callback?.onScanCompleted(it, null) }
            }
        }
    }

    @Test
    @Config(shadows = [ScannerShadow::class])
    fun filesSharedFromAnotherAppArePreselectedAndTheSendFlowStarts() {
        val a = file(Environment.getExternalStorageDirectory(), "Download/a.jpg", 10)
        val b = file(Environment.getExternalStorageDirectory(), "Download/b.pdf", 20)
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(
            Intent.EXTRA_STREAM, arrayListOf(Uri.fromFile(a), Uri.fromFile(b))
        )
        val activity = shareIn(intent)
        // Taken once: the stream is removed so that a later resume does not take it again.
        assertFalse(intent.hasExtra(Intent.EXTRA_STREAM))
        // Home hands the files to the picker, which selects them and presses Send after 500 ms each.
        val end = System.currentTimeMillis() + 30_000
        while (nav(activity).currentDestination?.id != R.id.permissionDescFragment && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }

        val selected = ViewModelProvider(activity).get(SenderFileSelectedViewModel::class.java).getSelectFileList()
        assertEquals(setOf(a.path, b.path), selected.map { it.filePath }.toSet())
        assertEquals(R.id.permissionDescFragment, nav(activity).currentDestination?.id)
        assertEquals("TYPE_SENDER", nav(activity).currentBackStackEntry!!.arguments!!.getString("pageType"))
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
