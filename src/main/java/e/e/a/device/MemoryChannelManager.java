package e.e.a.device;

import app.device.CacheTransport;
import app.service.core.transport.CachedTransportMarker;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;

/**
 * The "memory" internal channel (the platform's own, named by q.getName): a service of this process
 * is reached through the object cache, without bytes (the server caches the service object,
 * CacheTransport hands it to the client). In one process there is nothing to secure, so the secure
 * and plain pairs are the same.
 */
public class MemoryChannelManager extends InternalChannelManager {

    @Override
    public String getName() {
        return "memory";
    }

    @Override
    public TServerTransport openChannel(String sid, int timeout) {
        return new CachedTransportMarker(sid);
    }

    @Override
    public TTransport openTransport(String sid, int timeout) {
        return new CacheTransport(sid);
    }

    /** The object cache needs no start: the system services' server is set up (with its channels) before the platform starts the channels. */
    @Override
    public boolean isRunning() {
        return true;
    }
}
