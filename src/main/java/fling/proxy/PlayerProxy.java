/*
 * Exposes a local Player as a RemotePlayer service. Each RPC method forwards to the wrapped player
 * and turns its exceptions into SimplePlayerException codes, while getProcessor supplies the
 * Thrift processor that dispatches incoming calls to this object. Remote clients register status
 * callbacks: a registration made while no listener is installed puts one shared
 * Player.StatusListener on the player, and each status change is converted and pushed to every
 * registered callback through the executor. The lock object serializes callback add/remove with
 * delivery, and failureCounts drops callbacks that keep failing to connect. Device details from
 * clients are recorded as counter metrics and cached in StringCache.
 */
package fling.proxy;

import android.content.Context;
import android.util.Log;

import com.amazon.android.service.hdmi.AmazonHdmiServiceManager;
import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;

import app.device.rpc.CallbackData;
import app.device.rpc.CapabilityInfo;
import app.service.core.DefaultService;
import app.service.core.ExecutorAdapter;
import app.support.ServiceConnector;
import app.support.ThreadUtils;
import media.player.api.MediaInfo2;
import media.player.api.Player;
import media.player.api.PlayerStatus;
import media.player.cache.StringCache;
import media.player.remote.rpc.ErrorCode;
import media.player.remote.rpc.PlaybackState;
import media.player.remote.rpc.PlayerProcessor;
import media.player.remote.rpc.RemotePlayer;
import media.player.remote.rpc.SimplePlayerException;
import media.player.remote.rpc.SimplePlayerMediaInfo;
import media.player.remote.rpc.SimplePlayerStatus;
import media.player.remote.rpc.StatusChangedClient;
import media.player.remote.rpc.StatusListener;
import media.player.remote.rpc.StreamType;
import media.player.remote.rpc.ToggleState;

import net.gardanex.CodedException;

import app.util.AndroidUtils;

