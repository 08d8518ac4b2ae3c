package media.common.thrift.util;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

/** Writes the begin (and, for calls without arguments, the whole) of a named thrift struct. */
public final class StructHelper {
    private StructHelper() {
    }

    public static void writeStructBegin(String name, TProtocol protocol) throws TException {
        protocol.writeStructBegin(new TStruct(name));
    }

    public static void writeEmptyStruct(String name, TProtocol protocol) throws TException {
        writeStructBegin(name, protocol);
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
