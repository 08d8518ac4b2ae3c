/*
 * Converts a list of ServiceDescription to Thrift binary bytes by wrapping it in a
 * DescriptionList, and reads such bytes back into a list. Writing and reading each hold their own
 * static lock. At most one serialize and one decode run at a time, but a serialize and a decode
 * can overlap. Each call builds its own stream and protocol from the shared binary protocol
 * factories.
 */
package app.support;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.device.rpc.DescriptionList;
import app.device.rpc.ServiceDescription;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TIOStreamTransport;

public class ListCodec {

    public final static Lock writeListLock = new ReentrantLock();
    public final static Lock readListLock = new ReentrantLock();
    public static final TProtocolFactory writer = new TBinaryProtocol.Factory();
    public static final TProtocolFactory reader = new TBinaryProtocol.Factory();

    public static byte[] serialize(List<ServiceDescription> list) throws TException {
        // Locked before the try, so the finally only unlocks a lock this thread holds.
        writeListLock.lock();
        byte[] encoded;
        try {
            DescriptionList descriptionList = new DescriptionList(list);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            descriptionList.write(writer.getProtocol(new TIOStreamTransport(bytes)));
            encoded = bytes.toByteArray();
        } finally {
            writeListLock.unlock();
        }
        return encoded;
    }

    public static List<ServiceDescription> decode(byte[] array) throws TException {
        DescriptionList descriptionList = new DescriptionList();
        readListLock.lock();
        try {
            descriptionList.read(reader.getProtocol(new TIOStreamTransport(new ByteArrayInputStream(array))));
        } finally {
            readListLock.unlock();
        }
        // Returns the services field of the decoded DescriptionList; it is read after the lock is
        // released because the object is local to this call.
        return descriptionList.services;
    }
}
