package thirdparty.analytics.client.core.stats.logger;

import java.util.HashMap;
import java.util.Map;

import app.activation.state.Logger2;
import app.stats.StatsClient;
import app.stats.listener.StatsService;

/**
 * The statistics core that other processes reach through StatisticsProvider: it hands each event
 * to the app's statistics service, which batches and sends it.
 */
public class LogCore {
    public static class Holder {
        public static final LogCore INSTANCE = new LogCore();
    }

    /** Adds one event; its "action" names it and the other entries are its values. A priority
     * above 0 sends what waits at once. */
    public void addLog(Map<String, Object> param, int priority) {
        HashMap<String, String> kvs = new HashMap<>();
        String action = null;
        for (Map.Entry<String, Object> e : param.entrySet()) {
            if ("action".equals(e.getKey())) {
                action = String.valueOf(e.getValue());
            } else if (e.getValue() != null) {
                kvs.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        if (action == null) {
            return;
        }
        StatsService service = Logger2.getService(StatsService.class);
        service.onLog(action, kvs);
        if (priority > 0) {
            flush();
        }
    }

    /** Sends the events that wait. */
    public void flush() {
        ((StatsClient) Logger2.getService(StatsService.class)).flush();
    }
}
