package com.elvino.transfer.info

import android.content.Context
import android.view.View
import android.widget.TextView
import com.elvino.share.transfer.R
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.nav
import com.elvino.transfer.model.DebugSetting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DebugSettingTest {

    @Test
    fun tenLogoTapsShowTheDebugMenuWhichOpensTheDebugPageAndItsSwitch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        nav(activity).navigate(R.id.aboutFragment)
        ShadowLooper.idleMainLooper()
        assertEquals("Version 1.0", activity.findViewById<TextView>(R.id.versionTv).text.toString())
        val menu = activity.findViewById<View>(R.id.menuIv)
        assertEquals(View.GONE, menu.visibility)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("spfile", Context.MODE_PRIVATE)

        repeat(AboutFragment.MAX_DEBUG_COUNT - 1) { activity.findViewById<View>(R.id.logoIv).performClick() }
        assertFalse(prefs.getBoolean(AboutFragment.DEBUG_SETTING, false))
        activity.findViewById<View>(R.id.logoIv).performClick()
        assertTrue(prefs.getBoolean(AboutFragment.DEBUG_SETTING, false))
        assertEquals(View.VISIBLE, menu.visibility)

        menu.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.debugSettingFragment, nav(activity).currentDestination?.id)

        assertFalse(DebugSetting.isSendDebugWindow)
        (activity.findViewById<View>(R.id.debugTitleTv).parent as View).performClick()
        assertTrue(DebugSetting.isSendDebugWindow)
        DebugSetting.isSendDebugWindow = false
    }
}
