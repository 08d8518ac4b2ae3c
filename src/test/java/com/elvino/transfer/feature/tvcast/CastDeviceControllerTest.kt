package com.elvino.transfer.feature.tvcast

import android.content.Context
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaRouteDescriptor
import androidx.mediarouter.media.MediaRouteProvider
import androidx.mediarouter.media.MediaRouteProviderDescriptor
import androidx.mediarouter.media.MediaRouter
import androidx.recyclerview.widget.RecyclerView
import calbedor.controller.PlayerDevice
import com.elvino.transfer.feature.player.ui.ui.dialog.CastDeviceDialog
import com.elvino.transfer.feature.player.ui.ui.fragment.CastDeviceListFragment
import com.elvino.transfer.feature.tvcast.provider.FlingMediaRouteProviderCompat
import com.player.ui.R
import media.player.api.MediaInfo2
import media.player.api.Player
import media.player.api.PlayerStatus
import org.junit.After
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
import org.robolectric.annotation.Config
import java.net.URL
import java.util.concurrent.ExecutionException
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

/**
 * The Fire TV's part: keeps what it is asked, fetches and plays the media it is given ([length] ms long), and answers
 * at once and reports its state to its listeners, as a TV on the LAN does.
 */
class FireTv(private val length: Long = 0L) : PlayerDevice {
    val calls = ArrayList<String>()
    /** The bytes the TV fetched from the last media it was given; null when that was no URL it could fetch. */
    var fetched: ByteArray? = null
    /** A TV that can't play what it is given answers the media with an error. */
    var refuse = false
    private val listeners = ArrayList<Player.StatusListener>()
    private var state = PlayerStatus.PlaybackState.NoSource
    private var position = 0L

    class Done<T>(private val value: T?) : PlayerDevice.PlayerFuture<T> {
        override fun addCallback(callback: PlayerDevice.FutureListener<T>) = callback.onComplete(this)
        override fun cancel(mayInterrupt: Boolean) = false
        override fun isCancelled() = false
        override fun isDone() = true
        @Suppress("UNCHECKED_CAST")
        override fun get(): T = value as T
        override fun get(timeout: Long, unit: TimeUnit): T = get()
    }

    class Failed<T> : PlayerDevice.PlayerFuture<T> {
        override fun addCallback(callback: PlayerDevice.FutureListener<T>) = callback.onComplete(this)
        override fun cancel(mayInterrupt: Boolean) = false
        override fun isCancelled() = false
        override fun isDone() = true
        override fun get(): T = throw ExecutionException(IllegalStateException("unsupported media"))
        override fun get(timeout: Long, unit: TimeUnit): T = get()
    }

    private fun <T> call(name: String, value: T? = null): PlayerDevice.PlayerFuture<T> {
        calls.add(name)
        return Done(value)
    }

    /** Does [name] and tells the listeners the state it leaves. */
    private fun act(name: String, next: PlayerStatus.PlaybackState, at: Long = position): PlayerDevice.PlayerFuture<Void> {
        state = next
        position = at
        report()
        return call(name)
    }

    private fun report() = listeners.toList().forEach { it.onStatusChanged(PlayerStatus(state, PlayerStatus.QualityLevel.Good), position) }

    /** Plays on for [ms] (if it plays) and reports where it is, as a TV does while it plays. */
    fun playFor(ms: Long) {
        if (state == PlayerStatus.PlaybackState.Playing) position = minOf(position + ms, length)
        report()
    }

    override fun getId() = "firetv-1"
    override fun getName() = "Living room Fire TV"
    override fun isMimeTypeSupported(mimeType: String) = call("mime", true)
    override fun isMute() = call("isMute", false)
    override fun setMute(mute: Boolean) = call<Void>("mute")
    override fun getMediaInfo() = call<MediaInfo2>("info")
    override fun getPosition() = call("position", position)
    override fun getVolume() = call("volume", 1.0)
    override fun setVolume(volume: Double) = call<Void>("setVolume")
    override fun getDuration() = call("duration", length)
    override fun getStatus() = call("status", PlayerStatus(state, PlayerStatus.QualityLevel.Good))
    override fun addStatusListener(listener: Player.StatusListener) = call<Void>("addStatusListener").also { listeners.add(listener) }
    override fun removeStatusListener(listener: Player.StatusListener) = call<Void>("removeStatusListener").also { listeners.remove(listener) }
    override fun play() = act("play", PlayerStatus.PlaybackState.Playing)
    override fun pause() = act("pause", PlayerStatus.PlaybackState.Paused)
    override fun stop() = act("stop", PlayerStatus.PlaybackState.Finished)
    override fun sendCommand(command: String) = call<Void>("command")
    override fun setUpdateInterval(microseconds: Long) = call<Void>("interval")
    override fun seek(mode: Player.SeekMode, pos: Long) = act("seek:$pos", state, pos)
    override fun setMediaSource(mediaLoc: String, mediaType: String, autoplay: Boolean, loopback: Boolean): PlayerDevice.PlayerFuture<Void> {
        fetched = runCatching { URL(mediaLoc).readBytes() }.getOrNull()
        return if (refuse) call<Void>("setMediaSource:$mediaLoc").let { Failed() }
        else act("setMediaSource:$mediaLoc", PlayerStatus.PlaybackState.Playing, 0L)
    }
    override fun setStyleData(styleJson: String) = call<Void>("style")
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class, ShadowSessionManager::class], instrumentedPackages = [CAST_FRAMEWORK])
class CastDeviceControllerTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var router: MediaRouter
    private lateinit var controller: CastDeviceController
    private val chromecast by lazy { ChromecastProvider(context) }

    /** The Fire TV provider that the app's search put on the router. */
    private fun fling() = router.providers.map { it.providerInstance }.filterIsInstance<FlingMediaRouteProviderCompat>()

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
        fling().forEach { router.removeProvider(it) }
        idle(0)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /** A Chromecast and a Fire TV on the Wi-Fi show in the device list; picking the Fire TV casts to it. */
    @Test
    fun foundTvsAreListedAndTheChosenFireTvPlaysTheVideo() {
        // The search (as the device list starts it) connects the Google Cast player and adds the app's Fire TV
        // provider; Play services publishes the Chromecast, and the Fling discovery reports the Fire TV.
        controller.startSearchDevices()
        router.addProvider(chromecast)
        val tv = FireTv()
        fling().single().onDeviceAdded(tv)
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

    /** A TV that turns up after the device list has shown its empty page (30 s with none) shows in the list. */
    @Test
    fun aTvFoundAfterTheEmptyPageShowsInTheList() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val page = CastDeviceListFragment.newInstance("test")
        page.show(activity.supportFragmentManager, "CastDeviceListFragment")
        idle(0)
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idle(CastDeviceListFragment.CAST_DEVICE_EMPTY_TIME)
        assertFalse(list.visibility == View.VISIBLE)

        fling().single().onDeviceAdded(FireTv())
        idle(0)
        assertEquals(listOf("Living room Fire TV"), controller.getCastDeviceList().map { it.name })
        assertEquals(View.VISIBLE, list.visibility)
    }
}
