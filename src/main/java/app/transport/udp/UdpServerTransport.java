/*
 * Server side of a Thrift transport over UDP: a background task receives datagrams and appends
 * their bytes to one 64 KiB buffer, while read() consumes from the same buffer. The bytes from
 * readPosition up to the buffer's position are unread; received data goes in at the position and
 * reads advance readPosition. Both sides hold the lock, and the receiver calls notifyAll to wake a
 * read that is waiting for data. open() must come first, since it creates the socket and starts
 * the task; close() closes the socket to end the task.
 */
package app.transport.udp;

import app.support.AppLog;
import app.support.TaskExecutor;

import java.net.DatagramPacket;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import org.apache.thrift.transport.TTransportException;

public class UdpServerTransport extends UdpBase
{
    public ByteBuffer buffer;
    /**
     * Start of the unread bytes; it stays at or below buffer.position().
     */
    public int readPosition;
    public final Object lock = new Object();
    /**
     * Runs the single ReceiveTask that open() submits.
     */
    public TaskExecutor readerThread = new TaskExecutor("TUdpReader");

    public UdpServerTransport()
    {
        // Create the read buffer
        synchronized (lock)
        {
            buffer = ByteBuffer.wrap(new byte[65536]);
            readPosition = buffer.position();
        }
    }

    @Override
    public void close()
    {
        // Closing the socket first makes a blocked receive() throw; the loop then sees isOpen()
        // false and stops before the executor is shut down.
        super.close();
        readerThread.shutdown(2 * 1000, 5 * 1000);
    }

    @Override
    public void flush()
    {
        // Nothing to do here.
    }

    @Override
    public void write(byte[] bytes, int offset, int len)
    {
        throw new UnsupportedOperationException("Write operation is not supported on an UDP Server Socket");
    }

    @Override
    public void open() throws TTransportException
    {
        super.open();
        // The socket is created before the task starts, because the task calls receive() on it at
        // once.
        readerThread.initialize(1);
        readerThread.submitTask(new ReceiveTask());
    }

    public int available()
    {
        synchronized (lock)
        {
            // For example, position 120 and readPosition 100 give 20 unread bytes.
            return (buffer.position() - readPosition);
        }
    }

    @Override
    public int read(byte[] buf, int off, int len)
    {
        synchronized (lock)
        {
            // It waits only once: if the wake-up came from the receive loop ending, or was
            // spurious, or an interrupt arrived, read() returns 0 instead of blocking again.
            if (available() <= 0)
            {
                try
                {
                    lock.wait();
                }
                catch (InterruptedException e)
                {
                    AppLog.debug("TUdpReader", "Exception when waiting for the data to become available", null);
                    Thread.currentThread().interrupt();
                }
                if (available() <= 0)
                {
                    return 0;
                }
            }

            int dataAvailable = available();

            // Remember the incoming data should go to the end of buffer. Move the position to the last point we read before
            int currentWritePosition = buffer.position();
            // The position is moved to the unread data and restored afterwards. Example: position
            // 120, readPosition 100, len 50 gives len 20, copies bytes 100 to 119, sets
            // readPosition to 120 and puts the position back at 120.
            buffer.position(readPosition);
            len = len > dataAvailable ? dataAvailable : len;
            buffer.get(buf, off, len);
            readPosition = buffer.position();
            buffer.position(currentWritePosition);
            return len;
        }
    }

    public class ReceiveTask extends TaskExecutor.Task
    {
        public volatile boolean stopped = false;

        public ReceiveTask()
        {
            super("TUdpReader-Receive");
        }

        @Override
        public void invokeRunnable()
        {
            // One array is reused for every datagram; its bytes are copied into the buffer under
            // the lock before the next receive().
            byte[] receiveData = new byte[65536];
            while (!stopped)
            {
                DatagramPacket dpkt = new DatagramPacket(receiveData, 65536);
                try
                {
                    socket.receive(dpkt);
                    if (dpkt.getLength() > 0)
                    {
                        synchronized (lock)
                        {
                            int oldPosition = buffer.position();
                            // When space runs short, compact() moves the unread bytes to the
                            // front. Example: readPosition 60000, position 65000 and a 2000-byte
                            // packet give 536 remaining; the 5000 unread bytes move to 0, the
                            // position becomes 5000 and 60536 bytes are free.
                            if (dpkt.getLength() > buffer.remaining())
                            {
                                buffer.limit(buffer.position());
                                buffer.position(readPosition);
                                buffer.compact();
                                readPosition = 0;
                            }

                            // If unread data still leaves too little room, the warning is logged
                            // and the put() below throws, so the packet is dropped and the buffer
                            // is unchanged.
                            if (dpkt.getLength() > buffer.remaining())
                            {
                                //If still the size is not sufficient(As in server side an unread packet remains) try discarding the packet
                                AppLog.warn("TUdpReader", "Discarding UDP packet as the size is larger than buffer. " +
                                        "Buffer Size :" + 65536 + ". Received Packet Size :" + dpkt.getLength(), null);
                            }

                            try
                            {
                                buffer.put(dpkt.getData(), 0, dpkt.getLength());
                            }
                            catch (BufferOverflowException e)
                            {
                                AppLog.warn("TUdpReader", "BufferOverflow: Discarding UDP packet as the size is larger than buffer. " +
                                        "Buffer Size :" + 65536 + ". Received Packet Size :" + dpkt.getLength(), null);
                            }

                            // Notify only if any message is received. This is to ensure continuous reads on the lock doesn't break Shutdown
                            if (oldPosition != buffer.position())
                            {
                                lock.notifyAll();
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // A failure after the socket is closed ends the loop; any other failure is
                    // logged and receiving goes on.
                    if (!isOpen())
                    {
                        stopped = true;
                        AppLog.debug("TUdpReader", "Socket closed already. Stopping continuous receive thread", null);
                    }
                    else
                    {
                        AppLog.warn("TUdpReader", "Exception when reading data from UDP Socket", e);
                    }
                }
            }

            // This final notify wakes a read still waiting, so it returns 0 instead of blocking
            // after the receiver has stopped.
            synchronized (lock)
            {
                // Notify lock in case of any reads being blocked
                lock.notifyAll();
            }
        }

        @Override
        public void onCancel()
        {
            // The flag is set before the socket closes, so the loop ends once receive() throws.
            stopped = true;
            // Only a closure of socket can break receive if it's blocked already.
            socket.close();
        }
    }
}
