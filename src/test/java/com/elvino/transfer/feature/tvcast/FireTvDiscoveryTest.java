package com.elvino.transfer.feature.tvcast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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

import app.cast.model.CastDeviceModel;
import app.discovery.mdns.JmdnsExplorer;
import app.platform.registrar.PlatformCoreManager;
import calbedor.controller.device.PlayerRegistry;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDexFile.class})
public class FireTvDiscoveryTest {

    /**
     * I1: a Fire TV on the network shows in the device list. The Fling route provider runs the
     * WhisperLink discovery while the router asks for remote playback routes; the TV's mDNS record
     * leads the phone to exchange services with its device manager, and its Fling player is listed.
     */
    @Test
    public void aFireTvOnTheNetworkIsListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The router and the controller are one per process; this test's application gets fresh ones.
        java.lang.reflect.Field global = MediaRouter.class.getDeclaredField("sGlobal");
        global.setAccessible(true);
        global.set(null, null);
        java.lang.reflect.Field instance = CastDeviceController.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        try (LoopbackFireTv tv = new LoopbackFireTv()) {
            CastDeviceController controller = CastDeviceController.get();
            controller.init(context);
            controller.startSearchDevices();
            MediaRouter router = MediaRouter.getInstance(context);
            FlingMediaRouteProviderCompat fling = new FlingMediaRouteProviderCompat(context, "amzn.thin.pl");
            router.addProvider(fling);
            router.addCallback(controller.getRouteSelector(), new MediaRouter.Callback() { },
                    MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
            try {
                List<String> names = new ArrayList<>();
                for (int i = 0; i < 100 && !names.contains("Living room Fire TV"); i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
                    Thread.sleep(200);
                    if (PlayerRegistry.initialized && i % 5 == 0) {
                        tv.announceTo((JmdnsExplorer) PlatformCoreManager.getInstance().getRegistrar()
                                .discoveryManager.findExplorer("mdns"));
                    }
                    names.clear();
                    for (CastDeviceModel device : controller.getCastDeviceList()) {
                        names.add(device.getName());
                    }
                }
                assertTrue(names.toString(), names.contains("Living room Fire TV"));
            } finally {
                router.removeProvider(fling);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
