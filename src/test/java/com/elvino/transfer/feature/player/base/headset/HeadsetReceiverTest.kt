package com.elvino.transfer.feature.player.base.headset

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import org.robolectric.RuntimeEnvironment
import com.elvino.transfer.feature.player.base.CatchMediaButtonReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HeadsetReceiverTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun mediaButton(keyCode: Int, action: Int = KeyEvent.ACTION_UP) =
        Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(action, keyCode))

    @Before
    fun reset() {
        HeadsetReceiver.clickCount = 0
    }

    @Test
    fun mediaButtonsReachBothReceiversOfTheManifest() {
        val names = context.packageManager.queryBroadcastReceivers(Intent(Intent.ACTION_MEDIA_BUTTON), 0)
            .map { it.activityInfo.name }
        assertTrue(names.contains(HeadsetReceiver::class.java.name))
        assertTrue(names.contains(CatchMediaButtonReceiver::class.java.name))
    }

    @Test
    fun hookClicksAreCountedOnReleaseAndResetAfterOneSecond() {
        val receiver = HeadsetReceiver()
        receiver.onReceive(context, mediaButton(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN))
        assertEquals(0, HeadsetReceiver.clickCount)
        receiver.onReceive(context, mediaButton(KeyEvent.KEYCODE_HEADSETHOOK))
        receiver.onReceive(context, mediaButton(KeyEvent.KEYCODE_HEADSETHOOK))
        assertEquals(2, HeadsetReceiver.clickCount)
        // Other keys are handled at once and leave the count alone.
        receiver.onReceive(context, mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT))
        assertEquals(2, HeadsetReceiver.clickCount)
        val deadline = System.currentTimeMillis() + 30_000
        while (HeadsetReceiver.clickCount != 0 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(0, HeadsetReceiver.clickCount)
    }

    @Test
    fun thePauseKeyIsHandledAtOnce() {
        HeadsetReceiver().onReceive(context, mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE))
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowLog.getLogsForTag("HeadsetReceiver").any { it.msg == "playOrPause" })
        assertEquals(0, HeadsetReceiver.clickCount)
    }

    @Test
    fun mediaButtonWithoutAMediaServiceIsSwallowed() {
        // No MediaBrowserService handles MEDIA_BUTTON in this app: the androidx receiver throws,
        // and with no MediaControlCheck registered the error is only logged.
        CatchMediaButtonReceiver().onReceive(context, mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY))
    }
}
