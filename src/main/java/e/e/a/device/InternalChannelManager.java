package e.e.a.device;

import app.device.ChannelManager;
import app.device.ManagedService;
import app.device.ChannelSettings;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;

/**
 * What the internal channels (memory, local) share: they carry no data channel, they are reliable,
 * and on one device there is nothing to secure, so the secure and plain pairs are the same.
 */
public abstract class InternalChannelManager implements ChannelManager {

    private volatile boolean running;

    @Override
    public TServerTransport createChannel(String sid, int timeout) {
        return openChannel(sid, timeout);
    }

    @Override
    public TTransport createTransport(String sid, int timeout) {
        return openTransport(sid, timeout);
    }

    @Override
    public ChannelSettings getStatus() {
        ChannelSettings settings = new ChannelSettings();
        settings.values.put(ChannelSettings.SettingKey.DATA_CHANNEL, false);
        settings.values.put(ChannelSettings.SettingKey.DATA_CHANNEL_RELIABILITY, true);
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
