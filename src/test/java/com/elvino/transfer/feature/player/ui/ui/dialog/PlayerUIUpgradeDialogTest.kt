package com.elvino.transfer.feature.player.ui.ui.dialog

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerUIUpgradeDialogTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val store = "https://play.google.com/store/apps/details?id=${activity.packageName}"
    private var closed = 0

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun upgradeDialog() = PlayerUIUpgradeDialog(activity) { closed++ }.also { it.show(); idle() }

    @Test
    fun upgradeOpensTheStoreListingAndCloseEndsThePrompt() {
        val listing = ComponentName("store", "Listing")
        shadowOf(activity.packageManager).addActivityIfNotPresent(listing)
        shadowOf(activity.packageManager).addIntentFilterForActivity(listing,
            IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        val dialog = upgradeDialog()

        dialog.findViewById<View>(R.id.btnUpgrade)!!.performClick()
        idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(store, started.dataString)
        assertTrue(dialog.isShowing)
        assertEquals(0, closed)

        dialog.findViewById<View>(R.id.ivClose)!!.performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(1, closed)
    }

    @Test
    fun withNothingToOpenTheLinkNoActivityStarts() {
        val dialog = upgradeDialog()
        dialog.findViewById<View>(R.id.btnUpgrade)!!.performClick()
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(dialog.isShowing)
    }
}
