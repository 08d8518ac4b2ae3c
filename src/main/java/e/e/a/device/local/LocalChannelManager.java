package e.e.a.device.local;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Process;
import e.e.a.device.InternalChannelManager;

import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import java.io.IOException;

/**
 * The "local" internal channel: services of this app's other processes on this device, over
 * Android local sockets named by service id.
 */
public class LocalChannelManager extends InternalChannelManager {

    @Override
    public String getName() {
        return "local";
    }

    @Override
    public TServerTransport openChannel(final String sid, final int timeout) {
        return new TServerTransport() {
            LocalServerSocket socket;

            @Override
            public void listen() throws TTransportException {
                try {
                    socket = new LocalServerSocket(sid);
                } catch (IOException e) {
                    throw new TTransportException(TTransportException.NOT_OPEN, "Could not listen on " + sid, e);
                }
            }

            @Override
            protected TTransport acceptImpl() throws TTransportException {
                if (socket == null) {
                    throw new TTransportException(TTransportException.NOT_OPEN, "Not listening on " + sid);
                }
                try {
                    LocalSocket client = socket.accept();
                    // Only this app's own processes (its uid) may reach its services; another app's
                    // connection is closed and the next one awaited.
                    while (client.getPeerCredentials().getUid() != Process.myUid()) {
                        client.close();
                        client = socket.accept();
                    }
                    if (timeout > 0) {
                        client.setSoTimeout(timeout);
                    }
                    return new TIOStreamTransport(client.getInputStream(), client.getOutputStream());
                } catch (IOException e) {
                    throw new TTransportException(TTransportException.NOT_OPEN, e);
                }
            }

            @Override
            public void close() {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                    socket = null;
                }
            }
        };
    }

    @Override
    public TTransport openTransport(final String sid, final int timeout) {
        return new TIOStreamTransport() {
            LocalSocket socket;

            @Override
            public boolean isOpen() {
                return socket != null && socket.isConnected();
            }

            @Override
            public void open() throws TTransportException {
                try {
                    socket = new LocalSocket();
                    socket.connect(new LocalSocketAddress(sid));
                    if (timeout > 0) {
                        socket.setSoTimeout(timeout);
                    }
                    inputStream_ = socket.getInputStream();
                    outputStream_ = socket.getOutputStream();
                } catch (IOException e) {
                    close();
                    throw new TTransportException(TTransportException.NOT_OPEN, "Could not connect to " + sid, e);
                }
            }

            @Override
            public void close() {
                super.close();
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                    socket = null;
                }
            }
        };
    }
}
