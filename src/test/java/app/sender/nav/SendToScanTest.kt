package app.sender.nav

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Environment
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.connectivity.PermissionGroups
import app.connectivity2.setWifiForChecks
import app.transfer.file.LocalFile
import com.elvino.share.transfer.R
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The picker's Send with files picked runs the pre-flight checks and goes on to the sender. */
@RunWith(RobolectricTestRunner::class)
class SendToScanTest {

    private val app = RuntimeEnvironment.getApplication()
    private val wifi = app.getSystemService(WifiManager::class.java)

    /** Switches Wi-Fi, also on the manager that ConnectivityHelper took from the first test's application. */
    private fun setWifi(on: Boolean) = setWifiForChecks(wifi, on)

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        )
        setWifi(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    /** Opens the picker with one file picked, presses Send and returns the destination it ends on. */
    private fun pickAndSend(): Int? {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment).navController
        nav.navigate(R.id.mainFragment)
        ShadowLooper.idleMainLooper()
        val file = File(Environment.getExternalStorageDirectory(), "notes.txt").apply { parentFile!!.mkdirs(); writeText("hello") }
        ViewModelProvider(activity)[SenderFileSelectedViewModel::class.java].selectFile(LocalFile(null, file.absolutePath), "file_tab")
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(R.id.sendCl).performClick()
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS)
        return nav.currentDestination?.id
    }

    @Test
    fun sendWithFilesPickedAndEverythingOnOpensTheScanPage() {
        assertEquals(R.id.senderScanFragment, pickAndSend())
    }

    @Test
    fun sendWithWifiOffFirstExplainsThePermissions() {
        setWifi(false)
        assertEquals(R.id.permissionDescFragment, pickAndSend())
        // Once the explanation was read, the next send goes on to the settings it lacks.
        app.getSharedPreferences("spfile", Context.MODE_PRIVATE).edit().putBoolean("PERMISSION_DESC_SENDER", true).commit()
        assertEquals(R.id.permissionGuideFragment, pickAndSend())
    }

    @Test
    fun theSendersChecksNeedCameraWifiAndLocation() {
        assertTrue(PermissionGroups.isSendReady())
        assertTrue(PermissionGroups.isPageReady("TYPE_SENDER"))
        assertFalse(PermissionGroups.isPageReady(""))
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        assertFalse(PermissionGroups.isSendReady())
        assertFalse(PermissionGroups.isPageReady("TYPE_SENDER"))
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        setWifi(false)
        assertFalse(PermissionGroups.isSendReady())
        setWifi(true)
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        assertFalse(PermissionGroups.isSendReady())
        assertFalse(PermissionGroups.isPageReady("TYPE_SENDER"))
        // The receiver's page does not ask for the camera.
        assertTrue(PermissionGroups.isPageReady("TYPE_RECEIVE"))
    }
}
