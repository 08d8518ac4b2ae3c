package app.service.core.transport;

import app.device.CacheTransport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * The server side of the in-process object cache: a server given this transport doesn't listen
 * but puts its service object in CacheTransport's cache under the service id, where the
 * CacheTransport of a client takes it.
 */
public class CachedTransportMarker extends TServerTransport {
    public final String id;

    public CachedTransportMarker(String id) {
        this.id = id;
    }

    @Override
    public void listen() throws TTransportException {
        throw new TTransportException(TTransportException.NOT_OPEN, "The object cache of " + id + " takes no connections");
    }

    @Override
    protected TTransport acceptImpl() throws TTransportException {
        throw new TTransportException(TTransportException.NOT_OPEN, "The object cache of " + id + " takes no connections");
    }

    @Override
    public void close() {
        CacheTransport.cache.remove(id);
    }
}
