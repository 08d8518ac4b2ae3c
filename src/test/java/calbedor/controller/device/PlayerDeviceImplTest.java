package calbedor.controller.device;

import static org.junit.Assert.assertEquals;

import app.device.rpc.Device;
import java.util.ArrayList;
import java.util.List;
import media.player.api.Player;
import media.player.api.PlayerStatus;
import media.player.remote.rpc.PlaybackState;
import media.player.remote.rpc.SimplePlayerStatus;
import media.player.remote.rpc.StreamType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerDeviceImplTest {
    /** A second status listener on a device whose status callback is registered already hears the TV's status. */
    @Test
    public void secondStatusListenerOfARegisteredDeviceHearsTheStatus() throws Exception {
        Device tv = new Device();
        tv.uuid = "firetv-1";
        PlayerDeviceImpl player = new PlayerDeviceImpl(tv);
        final List<PlayerStatus.PlaybackState> heard = new ArrayList<>();
        // The first listener's call registered the device's callback with the TV.
        PlayerRegistry.adapters.put(tv.uuid, player);
        try {
            player.addStatusListener(new Player.StatusListener() {
                public void onStatusChanged(PlayerStatus status, long position) { heard.add(status.state); }
            }).get();

            new StatusNotifier().onStatusChanged(tv.uuid, new SimplePlayerStatus(StreamType.PLAYING, PlaybackState.GOOD), 0L);

            assertEquals("[Playing]", heard.toString());
        } finally {
            PlayerRegistry.adapters.remove(tv.uuid);
        }
    }
}
