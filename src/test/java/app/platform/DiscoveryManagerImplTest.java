package app.platform;

import static org.junit.Assert.assertEquals;

import calbedor.discovery.DiscoveryCallbacks.EndpointListener;
import com.amazon.whisperplay.ServiceEndpoint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryManagerImplTest {
    /** A refresh that completes for one filter stops its started listener alone; a continuous one and one of another filter go on. */
    @Test
    public void completedRefreshStopsOnlyItsStartedListener() {
        final List<String> stopped = new ArrayList<>();
        DiscoveryManagerImpl manager = new DiscoveryManagerImpl(null);
        Map<String, String> players = Collections.singletonMap("sid", "player");
        add(manager, "once", players, DiscoveryManagerImpl.RefreshState.REFRESH_STARTED, stopped);
        add(manager, "always", players, DiscoveryManagerImpl.RefreshState.REFRESH_CONTINUOUSLY, stopped);
        add(manager, "other", Collections.singletonMap("sid", "tv"), DiscoveryManagerImpl.RefreshState.REFRESH_STARTED, stopped);

        manager.completeRefresh(players);

        assertEquals("[once]", stopped.toString());
        assertEquals(2, manager.listenerRecords.size());
    }

    private static void add(DiscoveryManagerImpl manager, final String name, Map<String, String> filter,
                            DiscoveryManagerImpl.RefreshState state, final List<String> stopped) {
        DiscoveryManagerImpl.ListenerRecord record = new DiscoveryManagerImpl.ListenerRecord();
        record.filter = filter;
        record.listener = new EndpointListener() {
            public void onStopped() { stopped.add(name); }
            public void onEndpointsFound(List<ServiceEndpoint> endpointList) { }
        };
        manager.listenerRecords.add(record);
        manager.refreshStates.put(record.listener, state);
    }
}
