package com.elvino.transfer.feature.tvcast

import android.content.Context
import android.content.IntentFilter
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaRouteDescriptor
import androidx.mediarouter.media.MediaRouteProvider
import androidx.mediarouter.media.MediaRouteProviderDescriptor
import androidx.mediarouter.media.MediaRouter
import androidx.recyclerview.widget.RecyclerView
import calbedor.controller.PlayerDevice
import com.elvino.transfer.feature.player.ui.ui.dialog.CastDeviceDialog
import com.elvino.transfer.feature.tvcast.provider.FlingMediaRouteProviderCompat
import com.player.ui.R
import media.player.api.MediaInfo2
import media.player.api.Player
import media.player.api.PlayerStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** A Chromecast on the Wi-Fi, as Play services' cast provider publishes it. */
class ChromecastProvider(context: Context) : MediaRouteProvider(context) {
    init {
        val control = IntentFilter().apply { addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK) }
        descriptor = MediaRouteProviderDescriptor.Builder().addRoute(
            MediaRouteDescriptor.Builder("cc1", "Kitchen").addControlFilter(control)
                .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE).build()
        ).build()
    }
}

/** The Fire TV's part: keeps what it is asked and answers at once, as a TV on the LAN does. */
class FireTv : PlayerDevice {
    val calls = ArrayList<String>()

    class Done<T>(private val value: T?) : PlayerDevice.PlayerFuture<T> {
        override fun addCallback(callback: PlayerDevice.FutureListener<T>) = callback.onComplete(this)
        override fun cancel(mayInterrupt: Boolean) = false
        override fun isCancelled() = false
        override fun isDone() = true
        @Suppress("UNCHECKED_CAST")
        override fun get(): T = value as T
        override fun get(timeout: Long, unit: TimeUnit): T = get()
    }

    private fun <T> call(name: String, value: T? = null): PlayerDevice.PlayerFuture<T> {
        calls.add(name)
        return Done(value)
    }

    override fun getId() = "firetv-1"
    override fun getName() = "Living room Fire TV"
    override fun isMimeTypeSupported(mimeType: String) = call("mime", true)
    override fun isMute() = call("isMute", false)
    override fun setMute(mute: Boolean) = call<Void>("mute")
    override fun getMediaInfo() = call<MediaInfo2>("info")
    override fun getPosition() = call("position", 0L)
    override fun getVolume() = call("volume", 1.0)
    override fun setVolume(volume: Double) = call<Void>("setVolume")
    override fun getDuration() = call("duration", 0L)
    override fun getStatus() = call("status", PlayerStatus(PlayerStatus.PlaybackState.Playing, PlayerStatus.QualityLevel.Good))
    override fun addStatusListener(listener: Player.StatusListener) = call<Void>("addStatusListener")
    override fun removeStatusListener(listener: Player.StatusListener) = call<Void>("removeStatusListener")
    override fun play() = call<Void>("play")
    override fun pause() = call<Void>("pause")
    override fun stop() = call<Void>("stop")
    override fun sendCommand(command: String) = call<Void>("command")
    override fun setUpdateInterval(microseconds: Long) = call<Void>("interval")
    override fun seek(mode: Player.SeekMode, pos: Long) = call<Void>("seek:$pos")
    override fun setMediaSource(mediaLoc: String, mediaType: String, autoplay: Boolean, loopback: Boolean) =
        call<Void>("setMediaSource:$mediaLoc")
    override fun setStyleData(styleJson: String) = call<Void>("style")
}

@RunWith(RobolectricTestRunner::class)
class CastDeviceControllerTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var router: MediaRouter
    private lateinit var controller: CastDeviceController
    private val chromecast by lazy { ChromecastProvider(context) }
    private val fling by lazy { FlingMediaRouteProviderCompat(context, "amzn.thin.pl") }

    @Before
    fun setUp() {
        // The router and the controller are one per process; each test's application gets fresh ones.
        MediaRouter::class.java.getDeclaredField("sGlobal").apply { isAccessible = true }.set(null, null)
        CastDeviceController::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        router = MediaRouter.getInstance(context)
        controller = CastDeviceController.get()
        controller.init(context)
    }

    @After
    fun tearDown() {
        router.removeProvider(chromecast)
        router.removeProvider(fling)
        idle(0)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /** I1: a Chromecast and a Fire TV on the Wi-Fi show in the device list; picking the Fire TV casts to it. */
    @Test
    fun foundTvsAreListedAndTheChosenFireTvPlaysTheVideo() {
        // Without Play services (as on this test host) the search stops at the Google Cast player, before
        // it adds the Fire TV provider; the Chromecast and the Fire TV provider come in here as on a phone.
        controller.startSearchDevices()
        router.addProvider(chromecast)
        router.addProvider(fling)
        router.addCallback(controller.getRouteSelector(), object : MediaRouter.Callback() {}, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)
        val tv = FireTv()
        fling.onDeviceAdded(tv)
        idle(0)

        val devices = controller.getCastDeviceList()
        assertEquals(listOf("Kitchen", "Living room Fire TV"), devices.map { it.name })

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = CastDeviceDialog(activity)
        dialog.show()
        idle(0)
        assertEquals(3, dialog.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter!!.itemCount)
        dialog.dismiss()

        controller.connectedDevice(devices[1], false, "test")
        assertEquals("FIRE_TV", controller.getCurrentCastDeviceType())
        controller.play("http://127.0.0.1:8080/movie.mp4", 30000L, "Movie")
        repeat(4) { idle(500) }
        assertEquals("FireTvCastPlayer", controller.getCastPlayerType())
        assertTrue(tv.calls.toString(), tv.calls.contains("setMediaSource:http://127.0.0.1:8080/movie.mp4"))
        assertTrue(tv.calls.toString(), tv.calls.contains("seek:30000"))
    }
}
