package e.e.a.device;

import app.device.CacheTransport;
import app.device.ChannelManager;
import app.device.ManagedService;
import app.device.Settings2;
import app.service.core.transport.CachedTransportMarker;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;

/**
 * The "memory" internal channel (the platform's own, named by q.getName): a service of this process
 * is reached through the object cache, without bytes (the server caches the service object,
 * CacheTransport hands it to the client). In one process there is nothing to secure, so the secure
 * and plain pairs are the same.
 */
public class MemoryChannelManager implements ChannelManager {

    private volatile boolean running;

    @Override
    public String getName() {
        return "memory";
    }

    @Override
    public TServerTransport openChannel(String sid, int timeout) {
        return new CachedTransportMarker(sid);
    }

    @Override
    public TServerTransport createChannel(String sid, int timeout) {
        return openChannel(sid, timeout);
    }

    @Override
    public TTransport openTransport(String sid, int timeout) {
        return new CacheTransport(sid);
    }

    @Override
    public TTransport createTransport(String sid, int timeout) {
        return openTransport(sid, timeout);
    }

    @Override
    public Settings2 getStatus() {
        Settings2 settings = new Settings2();
        settings.values.put(Settings2.SettingKey.DATA_CHANNEL, false);
        settings.values.put(Settings2.SettingKey.DATA_CHANNEL_RELIABILITY, true);
        return settings;
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public int compareTo(ManagedService other) {
        return getStatus().compareTo(other.getStatus());
    }
}
