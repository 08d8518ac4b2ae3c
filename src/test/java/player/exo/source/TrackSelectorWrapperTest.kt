package player.exo.source

import android.app.Application
import android.net.Uri
import android.os.Looper
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import org.junit.After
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
import java.time.Duration

/** Audio track selection: the player's audio tracks are listed and switched through TrackSelectorWrapper. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackSelectorWrapperTest {
    private val context = RuntimeEnvironment.getApplication()
    private val trackSelector = DefaultTrackSelector(context, AdaptiveTrackSelection.Factory())
    private val player = SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build()
    private val tracks = TrackSelectorWrapper(player, trackSelector)

    @After
    fun release() = player.release()

    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            Thread.sleep(5)
        }
    }

    @Test
    fun listsAndSwitchesAudioTracks() {
        assertFalse(tracks.hasVideoTrack())
        assertNull(tracks.getTrackGroups())
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(twoLanguageMkv(context.cacheDir))))
        player.prepare()
        waitUntil { player.playbackState == Player.STATE_READY }

        val groups = tracks.getTrackGroups()
        val ids = groups.extraTracks.map { it.name }
        assertEquals(listOf("1", "2"), ids)
        assertEquals(listOf("English", "French"), groups.extraTracks.map { it.mimeType })
        assertTrue(groups.extraTracks.all { it.selected })
        assertEquals(ids[0], groups.title)

        assertTrue(tracks.selectTrack(ids[1]))
        waitUntil { tracks.getTrackGroups().title == ids[1] }
        assertEquals(ids[1], tracks.getTrackGroups().title)
        // Choosing the playing track again changes nothing and still succeeds.
        assertTrue(tracks.selectTrack(ids[1]))
        assertFalse(tracks.selectTrack(""))
    }

    @Test
    fun aSubtitleFlaggedDefaultAndForcedStaysShownAtStart() {
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(twoLanguageMkv(context.cacheDir, subtitles = true))))
        player.prepare()
        waitUntil { player.playbackState == Player.STATE_READY }

        // The player asks for the preferred subtitle ("00") once its tracks are known.
        assertTrue(tracks.isTrackAvailable("00"))
        // A message sent after the new selection reaches this thread once that selection is applied.
        var applied = false
        player.createMessage { _, _ -> applied = true }.send()
        waitUntil { applied }
        assertEquals("4", tracks.getTextTracks().groupId)
    }
}
