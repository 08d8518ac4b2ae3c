package app.service.core.transport;

import app.device.DelegatingChannel;
import app.device.HttpTransport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A server transport of a channel that hands on what the channel's own server transport accepts;
 * the wrapped transport (channel) is what the channel describes as connection info.
 */
public class DelegateTransport extends DelegatingChannel {
    public final String channelName;

    public DelegateTransport(TServerTransport channel, String channelName) {
        super(channel);
        this.channelName = channelName;
    }

    /** What the channel accepts, read as a WhisperLink HTTP request (server side) naming the channel. */
    @Override
    protected TTransport acceptImpl() throws TTransportException {
        return new HttpTransport(this.channel.accept(), null, null, null, null, false, null, null, channelName,
                null, false, null, 0, null, null, false);
    }
}
