package com.elvino.transfer.feature.tvcast.player

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaItemStatus
import androidx.mediarouter.media.MediaRouteDescriptor
import androidx.mediarouter.media.MediaRouteProvider
import androidx.mediarouter.media.MediaRouteProviderDescriptor
import androidx.mediarouter.media.MediaRouter
import androidx.mediarouter.media.MediaSessionStatus
import app.cast.listener.PlaybackListener
import app.cast.listener.ResultCallback
import app.cast.listener.StopListener
import app.cast.manager.CastPlayerManager
import app.cast.model.CastModel
import app.cast.model.CastStatusModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * A Fire TV route on the media router: the route controller plays the TV's part, keeping what it is
 * asked and answering as a receiver does. Its class name carries "FlingMediaRouteProviderCompat", as the
 * route ids of the app's Fling provider do, so CastPlayerManager picks the Fire TV player for it.
 */
class TvFlingMediaRouteProviderCompat(context: Context) : MediaRouteProvider(context) {
    val requests = ArrayList<Intent>()
    var statusReceiver: PendingIntent? = null
    var failPlay = false

    init {
        val play = IntentFilter(MediaControlIntent.ACTION_PLAY)
        play.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
        play.addDataScheme("http")
        play.addDataType("*/*")
        val control = IntentFilter()
        control.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
        listOf(
            MediaControlIntent.ACTION_SEEK, MediaControlIntent.ACTION_GET_STATUS, MediaControlIntent.ACTION_PAUSE,
            MediaControlIntent.ACTION_RESUME, MediaControlIntent.ACTION_STOP, MediaControlIntent.ACTION_START_SESSION,
            MediaControlIntent.ACTION_GET_SESSION_STATUS, MediaControlIntent.ACTION_END_SESSION,
            MediaControlIntent.ACTION_SEND_MESSAGE,
        ).forEach { control.addAction(it) }
        descriptor = MediaRouteProviderDescriptor.Builder().addRoute(
            MediaRouteDescriptor.Builder("tv1", "Living room TV").addControlFilters(listOf(play, control))
                .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE).build()
        ).build()
    }

    fun session(): Bundle = Bundle().apply {
        putString(MediaControlIntent.EXTRA_SESSION_ID, "s1")
        putBundle(
            MediaControlIntent.EXTRA_SESSION_STATUS,
            MediaSessionStatus.Builder(MediaSessionStatus.SESSION_STATE_ACTIVE).build().asBundle()
        )
    }

    fun item(state: Int, position: Long, duration: Long): Bundle = session().apply {
        putString(MediaControlIntent.EXTRA_ITEM_ID, "i1")
        putBundle(
            MediaControlIntent.EXTRA_ITEM_STATUS,
            MediaItemStatus.Builder(state).setContentPosition(position).setContentDuration(duration).build().asBundle()
        )
    }

    /**
     * The TV reports a new state of the playing item to the receiver that the play request named. The
     * router makes that PendingIntent immutable, so the update goes out as its intent plus the status.
     */
    fun report(state: Int, position: Long, duration: Long) {
        val update = Intent(shadowOf(statusReceiver!!).savedIntent).putExtras(item(state, position, duration))
        context.sendBroadcast(update)
    }

    override fun onCreateRouteController(routeId: String): RouteController = object : RouteController() {
        override fun onControlRequest(intent: Intent, callback: MediaRouter.ControlRequestCallback?): Boolean {
            requests.add(intent)
            when (intent.action) {
                MediaControlIntent.ACTION_PLAY -> {
                    statusReceiver = intent.getParcelableExtra(MediaControlIntent.EXTRA_ITEM_STATUS_UPDATE_RECEIVER)
                    if (failPlay) callback?.onError("unsupported media", null)
                    else callback?.onResult(item(MediaItemStatus.PLAYBACK_STATE_BUFFERING, 0, 0))
                }
                MediaControlIntent.ACTION_SEEK, MediaControlIntent.ACTION_GET_STATUS ->
                    callback?.onResult(item(MediaItemStatus.PLAYBACK_STATE_PLAYING, 0, 120000))
                else -> callback?.onResult(session())
            }
            return true
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class FireStickCastPlayerTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var router: MediaRouter
    private lateinit var tv: TvFlingMediaRouteProviderCompat
    private val results = ArrayList<String>()
    private val callback = object : ResultCallback {
        override fun onError(errorMsg: String?, errorCode: Int?, errorReport: Bundle?) {
            results.add("error:$errorMsg:$errorCode")
        }

        override fun onSuccess(successMsg: String?, successReport: Bundle?) {
            results.add("ok:$successMsg")
        }
    }

    @Before
    fun addTv() {
        // The router is one per process; each test's application gets a fresh one.
        MediaRouter::class.java.getDeclaredField("sGlobal").apply { isAccessible = true }.set(null, null)
        router = MediaRouter.getInstance(context)
        tv = TvFlingMediaRouteProviderCompat(context)
        router.addProvider(tv)
        idle(0)
    }

    @After
    fun removeTv() {
        router.removeProvider(tv)
        idle(0)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /** The route as CastPlayerManager hands it to the player: selected. */
    private fun tvRoute() = router.routes.first { it.id.contains("FlingMediaRouteProviderCompat") }.also { it.select() }

    private fun actions() = tv.requests.map { it.action!!.substringAfterLast('.') }

    /** A video goes to the Fire TV from its saved position, and the remote control reaches the TV. */
    @Test
    fun castsToFireTvFromTheSavedPositionAndPauses() {
        val manager = CastPlayerManager(context)
        val model = CastModel(url = "http://127.0.0.1:8080/movie.mp4", mimeType = "video/mp4", title = "Movie", currentTime = 30000)

        manager.startCasting(tvRoute(), model, callback)
        idle(500)

        assertTrue(manager.currentPlayer is FireStickCastPlayer)
        assertEquals(listOf("ok:SUCCESS"), results)
        val play = tv.requests.first { it.action == MediaControlIntent.ACTION_PLAY }
        assertEquals("http://127.0.0.1:8080/movie.mp4", play.data.toString())
        assertFalse(play.hasExtra(MediaControlIntent.EXTRA_ITEM_CONTENT_POSITION))
        idle(500)
        val seek = tv.requests.last()
        assertEquals(MediaControlIntent.ACTION_SEEK, seek.action)
        assertEquals(30000L, seek.getLongExtra(MediaControlIntent.EXTRA_ITEM_CONTENT_POSITION, -1))
        assertEquals("i1", seek.getStringExtra(MediaControlIntent.EXTRA_ITEM_ID))

        manager.currentPlayer!!.pause(callback)
        idle(0)
        assertEquals("PAUSE", actions().last())
        assertEquals("ok:SUCCESS", results.last())
        idle(35000)
        assertTrue(results.none { it.startsWith("error") })
    }

    @Test
    fun aFailedPlayIsReportedWithTheTvMessage() {
        tv.failPlay = true
        val player = FireStickCastPlayer(context)
        player.startPlayback(tvRoute(), CastModel(url = "http://127.0.0.1:8080/a.mkv", mimeType = "video/x-matroska"), callback)
        idle(1000)
        assertEquals(listOf("error:This video can't be played on the TV:-1"), results)
        assertTrue(player.isReady())
    }

    private val states = ArrayList<Int>()
    private val progress = ArrayList<Long>()
    private var stopped = 0

    private fun playOnTv(): FireStickCastPlayer {
        val player = FireStickCastPlayer(context)
        player.setPlaybackListener(object : PlaybackListener {
            override fun onChangePlaybackState(state: Int) {
                states.add(state)
            }

            override fun onSuccess(castStatusModel: CastStatusModel) {
                progress.add(castStatusModel.contentPosition)
            }
        })
        player.setCompletionListener(object : StopListener {
            override fun onStop() {
                stopped++
            }
        })
        player.startPlayback(tvRoute(), CastModel(url = "http://127.0.0.1:8080/movie.mp4", title = "Movie"), callback)
        idle(1000)
        return player
    }

    /** Only changes of state are told, the length is polled once unknown, and the exact end counts as finished. */
    @Test
    fun tvStatusesAreTurnedIntoPlaybackStates() {
        val player = playOnTv()

        tv.report(MediaItemStatus.PLAYBACK_STATE_PLAYING, 1000, 120000)
        idle(0)
        tv.report(MediaItemStatus.PLAYBACK_STATE_PLAYING, 2000, 120000)
        idle(800)
        assertEquals(listOf(MediaItemStatus.PLAYBACK_STATE_PLAYING), states)
        assertEquals(listOf(1000L, 2000L), progress)
        assertTrue(player.isPlaying())
        assertTrue(actions().contains("GET_STATUS"))
        assertEquals(120000L, player.getDuration())

        tv.report(MediaItemStatus.PLAYBACK_STATE_PLAYING, 120000, 120000)
        idle(0)
        assertEquals(MediaItemStatus.PLAYBACK_STATE_FINISHED, states.last())
        assertEquals(listOf(1000L, 2000L), progress)
        assertEquals(0, stopped)
    }

    /** An error on the TV ends the cast: the player is ready for another and holds no media. */
    @Test
    fun aTvErrorEndsTheCast() {
        val player = playOnTv()
        tv.report(MediaItemStatus.PLAYBACK_STATE_PLAYING, 1000, 120000)
        idle(0)
        assertFalse(player.isReady())

        tv.report(MediaItemStatus.PLAYBACK_STATE_ERROR, 1000, 120000)
        idle(0)
        assertEquals(listOf(MediaItemStatus.PLAYBACK_STATE_PLAYING, MediaItemStatus.PLAYBACK_STATE_ERROR), states)
        assertEquals(1, stopped)
        assertTrue(player.isReady())
        assertEquals("", player.getCastModel().url)
    }
}
