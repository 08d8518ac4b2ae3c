/*
 * Base for the UDP transports: one shared DatagramSocket that open() creates on demand on a free
 * local port, isOpen() checks, and close() closes and clears so a later open() makes a new one.
 */
package app.transport.udp;

import app.support.AppLog;

import java.net.DatagramSocket;
import java.net.SocketException;

import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TTransport;

public abstract class UdpBase extends TTransport
{
    /**
     * Volatile because the server's receive thread reads it while close() may clear it on another
     * thread.
     */
    public volatile DatagramSocket socket = null;

    @Override
    public void close()
    {
        // Closing a TUdpSocket is basically closing a datagram socket.
        if (socket != null)
        {
            socket.close();
            socket = null;
            AppLog.debug("TUdpBase", "Closing the Datagram socket", null);
        }
    }

    @Override
    public boolean isOpen()
    {
        return socket != null && !socket.isClosed();
    }

    @Override
    public void open() throws TTransportException
    {
        // A socket passed in by a subclass is kept as is, so open() never replaces it.
        if (socket == null)
        {
            try
            {
                socket = new DatagramSocket();
                socket.setTrafficClass(0x10);
            }
            catch (SocketException e)
            {
                throw new TTransportException("Could not open a datagram socket");
            }
        }
    }
}
