package com.elvino.transfer.share

import android.net.wifi.WifiConfiguration
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.connectivity.HotspotHelper
import app.share.core.server.ShareApkWebServer
import com.elvino.share.transfer.R
import com.elvino.transfer.main.dropHotspotHelper
import com.elvino.transfer.main.nav
import com.elvino.transfer.main.startApp
import com.elvino.transfer.model.HotspotModel
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class HotspotShareApkTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = dropHotspotHelper()

    @Test
    fun stepOneShowsTheHotspotNameAndPasswordOnceItIsOpen() {
        val activity = startApp()
        val nav = nav(activity)
        nav.navigate(R.id.hotspotShareApkOneFragment)
        ShadowLooper.idleMainLooper()
        val next = activity.findViewById<View>(R.id.nextTv)
        assertFalse(next.isEnabled)

        // The system reports the local-only hotspot it opened.
        HotspotHelper.getInstance().hotspotLiveData.value = HotspotModel().apply {
            handleType = 100
            statusCode = 200
            wifiConfiguration = WifiConfiguration().apply { SSID = "elviNo-42"; preSharedKey = "pass1234" }
        }
        ShadowLooper.idleMainLooper()

        assertEquals("elviNo-42", activity.findViewById<TextView>(R.id.wifiNameTv).text.toString())
        assertEquals("pass1234", activity.findViewById<TextView>(R.id.wifiPasswordTv).text.toString())
        assertTrue(next.isEnabled)
        next.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.hotspotShareApkTwoFragment, nav.currentDestination?.id)
    }

    @Test
    fun theWebServerHandsTheAppsApkToTheBrowser() {
        val apk = File(app.cacheDir, "base.apk").apply { writeBytes(byteArrayOf(0x50, 0x4B, 3, 4, 9)) }
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.sourceDir = apk.path
        val activity = startApp()
        val server = ShareApkWebServer(0, ViewModelProvider(activity).get(InviteInstallViewModel::class.java))
        server.start()
        try {
            val connection = URL("http://127.0.0.1:${server.listeningPort}/").openConnection() as HttpURLConnection
            assertEquals(200, connection.responseCode)
            assertEquals("application/vnd.android.package-archive", connection.contentType)
            assertTrue(connection.getHeaderField("Content-Disposition").endsWith(".apk\""))
            assertArrayEquals(apk.readBytes(), connection.inputStream.use { it.readBytes() })
        } finally {
            server.stop()
        }
    }
}
