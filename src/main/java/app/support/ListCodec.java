package app.support;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.device.rpc.DescriptionList;
import app.device.rpc.ServiceDescription;

public class ListCodec {

    public final static Lock writeListLock = new ReentrantLock();
    public final static Lock readListLock = new ReentrantLock();
    public static final y.a.a.i writer = new y.a.a.i(new y.a.a.l.c.a());
    public static final y.a.a.e_2 reader = new y.a.a.e_2(new y.a.a.l.c.a());

    public static byte[] encode(List<ServiceDescription> list) throws y.a.a.l.j {
        writeListLock.lock();
        byte[] encoded;
        try {
            DescriptionList descriptionList = new DescriptionList(list);
            y.a.a.i localWriter = writer;
            localWriter.a.reset();
            descriptionList.write(localWriter.c);
            encoded = localWriter.a.toByteArray();
        } finally {
            writeListLock.unlock();
        }
        return encoded;
    }

    public static List<ServiceDescription> decode(byte[] array) {
        DescriptionList descriptionList = new DescriptionList();
        readListLock.lock();
        try {
            descriptionList.read(reader.a.a(new y.a.a.n.a(new ByteArrayInputStream(array))));
        } finally {
            readListLock.unlock();
        }
        return descriptionList.services;
    }
}
