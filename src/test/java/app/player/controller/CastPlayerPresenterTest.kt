package app.player.controller

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.DialogFragment
import androidx.mediarouter.media.MediaRouter
import androidx.recyclerview.widget.RecyclerView
import app.player.model.CastPlayer
import app.player.stepUntil
import app.player.wav
import app.wifi.scan.WifiScanHelper
import com.elvino.share.transfer.R
import com.elvino.transfer.feature.tvcast.CastDeviceController
import com.elvino.transfer.feature.tvcast.CAST_FRAMEWORK
import com.elvino.transfer.feature.tvcast.FireTv
import com.elvino.transfer.feature.tvcast.ShadowCastContext
import com.elvino.transfer.feature.tvcast.ShadowSessionManager
import com.elvino.transfer.feature.tvcast.provider.FlingMediaRouteProviderCompat
import com.elvino.transfer.main.awaitRow
import com.elvino.transfer.media.openPlayer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.concurrent.TimeUnit

/**
 * The player's cast item sends the playing video to the TV picked in the device list, and the
 * cast controller's play/pause, seek bar and disconnect act on the TV.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class, ShadowSessionManager::class], instrumentedPackages = [CAST_FRAMEWORK])
class CastPlayerPresenterTest {
    /** The phone's Wi-Fi address: this machine's own address on its network (loopback where it has none). */
    private val lan = NetworkInterface.getNetworkInterfaces().asSequence().flatMap { it.inetAddresses.asSequence() }
        .firstOrNull { it is Inet4Address && !it.isLoopbackAddress } ?: InetAddress.getLoopbackAddress()

    /**
     * Opens the player on two clips as the media viewer does, chooses [tv] in the device list that the more
     * menu's cast item opens, and gives the cast session's presenter and the video playing at the pick.
     */
    private fun castTo(tv: FireTv): Pair<CastPlayerPresenter, String> {
        val app = RuntimeEnvironment.getApplication()
        // The router and the controller are one per process; this test's application gets fresh ones, as MainApplication does
        MediaRouter::class.java.getDeclaredField("sGlobal").apply { isAccessible = true }.set(null, null)
        CastDeviceController::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        CastDeviceController.get().init(app)
        shadowOf(WifiScanHelper.instance.wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setInetAddress(lan) })
        // The cast presenter is one per process too: it takes this test's controller
        CastPlayerPresenter::class.java.getDeclaredField("castController").apply { isAccessible = true }
            .set(CastPlayerPresenter.getInstance(), CastDeviceController.get())
        val (activity, local) = openPlayer(wav(40.0), wav(40.0))

        activity.findViewById<View>(R.id.video_More).performClick()
        ShadowLooper.idleMainLooper()
        val menu = activity.supportFragmentManager.findFragmentByTag("VideoSettingDialogFragment") as DialogFragment
        awaitRow(menu.requireView().findViewById(R.id.recyclerView), activity.getString(R.string.video_setting_cast), R.id.tv)
            .performClick()
        ShadowLooper.idleMainLooper()
        val devices = activity.supportFragmentManager.findFragmentByTag("CastDeviceListFragment") as DialogFragment

        // The device list's search added the app's Fire TV provider; the Fling discovery reports the TV to it
        val router = MediaRouter.getInstance(app)
        router.providers.map { it.providerInstance }.filterIsInstance<FlingMediaRouteProviderCompat>().single().onDeviceAdded(tv)
        ShadowLooper.idleMainLooper()
        val row = awaitRow(devices.requireView().findViewById<RecyclerView>(R.id.recyclerView), tv.getName(), R.id.routerDeviceTv)
        // The phone's player plays on (muted) while the list is open: the TV takes the video playing at the pick
        val playing = local.playlistState.currentVideo!!.path
        row.performClick()
        return CastPlayerPresenter.getInstance() to playing
    }

    @Test
    fun thePlayingVideoGoesToTheChosenTvAndTheControllerDrivesIt() {
        val tv = FireTv(60_000)
        val (cast, playing) = castTo(tv)
        stepUntil { tv.calls.any { it.startsWith("setMediaSource:") } }
        // The TV is handed a URL on the phone's Wi-Fi address, from which it fetches the playing file's bytes
        assertEquals(1, tv.calls.count { it.startsWith("setMediaSource:http://${lan.hostAddress}:59999/") })
        assertArrayEquals(File(playing).readBytes(), tv.fetched)
        assertEquals(playing, cast.videoInfo.path)

        // The cast controller sheet drives the TV: play/pause, the seek bar, disconnect
        val view = (cast.dialog as DialogFragment).requireView()
        val playPause = view.findViewById<ViewGroup>(R.id.castControllerView).getChildAt(0)
        val castDevice = CastDeviceController.get()
        stepUntil { castDevice.isPlaying() }
        playPause.performClick()
        stepUntil { "pause" in tv.calls && !castDevice.isPlaying() }
        assertFalse(castDevice.isPlaying())
        playPause.performClick()
        stepUntil { "play" in tv.calls && castDevice.isPlaying() }
        assertTrue(castDevice.isPlaying())

        val seekBar = view.findViewById<SeekBar>(R.id.seekbar)
        // The sheet learns the length from the TV's reports as it plays
        repeat(2) {
            tv.playFor(1000)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
        assertEquals(60_000, seekBar.max)
        val drag = shadowOf(seekBar).onSeekBarChangeListener
        drag.onStartTrackingTouch(seekBar)
        seekBar.progress = 20_000
        drag.onStopTrackingTouch(seekBar)
        stepUntil { "seek:20000" in tv.calls }
        assertTrue(tv.calls.toString(), "seek:20000" in tv.calls)

        view.findViewById<View>(R.id.ivClose).performClick()
        stepUntil { "stop" in tv.calls && cast.context == null }
        assertTrue(tv.calls.toString(), "stop" in tv.calls)
        assertNull(cast.context)
        assertNull(castDevice.getConnectedDevice())
    }

    /** A TV that can't play the video: the player's cast error shows and the cast session ends. */
    @Test
    fun aTvThatRefusesTheVideoEndsTheCastWithTheErrorShown() {
        val tv = FireTv(60_000).apply { refuse = true }
        val (cast, _) = castTo(tv)
        stepUntil { cast.context == null }
        ShadowLooper.idleMainLooper()
        assertEquals(1, tv.calls.count { it.startsWith("setMediaSource:") })
        assertEquals(
            RuntimeEnvironment.getApplication().getString(R.string.tv_cast_google_cast_play_error),
            ShadowToast.getTextOfLatestToast()
        )
        assertNull(CastPlayer.instance.dialog)
    }

    /** A tap on the controller's play/pause circle, beside its icon, pauses the TV once. */
    @Test
    fun aTapOnThePlayCircleBesideItsIconPausesTheTvOnce() {
        val tv = FireTv(60_000)
        val (cast, _) = castTo(tv)
        val castDevice = CastDeviceController.get()
        stepUntil { castDevice.isPlaying() }
        val ring = (cast.dialog as DialogFragment).requireView().findViewById<ViewGroup>(R.id.castControllerView)
        ring.measure(0, 0)
        ring.layout(0, 0, ring.measuredWidth, ring.measuredHeight)
        // Inside the centre circle (radius 0.22 of the width), outside the 45dp icon in its middle
        val x = ring.width * 0.68f
        val y = ring.height * 0.5f
        val before = tv.calls.size
        val down = SystemClock.uptimeMillis()
        ring.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        ring.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        stepUntil { "pause" in tv.calls.drop(before) }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(tv.calls.toString(), listOf("pause"), tv.calls.drop(before).filter { it == "play" || it == "pause" })
    }
}
