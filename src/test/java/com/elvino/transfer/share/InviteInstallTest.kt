package com.elvino.transfer.share

import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.common.FileUtils
import app.common.PackageHelper
import app.hotspot.FirstRunFlags
import com.elvino.share.transfer.R
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.dropHotspotHelper
import com.elvino.transfer.main.nav
import com.elvino.transfer.main.page
import com.elvino.transfer.main.startApp
import com.elvino.transfer.qrcode.viewmodel.QRCodeViewModel
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import e.k.a.e.d.l.t.b as ChannelApk
import org.json.JSONObject

@RunWith(RobolectricTestRunner::class)
class InviteInstallTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = dropHotspotHelper()

    /** Home's "Invite friends" opens the invite page. */
    private fun openInvite(): MainActivity {
        val activity = startApp()
        activity.findViewById<View>(R.id.inviteCl).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.inviteInstallFragment, nav(activity).currentDestination?.id)
        return activity
    }

    /** Installs an app whose activity takes this action and type. */
    private fun handle(packageName: String, action: String, type: String) {
        val component = ComponentName(packageName, "$packageName.ShareActivity")
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().also { it.packageName = packageName })
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(action).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType(type)
        })
    }

    @Test
    fun linkShareSendsThePlayStoreLinkThroughTheSystemShare() {
        handle("other.app", Intent.ACTION_SEND, "text/plain")
        val activity = openInvite()
        assertEquals("Invite friends to install", activity.findViewById<TextView>(R.id.titleTv).text.toString())

        activity.findViewById<View>(R.id.linkShareLl).performClick()

        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains(InviteInstallFragment.SHARE_URL))
    }

    /** A one-entry zip with an APK Signing Block (one pair) before its central directory, as a v2-signed APK has. */
    private fun writeSignedApk(file: File) {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { it.putNextEntry(ZipEntry("classes.dex")); it.write(1); it.closeEntry() }
        val zip = out.toByteArray()
        val eocd = zip.size - 22
        val cd = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(eocd + 16)
        val block = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN).putLong(40).putLong(8).putInt(0x7109871a)
            .putInt(0).putLong(40).put("APK Sig Block 42".toByteArray()).array()
        ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).putInt(eocd + 16, cd + block.size)
        file.writeBytes(zip.copyOfRange(0, cd) + block + zip.copyOfRange(cd, zip.size))
    }

    @Test
    fun bluetoothShareAsksOnceThenSendsTheApkStraightToBluetooth() {
        val apk = File(app.cacheDir, "base.apk").apply { writeSignedApk(this) }
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.sourceDir = apk.path
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        handle("com.android.bluetooth", Intent.ACTION_SEND, "*/*")
        FirstRunFlags.isFirstRun = true
        val activity = openInvite()

        activity.findViewById<View>(R.id.bluetoothCl).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = page(activity).childFragmentManager.fragments.filterIsInstance<CustomDialog>().single()
        dialog.requireView().findViewById<View>(com.elvino.transfer.R.id.positiveTv).performClick()

        var sent: Intent? = null
        val end = System.currentTimeMillis() + 30_000
        while (sent == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            sent = shadowOf(activity).nextStartedActivity
            if (sent == null) Thread.sleep(20)
        }
        assertNotNull(sent)
        assertEquals("com.android.bluetooth", sent!!.`package`)
        val stream = sent!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.elvino.share.transfer.fileProvider", stream.authority)
        assertTrue(!FirstRunFlags.isFirstRun)
        // What goes out is the renamed copy, carrying the invite's channel info; the installed APK stays as it was.
        val copy = File(FileUtils.getCategoryDir(3), InviteInstallViewModel.INVITE).listFiles()!!.single()
        assertTrue(copy.name, copy.name.endsWith("_" + PackageHelper.getCurrentVersionName() + ".apk"))
        assertEquals(copy.name, stream.lastPathSegment)
        assertEquals("invite_page", JSONObject(ChannelApk.a(copy)).getString("pub"))
        assertEquals(null, ChannelApk.a(apk))
    }

    @Test
    fun whatsAppShareWithoutWhatsAppOnlyTellsTheUser() {
        val activity = openInvite()
        activity.findViewById<View>(R.id.whatsAppShareLl).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun qrCodeDialogShowsThisAppsStoreLinkAsAQrCode() {
        val activity = openInvite()
        activity.findViewById<View>(R.id.qrCodeShareLl).performClick()
        ShadowLooper.idleMainLooper()

        val dialog = page(activity).parentFragmentManager.findFragmentByTag(InviteInstallFragment.TAG) as ShareQrCodeFragment
        val code = dialog.requireView().findViewById<ImageView>(R.id.optionCodeIv2)
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (code.drawable != null) break
            Thread.sleep(20)
        }
        assertNotNull(code.drawable)
        val bitmap = ViewModelProvider(dialog).get(QRCodeViewModel::class.java).qrCodeBitmapLiveData.value!!
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertTrue(text, text.startsWith("https://play.google.com/store/apps/details?id=com.elvino.share.transfer&"))
        assertTrue(text, text.contains("utm_source%3DQRcode"))
    }

    @Test
    fun hotspotShareFromHomePassesThePermissionPageToTheHotspotPage() {
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        val activity = openInvite()
        activity.findViewById<View>(R.id.wifiCl).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.hotspotShareApkOneFragment, nav(activity).currentDestination?.id)
        val permission = nav(activity).previousBackStackEntry!!
        assertEquals(R.id.permissionGuideFragment, permission.destination.id)
        assertEquals("TYPE_INVITE_INSTALL_APK_SENDER", permission.arguments!!.getString("type"))
    }

    @Test
    fun helpFromTheInvitePageHasNoInviteButtonButFromTheSenderItLeadsBack() {
        val activity = openInvite()
        activity.findViewById<View>(R.id.menuIv).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.helpFragment, nav(activity).currentDestination?.id)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.inviteInstallTv).visibility)

        nav(activity).navigate(R.id.helpFragment, android.os.Bundle().apply {
            putBoolean("isHasInviteButton", true)
            putString("from", "sender")
        })
        ShadowLooper.idleMainLooper()
        page(activity).requireView().findViewById<View>(R.id.inviteInstallTv).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.inviteInstallFragment, nav(activity).currentDestination?.id)
        assertEquals("sender", nav(activity).currentBackStackEntry!!.arguments!!.getString("from"))
    }

    @Test
    fun homeShareGuideOpensTheHowToSharePage() {
        val activity = startApp()
        activity.findViewById<View>(R.id.shareHelperIv).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.shareHelpFragment, nav(activity).currentDestination?.id)
        assertEquals("How to share", activity.findViewById<TextView>(R.id.titleTv).text.toString())
    }
}
