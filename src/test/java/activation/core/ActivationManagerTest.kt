package activation.core

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Bundle
import app.activation.ActivationData
import app.activation.ActivationPrefs
import app.activation.state.Logger2
import app.attribution.contract.AttributableContract
import com.elvino.transfer.main.MainActivity
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import referrer.GpInstallReferrer
import server.appserver.AppServerRule

@RunWith(RobolectricTestRunner::class)
class ActivationManagerTest {

    companion object {
        @JvmField
        @ClassRule
        val appServer = AppServerRule()
    }

    private fun asked(path: String) = appServer.server.requests.any { it["path"] == path }

    @Test
    fun appStartGetsDeviceIdSignsInAndReportsInstall() {
        // The activation state is one per process (its preferences object, the sign-in flags): start from a fresh
        // install's, whatever earlier tests left.
        ActivationPrefs.prefs = null
        ActivationManager.getInstance().apply { needSignin = true; isSigningIn = false; isInstalling = false }
        ActivationManager.getInstance().let { it.onConfigure(it.config) }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        appServer.waitFor { asked("/api/dev/device/get_did2") && ActivationData.getInstance().did.isNotEmpty() }
        val did = ActivationData.getInstance().did
        assertTrue(did.isNotEmpty())
        appServer.waitFor { asked("/api/dev/device/signin2") && asked("/api/dev/device/install2") }
        assertTrue(asked("/api/dev/device/signin2"))
        assertTrue(asked("/api/dev/device/install2"))
        assertEquals(did, appServer.server.devices.values.single())
    }

    /** The Play Store's install referrer names where the install came from; the install report carries it. */
    @Test
    fun theInstallReportCarriesThePlayStoreReferrersSourceAndCampaign() {
        val app = RuntimeEnvironment.getApplication()
        val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        val bind = Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(store)
        shadowOf(app.packageManager).apply {
            @Suppress("DEPRECATION")
            installPackage(PackageInfo().apply { packageName = store.packageName; versionCode = 80837300 })
            addServiceIfNotPresent(store)
            addIntentFilterForService(store, IntentFilter(bind.action))
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, store,
            object : IGetInstallReferrerService.Stub() {
                override fun c(request: Bundle) = Bundle().apply {
                    putString("install_referrer", "utm_source=partner_site&utm_campaign=spring")
                    putLong("referrer_click_timestamp_seconds", 1_700_000_000)
                    putLong("install_begin_timestamp_seconds", 1_700_000_060)
                }
            })
        // Configured again as on a fresh install (no channel recorded, a new referrer client): process-wide
        // state that earlier tests left would keep the app from asking the Play Store.
        ActivationPrefs.saveString("install_channel", "")
        (Logger2.getService(AttributableContract::class.java) as GpInstallReferrer).referrerClient = null
        ActivationManager.getInstance().let { it.onConfigure(it.config) }
        Robolectric.buildActivity(MainActivity::class.java).setup()

        val install = { appServer.server.requests.firstOrNull { it["path"] == "/api/dev/device/install2" && it["cha"] == "partner_site" } }
        appServer.waitFor { install() != null }
        assertEquals("spring", install()?.get("sub"))
    }
}
