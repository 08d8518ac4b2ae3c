package fling.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.rpc.CallbackData;
import app.device.rpc.Device;
import media.player.api.MediaInfo2;
import media.player.api.Player;
import media.player.api.PlayerStatus;
import media.player.remote.rpc.ErrorCode;
import media.player.remote.rpc.PlaybackState;
import media.player.remote.rpc.SimplePlayerException;
import media.player.remote.rpc.SimplePlayerStatus;
import media.player.remote.rpc.StreamType;

/** The TV side of the player protocol: PlayerProxy answers the phone from the TV's media player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerProxyTest {

    /** The TV's media player (a device, so a stand-in): a paused, muted clip; it refuses to pause again. */
    static class TvMediaPlayer implements Player {
        StatusListener listener;

        public void load(String source, String streamType, boolean autoPlay, boolean background) { }
        public void seek(long time) { }
        public void seekWithMode(SeekMode mode, long time) { }
        public void stop() { }
        public void setMute(boolean state) { }
        public boolean isMute() { return true; }
        public void setVolume(double volume) { }
        public double getVolume() { return 0.3; }
        public void pause() { throw new IllegalStateException("already paused"); }
        public void play() { }
        public PlayerStatus getStatus() {
            PlayerStatus status = new PlayerStatus(PlayerStatus.PlaybackState.Paused, PlayerStatus.QualityLevel.WarningBandwidth);
            status.muted = true;
            status.mutedSet = true;
            status.volume = 0.3;
            return status;
        }
        public long getPosition() { return 0; }
        public long getDuration() { return 0; }
        public MediaInfo2 getMediaInfo() { return null; }
        public void setPlayerStyle(String style) { }
        public void sendCommand(String command) { }
        public void setStatusListener(StatusListener listener) { this.listener = listener; }
        public void removeStatusListener(StatusListener listener) {
            if (this.listener == listener) {
                this.listener = null;
            }
        }
        public boolean isMimeTypeSupported(String mimeType) { return true; }
    }

    private final TvMediaPlayer tv = new TvMediaPlayer();
    private final PlayerProxy proxy = new PlayerProxy(RuntimeEnvironment.getApplication(), "amzn.thin.pl", tv);

    /** The status carries the player's state and quality, and only the values the player reported. */
    @Test
    public void theStatusCarriesStateQualityAndOnlyTheReportedValues() throws Exception {
        SimplePlayerStatus status = proxy.getStatus();
        assertSame(StreamType.PAUSED, status.state);
        assertSame(PlaybackState.WARNING_BANDWIDTH, status.condition);
        assertTrue(status.issetFlags[0]);
        assertTrue(status.mute);
        assertFalse(status.issetFlags[1]);
    }

    /** A player that refuses a command answers FAILED, which the phone turns into IllegalStateException. */
    @Test
    public void aRefusedCommandAnswersFailed() {
        try {
            proxy.pause();
            fail();
        } catch (SimplePlayerException e) {
            assertSame(ErrorCode.FAILED, e.error);
        }
    }

    /** The player is listened to while a phone waits for its status, and let go when the last one leaves. */
    @Test
    public void thePlayerIsLetGoWhenTheLastPhoneLeaves() {
        CallbackData phone = new CallbackData(new Device("Phone", "PHONE0123", 0), null);
        proxy.addStatusCallback(phone);
        assertTrue(tv.listener != null);
        proxy.removeStatusCallback(phone);
        assertNull(tv.listener);
    }
}
