package app.stats.event;

import java.util.LinkedHashMap;
import java.util.Map;

import app.activation.state.Logger2;
import app.session.contract.Marker;
import app.stats.listener.StatsService;

/**
 * One statistics event: an action name and its key/value parameters. send() (also report() and
 * track()) hands it to the StatsService, which batches and uploads it.
 */
public class EventBuilder implements Marker {

    public final String action;
    public final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public EventBuilder(String action) {
        this.action = action;
    }

    public EventBuilder put(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    public EventBuilder putL(String key, Object value) {
        return put(key, value);
    }

    public EventBuilder add(String key, Object value) {
        return put(key, value);
    }

    public EventBuilder param(String key, Object value) {
        return put(key, value);
    }

    public EventBuilder addParam(String key, Object value) {
        return put(key, value);
    }

    public EventBuilder addParams(String key, Object value) {
        return put(key, value);
    }

    public EventBuilder addAll(Map<String, ?> map) {
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    public EventBuilder putAll(Map<String, ?> map) {
        return addAll(map);
    }

    public void send() {
        Logger2.getService(StatsService.class).onLog(action, new java.util.HashMap<>(params));
    }

    public void report() {
        send();
    }

    /** Sends the event for the given percent of calls only (a sampled report, 0..100). */
    public void report(int percent) {
        if (new java.util.Random().nextInt(100) < percent) {
            send();
        }
    }

    public void apply() {
        send();
    }

    public void track() {
        send();
    }
}
