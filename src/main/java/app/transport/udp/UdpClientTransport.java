/*
 * Client side of a Thrift transport over UDP: write() collects bytes in one 64 KiB buffer and
 * flush() sends them as a single datagram to the fixed remote address, after which the buffer is
 * emptied for the next message. Reads are not supported, so nothing comes back. Both buffer
 * methods hold the lock, which keeps a flush from sending half of a concurrent write. flush()
 * needs a socket, either passed to the constructor or made by open().
 */
package app.transport.udp;

import app.util.AndroidUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import org.apache.thrift.transport.TTransportException;

public class UdpClientTransport extends UdpBase
{
    public InetSocketAddress remoteAddress;
    public ByteBuffer buffer;
    public final Object lock = new Object();

    /**
     * A UDP Client Socket is used for typical UDP client side where it sends data to a server and fire and forgets. In this case
     * there's no expectation of a response.
     */
    public UdpClientTransport(String address, int port, DatagramSocket socket)
    {
        if (AndroidUtils.isEmpty(address))
        {
            throw new IllegalArgumentException("Remote host cannot be null");
        }
        // This constructor form of InetSocketAddress tries to resolve the host name now, not when
        // sending.
        remoteAddress = new InetSocketAddress(address, port);
        this.socket = socket;
        synchronized (lock)
        {
            // The capacity caps one message, and so one datagram, at 65536 bytes.
            buffer = ByteBuffer.wrap(new byte[65536]);
        }
    }

    @Override
    public int read(byte[] buf, int off, int len)
    {
        throw new UnsupportedOperationException("Read is not supported on an UDP Client");
    }

    @Override
    public void flush() throws TTransportException
    {
        synchronized (lock)
        {
            try
            {
                // flip() sets the limit to the bytes written and the position to 0; for example,
                // writes of 3 and 5 bytes leave position 8, so the datagram holds exactly 8 bytes.
                buffer.flip();
                byte[] data = new byte[buffer.limit()];
                buffer.get(data, 0, buffer.limit());
                DatagramPacket dpkt = new DatagramPacket(data, 0, data.length, remoteAddress);
                socket.send(dpkt);
                buffer.clear();
            }
            catch (IOException e)
            {
                // The buffer is also cleared on failure, so the failed message is dropped rather
                // than sent again with the next one.
                buffer.clear();
                throw new TTransportException("Exception when writing data from UDP Socket", e);
            }
        }
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws TTransportException
    {
        synchronized (lock)
        {
            try
            {
                // When length exceeds the remaining space, put() transfers nothing, so bytes
                // written earlier stay intact.
                buffer.put(bytes, offset, length);
            }
            catch (BufferOverflowException e)
            {
                throw new TTransportException("Messages more than " + 65536
                        + " are not supported. Failed message size :" + length);
            }
        }
    }
}