import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.transport.TTransportException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerProxy extends DefaultService implements RemotePlayer {

    /**
     * The wrapped implementation that every RPC method delegates to; exceptions it throws are
     * translated, never passed through raw.
     */
    public final Player player;
    /**
     * Builds the StatusChangedClient used by notifyListener when it connects to a registered
     * callback.
     */
    public final StatusChangedClient.Factory callbackBuilder = new StatusChangedClient.Factory();
    /**
     * The single listener installed on player, null while no callbacks are registered; it is set
     * in addStatusCallback and cleared in removeStatusCallback, both under lock.
     */
    public Player.StatusListener listener;
    public Context context;
    /**
     * Guards failureCounts, listener, registry changes and every delivery runnable, so a callback
     * can't be removed halfway through a delivery to it.
     */
    public Object lock = new Object();
    /**
     * Per callback, the number of consecutive counted connection failures. A key is present from
     * addStatusCallback until removal; success resets the value to 0, and a value above 10 removes
     * the callback from the registry.
     */
    public Map<CallbackData, Integer> failureCounts = new HashMap<>();

    public PlayerProxy(Context context, String name, Player playerImpl) {
        super(name);
        this.context = context;
        this.player = playerImpl;
    }

    /**
     * Maps by ordinal, so it depends on the declaration order of PlayerStatus.PlaybackState; for
     * example ordinal 3 gives PLAYING, and ordinal 7 and anything higher give ERROR.
     */
    public final StreamType toStreamType(PlayerStatus.PlaybackState state) {
        switch (state.ordinal()) {
            case 0:
                return StreamType.NO_SOURCE;
            case 1:
                return StreamType.PREPARING_MEDIA;
            case 2:
                return StreamType.READY_TO_PLAY;
            case 3:
                return StreamType.PLAYING;
            case 4:
                return StreamType.PAUSED;
            case 5:
                return StreamType.SEEKING;
            case 6:
                return StreamType.FINISHED;
            case 7:
                return StreamType.ERROR;
            default:
                return StreamType.ERROR;
        }
    }

    /**
     * Also by ordinal. Ordinal 0 and anything above 5 give GOOD.
     */
    public final PlaybackState toPlaybackState(PlayerStatus.QualityLevel quality) {
        switch (quality.ordinal()) {
            case 1:
                return PlaybackState.WARNING_CONTENT;
            case 2:
                return PlaybackState.WARNING_BANDWIDTH;
            case 3:
                return PlaybackState.ERROR_CONTENT;
            case 4:
                return PlaybackState.ERROR_CHANNEL;
            case 5:
                return PlaybackState.ERROR_UNKNOWN;
            default:
                return PlaybackState.GOOD;
        }
    }

    @Override
    public SimplePlayerStatus getStatus() throws SimplePlayerException {
        try {
            PlayerStatus status = player.getStatus();
            SimplePlayerStatus simpleStatus = new SimplePlayerStatus(
                               toStreamType(status.state),
                               toPlaybackState(status.quality));
            if (status.mutedSet) {
                simpleStatus.mute = status.muted;
                // issetFlags[0] marks mute as present and issetFlags[1] marks volume. A field
                // whose flag stays false keeps its default value.
                simpleStatus.issetFlags[0] = true;
            }
            if (status.volumeSet) {
                simpleStatus.volume = status.volume;
                simpleStatus.issetFlags[1] = true;
            }
            return simpleStatus;
        } catch (Exception e) {
            throw new SimplePlayerException(ErrorCode.INVALID, e.getMessage());
        }
    }

    /**
     * IllegalArgumentException from the player is reported as ErrorCode.OK and anything else as
     * INVALID; the narrower catch must come before the Exception catch, because Java rejects a
     * catch for a subclass placed after its superclass.
     */
    @Override
    public void setVolume(double value) throws SimplePlayerException {
        try {
            player.setVolume(value);
        } catch (IllegalArgumentException e) {
            throw new SimplePlayerException(ErrorCode.OK, e.getMessage());
        } catch (Exception e) {
            throw new SimplePlayerException(ErrorCode.INVALID, e.getMessage());
        }
    }

    @Override
    public double getVolume() throws SimplePlayerException {
        try {
            return player.getVolume();
        } catch (Exception e) {
            throw new SimplePlayerException(ErrorCode.INVALID, e.getMessage());
        }
    }

    @Override
    public void setMute(boolean value) throws SimplePlayerException {
        try {
            player.setMute(value);
        } catch (Exception e) {
            throw new SimplePlayerException(ErrorCode.INVALID, e.getMessage());
        }
    }

    @Override
    public boolean isMute() throws SimplePlayerException {
        try {
            return player.isMute();
        } catch (Exception e) {
            throw new SimplePlayerException(ErrorCode.INVALID, e.getMessage());
        }
    }

    @Override
    public SimplePlayerMediaInfo getMediaInfo() throws SimplePlayerException {
        try {
            MediaInfo2 mediaInfo = player.getMediaInfo();
            return new SimplePlayerMediaInfo(mediaInfo.source,
                        mediaInfo.metadata,
                        mediaInfo.extraInfo);
        } catch(Exception e) {
            throw new SimplePlayerException(ErrorCode.INVALID, e.getMessage());
        }
    }

    /**
     * Uses the three-way mapping shared by seek, setPlayerStyle and setMediaSource:
     * IllegalArgumentException gives OK, IllegalStateException gives FAILED, and any other
     * exception gives INVALID.
     */
    @Override
    public void sendCommand(String payload) throws SimplePlayerException {
        try {
            player.sendCommand(payload);
        } catch (IllegalArgumentException e) {
            throw new SimplePlayerException(ErrorCode.OK, e.getMessage());
        } catch (IllegalStateException e) {
            throw new SimplePlayerException(ErrorCode.FAILED, e.getMessage());
        } catch (Exception e) {
            throw new SimplePlayerException(ErrorCode.INVALID, e.getMessage());
        }

    }

    /**
     * Registers a remote status callback. It also records a device-type metric for the caller and
     * makes sure the shared player listener exists before the callback joins the registry.
     */
    @Override
    public void addStatusCallback(CallbackData callback) {
        synchronized (lock) {
            // A callback already present in failureCounts is a duplicate, so it returns before
            // metrics or registration are repeated.
            if (failureCounts.containsKey(callback)) {
                callback.toString();
                return;
            }

            callback.toString();
            failureCounts.put(callback, 0);
        }
        // The device-type metric is recorded only when extended info exists, and then only if the
        // capabilities are absent or lack the SDK version key.
        if (callback.device.extendedInfo != null) {
            MetricsReporter metricsReporter = PlayerProxy.this.new MetricsReporter(context);
            CapabilityInfo capabilityInfo = callback.device.extendedInfo.capabilities;
            if (capabilityInfo != null) {
                if (capabilityInfo.values.get("FlingSDKVersion") == null) {
                    // The metric name joins the service sid and the device class numbers with
                    // colons; recordMetric later turns any spaces or commas in it into
                    // underscores.
                    String deviceTypeMetric = "DeviceType:" + description.sid + ":" + callback.device.extendedInfo.deviceClassMajor + ":" + callback.device.extendedInfo.deviceClassMinor;
                    metricsReporter.recordMetric(deviceTypeMetric);
                }
            } else {
                String deviceTypeMetric = "DeviceType:" + description.sid + ":" + callback.device.extendedInfo.deviceClassMajor + ":" + callback.device.extendedInfo.deviceClassMinor;
                metricsReporter.recordMetric(deviceTypeMetric);
            }
        }

        synchronized (lock) {
        // The listener is created only while none is installed, so every registered callback
        // shares one player listener until the last callback is removed.
        if (listener == null) {
            listener = new Player.StatusListener() {
                @Override
                public void onStatusChanged(PlayerStatus status, final long duration) {
                    notifyListeners(Player.StatusListener.class, callbackBuilder,
                            new ServiceConnector.ConnectionCallback<StatusListener>() {
                                @Override
                                public void onConnected(StatusListener proxy) throws org.apache.thrift.TException {
                                    SimplePlayerStatus simpleStatus = new SimplePlayerStatus(
                                            toStreamType(status.state),
                                            toPlaybackState(status.quality));
                                    if (status.mutedSet) {
                                        simpleStatus.mute = status.muted;
                                        simpleStatus.issetFlags[0] = true;
                                    }
                                    if (status.volumeSet) {
                                        simpleStatus.volume = status.volume;
                                        simpleStatus.issetFlags[1] = true;
                                    }
                                    // Passes the local device uuid as the source of the change,
                                    // together with the converted status and the duration the
                                    // player reported.
                                    proxy.onStatusChanged(AndroidUtils.getLocalDevice(false).uuid,
                                            simpleStatus, duration);
                                }
                                @Override
                                public void onProgress(int progress) {
                                    // This callback's onProgress only logs; it does not touch
                                    // failureCounts or retry.
                                    Log.e("ProxyPlayerService", "Error calling status callback");
                                }
                            }
                    );
                }
            };
            player.setStatusListener(listener);
        }
        // Adding to the registry happens under the same lock as delivery, so a running delivery
        // runnable sees either the old or the new registry state.
        callbackRegistry.addCallback(Player.StatusListener.class, callback);
        }
    }

    /**
     * Removes the callback from the registry and from failureCounts; when that leaves no status
     * callbacks, the player listener is detached and cleared.
     */
    @Override
    public void removeStatusCallback(CallbackData callback) {
        callbackRegistry.removeCallback(Player.StatusListener.class, callback);
        synchronized (lock) {
            failureCounts.remove(callback);
            callback.toString();

        Set<CallbackData> callbacks = callbackRegistry.getCallbacks(Player.StatusListener.class);
        // A null or empty set means nobody is listening, so the listener is removed from the
        // player and nulled, and the next addStatusCallback creates a new one.
        if (callbacks == null || callbacks.isEmpty()) {
            player.removeStatusListener(listener);
            listener = null;
        }
        }
    }

    /**
     * Queues one delivery per registered callback of intf; it is synchronized on this, so the lazy
     * executor setup can't run twice concurrently.
     */
    public synchronized <N, T extends org.apache.thrift.TServiceClient> void notifyListeners(Class<?> intf,
                                                                    TServiceClientFactory<T> ctor,
                                                                    ServiceConnector.ConnectionCallback<N> callback) {
        // The executor is created only when none was assigned; a service that the holder has
        // already pointed at its shared executor skips this.
        if (executor == null) {
            executor = ThreadUtils.createFixedPool("DefaultService", 5);
            legacyExecutor = new ExecutorAdapter(this);
        }

        Set<CallbackData> clients = callbackRegistry.getCallbacks(intf);
        clients.size();
        for (CallbackData client : clients) {
            notifyListener(intf, client, ctor, callback);
        }
    }

    /**
     * Submits one delivery runnable for a single client. A failure to submit is logged, and the
     * callback gets no failure count for it.
     */
    public final <N, T extends org.apache.thrift.TServiceClient>
    void notifyListener(final Class<?> intf, final CallbackData client,
                        final TServiceClientFactory<T> ctor,
                        final ServiceConnector.ConnectionCallback<N> end) {
        if (executor == null) {
            executor = ThreadUtils.createFixedPool("DefaultService", 5);
            legacyExecutor = new ExecutorAdapter(this);
        }

        try {
            legacyExecutor.execute(new Runnable() {
                public void run() {
                    // Taking lock inside the runnable serializes deliveries with each other and
                    // with addStatusCallback and removeStatusCallback.
                    synchronized (lock) {
                        // Delivery runs when the registry still holds the client or when
                        // failureCounts has no entry for it; otherwise the runnable does nothing.
                        if (callbackRegistry.hasCallback(intf, client) || !failureCounts.containsKey(client)) {
                            ServiceConnector<N, T> connector = new ServiceConnector<>(client, ctor);
                            try {
                                Object proxy = connector.connect();
                                end.onConnected((N) proxy);
                                // A successful delivery resets the client's count, so only
                                // consecutive failures lead to removal.
                                failureCounts.put(client, 0);
                            } catch (CodedException e) {
                                Log.e("ProxyPlayerService", "Exception, when attempting to connect to callback:" +
                                        AndroidUtils.describe(client) + ", reason=" +
                                        e.getType() + ", message=" + e.getMessage());
                                // Only these CodedException types count as failures, and only for
                                // a client still present in failureCounts; other types are just
                                // logged.
                                if ((e.getType() == 1006 || e.getType() == 1003 || e.getType() == 1)
                                        && failureCounts.containsKey(client)) {
                                    failureCounts.put(client, failureCounts.get(client) + 1);
                                    // For example, starting from 0 with no success in between, the
                                    // 11th counted failure makes the count 11, which exceeds 10
                                    // and removes the client from the registry and from
                                    // failureCounts.
                                    if(failureCounts.get(client) > 10) {
                                        Log.e("ProxyPlayerService", "Remove callback from deviceCallbackRegistry.");
                                        callbackRegistry.removeCallback(intf, client);
                                        failureCounts.remove(client);
                                    }
                                }
                            } catch (TTransportException e) {
                                Log.e("ProxyPlayerService", "Exception, when attempting to connect to callback:" +
                                        AndroidUtils.describe(client) + ", reason=" +
                                        e.getType() + ", message=" + e.getMessage());
                            } catch (Exception e) {
                                Log.e("ProxyPlayerService", "Failed to notify listener", e);
                            } finally {
                                // Closes the connector on every path, including success and each
                                // caught exception.
                                connector.close();
                            }
                        }
                    }
                }
            });
        } catch (TTransportException e) {
            // With the holder's shared executor, this happens when no server is running, so the
            // status change is lost for this client.
            Log.e("ProxyPlayerService", "executor failed: " + e.getMessage());
        }
    }

    /**
     * Lists the only callback interface, which is the same class used as the registry key in add,
     * remove and notify.
     */
    @Override
    public Class<?>[] getCallbackInterfaces() {
        return new Class<?>[] {
                Player.StatusListener.class
        };
    }

    @Override
    public Object getRawHandle() {
        return this;
    }

    /**
     * Returns a new processor on each call; it dispatches decoded RemotePlayer calls to this
     * object.
     */
    @Override
    public TProcessor getProcessor() {
        return new PlayerProcessor<RemotePlayer>(this);
    }

    @Override
    public boolean isMimeTypeSupported(String value) throws SimplePlayerException {
        try {
            return player.isMimeTypeSupported(value);
        } catch (Exception e) {
            throw new SimplePlayerException(ErrorCode.INVALID, e.getMessage());
        }
    }

    /**
     * Looks up the HDMI system service by name and asks it to turn the TV on; when the service is
     * missing it only logs a warning and does not fail the caller.
     */
    public final void turnOnTv() {
        AmazonHdmiServiceManager hdmiManager = (AmazonHdmiServiceManager) context.getSystemService("AmazonHdmiService");
        if (hdmiManager != null) {
            hdmiManager.turnTvOn();
        } else {
            Log.w("ProxyPlayerService", "Could not turn on TV using CEC OTP");
        }
    }

    /**
     * The TV is turned on only after player.play returns normally; if play throws, turnOnTv is
     * skipped.
     */
    @Override
    public void play() throws SimplePlayerException {
        try {
            player.play();
            turnOnTv();
        } catch (IllegalStateException e) {
            throw new SimplePlayerException(ErrorCode.FAILED, e.getMessage());
        } catch (Exception e) {
            throw new SimplePlayerException(ErrorCode.INVALID, e.getMessage());
        }
    }

    @Override
    public void pause() throws SimplePlayerException {
        try {
            player.pause();
        } catch (IllegalStateException e) {
            throw new SimplePlayerException(ErrorCode.FAILED, e.getMessage());
        } catch (Exception e) {
            throw new SimplePlayerException(ErrorCode.INVALID, e.getMessage());
        }
    }

    @Override
    public void stop() throws SimplePlayerException {
        try {
            player.stop();
        } catch (IllegalStateException e) {
            throw new SimplePlayerException(ErrorCode.FAILED, e.getMessage());
        } catch (Exception e) {
            throw new SimplePlayerException(ErrorCode.INVALID, e.getMessage());
        }
    }

    /**
     * ToggleState.DISABLED selects an absolute seek to offset, and any other state a relative seek
     * by offset.
     */
    @Override
    public void seek(ToggleState state, long offset) throws SimplePlayerException {
        try {
            player.seekWithMode(
                (state == ToggleState.DISABLED) ?
                    Player.SeekMode.Absolute :
                    Player.SeekMode.Relative,
                offset);
        } catch (IllegalArgumentException e) {
            throw new SimplePlayerException(ErrorCode.OK, e.getMessage());
        } catch (IllegalStateException e) {
            throw new SimplePlayerException(ErrorCode.FAILED, e.getMessage());
        } catch (Exception e) {
            throw new SimplePlayerException(ErrorCode.INVALID, e.getMessage());
        }
    }

    /**
     * Unlike seek, this calls player.seek directly and reports every failure,
     * IllegalStateException included, as INVALID.
     */
    @Override
    public void setPosition(long value) throws SimplePlayerException {
        try {
            player.seek(value);
        } catch (Exception e) {
            throw new SimplePlayerException(ErrorCode.INVALID, e.getMessage());
        }
    }

    @Override
    public void setPlayerStyle(String value) throws SimplePlayerException {
        try {
            player.setPlayerStyle(value);
        } catch (IllegalArgumentException e) {
            throw new SimplePlayerException(ErrorCode.OK, e.getMessage());
        } catch (IllegalStateException e) {
            throw new SimplePlayerException(ErrorCode.FAILED, e.getMessage());
        } catch (Exception e) {
            throw new SimplePlayerException(ErrorCode.INVALID, e.getMessage());
        }
    }

    @Override
    public long getDuration() throws SimplePlayerException {
        try {
            return player.getDuration();
        } catch (IllegalStateException e) {
            throw new SimplePlayerException(ErrorCode.FAILED, e.getMessage());
        } catch (Exception e) {
            throw new SimplePlayerException(ErrorCode.INVALID, e.getMessage());
        }
    }

    @Override
    public long getPosition() throws SimplePlayerException {
        try {
            return player.getPosition();
        } catch (IllegalStateException e) {
            throw new SimplePlayerException(ErrorCode.FAILED, e.getMessage());
        } catch (Exception e) {
            throw new SimplePlayerException(ErrorCode.INVALID, e.getMessage());
        }
    }

    /**
     * Device metrics are parsed and recorded before the media loads, so they are kept even when
     * load throws; the TV is turned on only after load succeeds.
     */
    @Override
    public void setMediaSource(String source,
                               String mediaType,
                               boolean play,
                               boolean shuffle,
                               String deviceInfo) throws SimplePlayerException {
        try {
            MetricsReporter metricsReporter = PlayerProxy.this.new MetricsReporter(context);
            metricsReporter.parseDeviceInfo(deviceInfo);
            player.load(source, mediaType, play, shuffle);
            turnOnTv();
        } catch (IllegalArgumentException e) {
            throw new SimplePlayerException(ErrorCode.OK, e.getMessage());
        } catch (IllegalStateException e) {
            throw new SimplePlayerException(ErrorCode.FAILED, e.getMessage());
        } catch (Exception e) {
            throw new SimplePlayerException(ErrorCode.INVALID, e.getMessage());
        }
    }

    // Metrics reporting Class
    public class MetricsReporter {
        /**
         * May be null when the factory is unavailable; recordMetric checks this before every use.
         */
        public final MetricsFactory metricsFactory;

        public MetricsReporter(Context context) {
            this.metricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
        }

        /**
         * Records one counter event of value 1.0 under the given name, or only logs an error when
         * no factory is available.
         */
        public final void recordMetric(String metricName) {
            if (metricsFactory == null) {
                Log.e("MetricsClient", "Unable to set up event factory");
                return;
            }
            MetricEvent event = metricsFactory.createConcurrentMetricEvent("AmazonFling", "AmazonFlingMetrics");
            // replace white space and commas in metricName with underscores
            metricName = metricName.replaceAll("\\s|,", "_");
            // For example "OSVersion: 9, r2" becomes "OSVersion:_9__r2", because each whitespace
            // character and each comma is replaced by its own underscore.
            event.addCounter(metricName, 1.0);
            metricsFactory.record(event);
        }

        /**
         * Reads device details from a JSON string, records five of them as metrics and caches all
         * six in StringCache.
         */
        public void parseDeviceInfo(String deviceInfo) {
            String manufacturer = "Unknown";
            String model = "Unknown";
            String OSVersion = "Unknown";
            String packageName = "Unknown";
            String fosVersion = "Unknown";
            String uuid = "Unknown";
            // A null deviceInfo records and caches nothing at all.
            if (deviceInfo != null) {
                try {
                    // If the string is not valid JSON, the constructor throws before any field is
                    // read, so all six values stay "Unknown" and are still recorded and cached.
                    JSONObject deviceInfoJSON = new JSONObject(deviceInfo);
                    // optString returns "Unknown" for a missing key, so a partial object still
                    // produces every metric.
                    manufacturer = deviceInfoJSON.optString("Manufacturer", "Unknown");
                    model = deviceInfoJSON.optString("DeviceModel", "Unknown");
                    OSVersion = deviceInfoJSON.optString("OSVersion", "Unknown");
                    packageName = deviceInfoJSON.optString("PackageName", "Unknown");
                    fosVersion = deviceInfoJSON.optString("FlingSDKVersion", "Unknown");
                    uuid = deviceInfoJSON.optString("Uuid", "Unknown");
                } catch (JSONException e) {
                    /* Ignore JSON parsing errors and report errors as unknown */
                }

                String manufacturerMetric = "Manufacturer: " + manufacturer;
                String modelMetric = "DeviceModel: " + model;
                String OSVersionMetric = "OSVersion: " + OSVersion;
                String packageNameMetric = "PackageName: " + packageName;
                String fosVersionMetric = "FlingSDKVersion: " + fosVersion;
                recordMetric(manufacturerMetric);
                recordMetric(modelMetric);
                recordMetric(OSVersionMetric);
                recordMetric(packageNameMetric);
                recordMetric(fosVersionMetric);
                // Uuid goes only to the cache, not to the metrics; each put replaces the value
                // stored by an earlier call.
                StringCache.cache.put("Manufacturer", manufacturer);
                StringCache.cache.put("DeviceModel", model);
                StringCache.cache.put("OSVersion", OSVersion);
                StringCache.cache.put("PackageName", packageName);
                StringCache.cache.put("FlingSDKVersion", fosVersion);
                StringCache.cache.put("Uuid", uuid);
            }
        }
    }
}
