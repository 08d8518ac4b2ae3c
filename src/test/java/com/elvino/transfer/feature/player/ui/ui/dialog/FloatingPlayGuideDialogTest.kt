package com.elvino.transfer.feature.player.ui.ui.dialog

import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.activation.state.Logger2
import app.player.permission.OverlayPermission
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class FloatingPlayGuideDialogTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val results = mutableListOf<Boolean>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun showGuide() = FloatingPlayGuideDialog(activity, null) { results += it }.also { it.show(); idle() }

    @Test
    fun withOverlayPermissionTryItTurnsFloatingPlayOn() {
        ShadowSettings.setCanDrawOverlays(true)
        val guide = showGuide()
        guide.findViewById<View>(R.id.tvPositive)!!.performClick()
        idle()
        assertFalse(guide.isShowing)
        assertEquals(listOf(true), results)
        assertTrue(Logger2.getBoolean("sw_floting_play", false))
    }

    @Test
    fun withoutPermissionTheAuthorizationDialogAsksAndCancelReportsFalse() {
        ShadowSettings.setCanDrawOverlays(false)
        val guide = showGuide()
        guide.findViewById<View>(R.id.tvPositive)!!.performClick()
        idle()
        val auth = ShadowDialog.getLatestDialog() as FloatAuthorizationDialog
        assertTrue(auth.isShowing)
        assertEquals("guide", auth.from)

        auth.findViewById<View>(R.id.tvNegative)!!.performClick()
        idle()
        assertFalse(auth.isShowing)
        assertEquals(listOf(false), results)
    }

    @Test
    fun authorizationOpensTheOverlaySettingsOfThisApp() {
        ShadowSettings.setCanDrawOverlays(false)
        val auth = FloatAuthorizationDialog(activity, null, null, "guide").also { it.show(); idle() }
        auth.findViewById<View>(R.id.tvPositive)!!.performClick()
        idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.intent.action)
        assertEquals("package:" + activity.packageName, started.intent.dataString)
        assertTrue(OverlayPermission.overlayChecked)
        assertTrue(results.isEmpty())
    }
}
