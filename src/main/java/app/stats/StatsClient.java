package app.stats;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.activation.state.Logger2;
import app.network.http.NetworkRequest;
import app.stats.listener.StatsConfig;
import app.stats.listener.StatsService;
import app.stats.request.LogRequest;
import app.stats.runtime.StatsHelper;

/**
 * The statistics client (StatsService): events queue up and go to the stats server as one
 * LogRequest per batch, when batchSize events wait or intervalMillis after the first waiting one.
 * A failed batch is put back at the head of the queue for the next send.
 */
public class StatsClient implements StatsService {
    private final List<JSONObject> pending = new ArrayList<>();
    private boolean scheduled;
    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    @Override
    public synchronized void configure(StatsConfig config) {
        AppContext.setConfig(config);
        if (config != null && !pending.isEmpty()) {
            schedule();
        }
    }

    @Override
    public void onLog(String event, HashMap<String, String> kvs) {
        JSONObject item = new JSONObject();
        try {
            item.put("action", event);
            item.put("ts", System.currentTimeMillis());
            if (kvs != null) {
                for (Map.Entry<String, String> e : kvs.entrySet()) {
                    item.put(e.getKey(), e.getValue());
                }
            }
        } catch (org.json.JSONException e) {
            Logger2.error("stats", "bad event " + event, e);
            return;
        }
        StatsConfig config = AppContext.getConfig();
        if (config != null && config.listener != null) {
            config.listener.onLog(event, kvs);
        }
        synchronized (this) {
            pending.add(item);
            if (config == null) {
                return;
            }
            if (pending.size() >= Math.max(1, config.batchSize)) {
                StatsHelper.workHandler.removeCallbacks(flushTask);
                scheduled = false;
                StatsHelper.workHandler.post(flushTask);
            } else {
                schedule();
            }
        }
    }

    private void schedule() {
        if (!scheduled) {
            scheduled = true;
            StatsHelper.workHandler.postDelayed(flushTask, Math.max(0, AppContext.getConfig().intervalMillis));
        }
    }

    /** Sends what waits, at most one batch; the rest waits for the next round. */
    public void flush() {
        final List<JSONObject> batch;
        synchronized (this) {
            scheduled = false;
            StatsConfig config = AppContext.getConfig();
            if (config == null || pending.isEmpty()) {
                return;
            }
            int n = Math.min(pending.size(), Math.max(1, config.batchSize));
            batch = new ArrayList<>(pending.subList(0, n));
            pending.subList(0, n).clear();
            if (!pending.isEmpty()) {
                schedule();
            }
        }
        JSONArray data = new JSONArray();
        for (JSONObject item : batch) {
            data.put(item);
        }
        LogRequest.send(data.toString(), new NetworkRequest.ResponseListener<Object>() {
            @Override
            public void onResponseSuccess(Object result, Object tag, boolean isCache) {
                Logger2.debug("stats", "sent " + batch.size() + " events");
            }

            @Override
            public void onResponseFailure(Exception exception, Object tag) {
                Logger2.warn("stats", "send failed, kept " + batch.size() + " events: " + exception);
                synchronized (StatsClient.this) {
                    pending.addAll(0, batch);
                    schedule();
                }
            }
        }).sendRequest();
    }
}
