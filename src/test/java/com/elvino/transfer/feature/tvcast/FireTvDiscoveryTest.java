package com.elvino.transfer.feature.tvcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouter;

import com.elvino.transfer.feature.tvcast.fling.LoopbackFireTv;
import com.elvino.transfer.feature.tvcast.provider.FlingMediaRouteProviderCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.cast.listener.ResultCallback;
import app.cast.model.CastDeviceModel;
import app.discovery.mdns.JmdnsExplorer;
import app.platform.registrar.PlatformCoreManager;
import calbedor.controller.device.PlayerRegistry;
import fling.proxy.PlayerProxy;
import media.player.api.MediaInfo2;
import media.player.api.Player;
import media.player.api.PlayerStatus;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDexFile.class})
public class FireTvDiscoveryTest {

    /** The TV's media player (a device, so a stand-in): keeps what it is told to play. */
    static class TvMediaPlayer implements Player {
        volatile String source;
        volatile boolean playing;

        public void load(String source, String streamType, boolean autoPlay, boolean background) {
            this.source = source;
            this.playing = autoPlay;
        }
        public void seek(long time) { }
        public void seekWithMode(SeekMode mode, long time) { }
        public void stop() { playing = false; }
        public void setMute(boolean state) { }
        public boolean isMute() { return false; }
        public void setVolume(double volume) { }
        public double getVolume() { return 1.0; }
        public void pause() { playing = false; }
        public void play() { playing = true; }
        public PlayerStatus getStatus() {
            return new PlayerStatus(playing ? PlayerStatus.PlaybackState.Playing : PlayerStatus.PlaybackState.Paused,
                    PlayerStatus.QualityLevel.Good);
        }
        public long getPosition() { return 0; }
        public long getDuration() { return 60000; }
        public MediaInfo2 getMediaInfo() { return new MediaInfo2(source, null, null); }
        public void setPlayerStyle(String style) { }
        public void sendCommand(String command) { }
        public void setStatusListener(StatusListener listener) { }
        public void removeStatusListener(StatusListener listener) { }
        public boolean isMimeTypeSupported(String mimeType) { return true; }
    }

    /**
     * A Fire TV on the network shows in the device list. The Fling route provider runs the
     * WhisperLink discovery while the router asks for remote playback routes; the TV's mDNS record
     * leads the phone to exchange services with its device manager, and its Fling player is listed.
     * On it: the video cast to the listed TV reaches the TV's player. The phone's Fling route drives
     * the found device (PlayerDeviceImpl) over the player protocol; the TV hosts the Fling player
     * service (PlayerProxy) on its media player.
     */
    @Test
    public void aFireTvOnTheNetworkIsListedAndAVideoCastToItPlaysOnIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The router and the controller are one per process; this test's application gets fresh ones.
        java.lang.reflect.Field global = MediaRouter.class.getDeclaredField("sGlobal");
        global.setAccessible(true);
        global.set(null, null);
        java.lang.reflect.Field instance = CastDeviceController.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        TvMediaPlayer screen = new TvMediaPlayer();
        try (LoopbackFireTv tv = new LoopbackFireTv()) {
            tv.player = new PlayerProxy(context, "amzn.thin.pl", screen);
            CastDeviceController controller = CastDeviceController.get();
            controller.init(context);
            controller.startSearchDevices();
            MediaRouter router = MediaRouter.getInstance(context);
            FlingMediaRouteProviderCompat fling = new FlingMediaRouteProviderCompat(context, "amzn.thin.pl");
            router.addProvider(fling);
            router.addCallback(controller.getRouteSelector(), new MediaRouter.Callback() { },
                    MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
            try {
                CastDeviceModel listed = null;
                for (int i = 0; i < 100 && listed == null; i++) {
                    step();
                    if (PlayerRegistry.initialized && i % 5 == 0) {
                        tv.announceTo((JmdnsExplorer) PlatformCoreManager.getInstance().getRegistrar()
                                .discoveryManager.findExplorer("mdns"));
                    }
                    for (CastDeviceModel device : controller.getCastDeviceList()) {
                        if (device.getName().equals("Living room Fire TV")) {
                            listed = device;
                        }
                    }
                }
                assertNotNull("the Fire TV is not listed", listed);

                controller.connectedDevice(listed, false, "");
                final List<String> results = new ArrayList<>();
                controller.play("http://127.0.0.1:8080/v.mp4", "video/mp4", "v", "", "", 0L, 0L, "", "", "", "",
                        new ResultCallback() {
                            @Override
                            public void onSuccess(String successType, Bundle successData) {
                                results.add("success");
                            }

                            @Override
                            public void onError(String errorType, Integer statusCode, Bundle extraData) {
                                results.add("error " + errorType);
                            }
                        });
                for (int i = 0; i < 100 && results.isEmpty(); i++) {
                    step();
                }
                assertEquals("[success]", results.toString());
                assertEquals("http://127.0.0.1:8080/v.mp4", screen.source);
                assertTrue(screen.playing);
            } finally {
                router.removeProvider(fling);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        Thread.sleep(200);
    }
}
