package app.device;

import app.device.rpc.ChannelInfo;

/**
 * How a device manager opens a client transport: the channel (route) to reach, the connect
 * timeout, the port and the read timeout.
 */
public class ClientOptions {
    public final ChannelInfo channel;
    public final int timeout;
    public final int port;
    public final int readTimeout;

    public ClientOptions(Builder builder) {
        this.channel = builder.channelInfo;
        this.timeout = builder.timeout;
        this.port = builder.port;
        this.readTimeout = builder.readTimeout;
    }

    public static class Builder {
        public ChannelInfo channelInfo;
        public int timeout;
        public int port;
        public int readTimeout;

        public ClientOptions build() {
            return new ClientOptions(this);
        }
    }
}
