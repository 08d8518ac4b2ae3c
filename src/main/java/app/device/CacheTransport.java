package app.device;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A connection to a service in this same process: no bytes flow, the connector takes the service
 * object that the server put in cache under id when it started the service.
 */
public class CacheTransport extends TTransport {
    public static final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

    public final String id;
    private boolean open;

    public CacheTransport(String id) {
        this.id = id;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void open() throws TTransportException {
        if (!cache.containsKey(id)) {
            throw new TTransportException(TTransportException.NOT_OPEN, "No local service object " + id);
        }
        open = true;
    }

    @Override
    public void close() {
        open = false;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException(TTransportException.UNKNOWN, "A local service object is called directly");
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException(TTransportException.UNKNOWN, "A local service object is called directly");
    }
}
