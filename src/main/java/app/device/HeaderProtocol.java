/*
 * Adapts the Thrift protocol interface so that a whole HTTP-style header block travels as a single
 * string. readString is the only working read: it has the subclass's readStartLine copy the first
 * line into a buffer and report a matcher state, then readHeaderLines copies bytes until a blank
 * CR LF line and returns the collected text decoded as UTF-8. writeString sends the string's UTF-8
 * bytes straight to the transport. Struct, field, list, map, set and message framing calls do
 * nothing, their read-begin forms return null or an empty struct, and byte, boolean, numeric and
 * binary calls throw a not-implemented TProtocolException (type 5).
 */
package app.device;

import net.gardanex.CodedException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public abstract class HeaderProtocol extends org.apache.thrift.protocol.TProtocol {
    /**
     * Scratch buffer shared by readHeaderLines and the subclasses' readStartLine; reads fill it
     * one byte at a time, or eight bytes for the fixed-width version text, so only one header read
     * may run on an instance at a time.
     */
    public final byte[] headerBuff = new byte[8];

    public HeaderProtocol(org.apache.thrift.transport.TTransport t) {
        super(t);
    }
    
    /**
     * Reads the start line from the transport into buffer and returns the
     * state with which the following header lines are read.
     */
    public abstract int readStartLine(ByteArrayOutputStream buffer) throws org.apache.thrift.TException;


    @Override
    public void writeStructBegin(org.apache.thrift.protocol.TStruct struct) {
    }


    @Override
    public void writeFieldEnd() {
    }


    @Override
    public void writeByte(byte value) throws org.apache.thrift.TException {
        throw new org.apache.thrift.protocol.TProtocolException(5, "Cannot write byte to headers");
    }
    @Override
    public byte readByte() throws org.apache.thrift.TException {
        throw new org.apache.thrift.protocol.TProtocolException(5, "Cannot read byte from headers");
    }


    @Override
    public void writeBool(boolean value) throws org.apache.thrift.TException {
        throw new org.apache.thrift.protocol.TProtocolException(5, "Cannot write boolean to headers");
    }
    @Override
    public boolean readBool() throws org.apache.thrift.TException {
        throw new org.apache.thrift.protocol.TProtocolException(5, "Cannot read boolean from headers");
    }


    @Override
    public void writeI16(short value) throws org.apache.thrift.TException {
        throw new org.apache.thrift.protocol.TProtocolException(5, "Cannot write i16 to headers");
    }
    @Override
    public short readI16() {
        // Unlike the byte and boolean methods, the i16, i32 and i64 methods declare no checked
        // exception, so the TProtocolException leaves through sneakyThrow.
        throw sneakyThrow(new org.apache.thrift.protocol.TProtocolException(5, "Cannot read i16 from headers"));
    }

    
    @Override
    public void writeI32(int value) {
        throw sneakyThrow(new org.apache.thrift.protocol.TProtocolException(5, "Cannot write i32 to headers"));
    }
    @Override
    public int readI32() {
        throw sneakyThrow(new org.apache.thrift.protocol.TProtocolException(5, "Cannot read i32 from headers"));
    }

    
    @Override
    public void writeI64(long value) {
        throw sneakyThrow(new org.apache.thrift.protocol.TProtocolException(5, "Cannot write i64 to headers"));
    }
    @Override
    public long readI64() {
        throw sneakyThrow(new org.apache.thrift.protocol.TProtocolException(5, "Cannot read i64 from headers"));
    }

    
    @Override
    public void writeDouble(double value) {
        // Doubles go through the i64 methods, so writeDouble and readDouble end in the same i64
        // exception.
        writeI64(Double.doubleToLongBits(value));
    }
    @Override
    public double readDouble() {
        return Double.longBitsToDouble(readI64()); 
    }

    
    @Override
    public void writeString(String value) {
        try {
            try {
                // The limit counts UTF-16 chars, not encoded bytes, so 8192 two-byte characters
                // such as 'é' still pass and write 16384 bytes.
                if (value.length() > 8192) {
                    throw new org.apache.thrift.TException("String write contains more than max chars. Size:" + value.length() + ". Max:8192");
                }
                byte[] output = value.getBytes("UTF-8");
                // No length prefix or terminator is written; the bytes of the string are all that
                // reach the transport.
                trans_.write(output, 0, output.length);
            } catch (UnsupportedEncodingException e) {
                throw new org.apache.thrift.TException("JVM does not support UTF-8");
            }
        } catch (Throwable e) {
            // Catching Throwable also catches the TException thrown above; sneakyThrow rethrows it
            // unchanged even though this override declares no checked exception.
            throw sneakyThrow(e);
        }
    }
    @Override
    public String readString() {
        try {
            try{
                ByteArrayOutputStream body = new ByteArrayOutputStream(200);
                
                // readStartLine must run first: it consumes the start line and returns how much of
                // a CR LF it has already matched, 0 for requests and 2 for responses, which
                // readHeaderLines continues from.
                readHeaderLines(body, 
                        readStartLine(body));
                
                // The returned text holds the start line, every header line and the closing CR LF
                // CR LF.
                return body.toString("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new org.apache.thrift.TException("JVM does not support UTF-8");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    
    @Override
    public void writeBinary(java.nio.ByteBuffer value) throws org.apache.thrift.TException {
        throw new org.apache.thrift.protocol.TProtocolException(5, "Cannot write binary data to headers");
    }
    @Override
    public java.nio.ByteBuffer readBinary() throws org.apache.thrift.TException {
        throw new org.apache.thrift.protocol.TProtocolException(5, "Cannot read binary data from headers");
    }

    
    @Override
    public void writeMapEnd() {
    }
    @Override
    public void writeMessageEnd() {
    }

    
    @Override
    public org.apache.thrift.protocol.TStruct readStructBegin() {
        return new org.apache.thrift.protocol.TStruct();
    }
    
    
    @Override
    public void readStructEnd() {
    }


    @Override
    public void readMapEnd()
    {
    }


    @Override
    public void readMessageEnd()
    {
    }


    @Override
    public void writeStructEnd()
    {
    }


    @Override
    public void writeListEnd()
    {
    }



    @Override
    public void readListEnd()
    {
    }


    @Override
    public void readSetEnd()
    {
    }


    @Override
    public void readFieldEnd()
    {
    }
    
    
    @Override
    public org.apache.thrift.protocol.TField readFieldBegin()
    {
        return null;
    }


    @Override
    public void writeSetEnd()
    {
    }


    @Override
    public org.apache.thrift.protocol.TList readListBegin()
    {
        return null;
    }


    @Override
    public org.apache.thrift.protocol.TMap readMapBegin()
    {
        return null;
    }


    @Override
    public org.apache.thrift.protocol.TMessage readMessageBegin()
    {
        return null;
    }


    @Override
    public org.apache.thrift.protocol.TSet readSetBegin()
    {
        return null;
    }


    @Override
    public void writeFieldStop()
    {
    }

    @Override
    public void writeMapBegin(org.apache.thrift.protocol.TMap map)
    {
    }


    @Override
    public void writeListBegin(org.apache.thrift.protocol.TList message)
    {
    }


    @Override
    public void writeFieldBegin(org.apache.thrift.protocol.TField field)
    {
    }


    @Override
    public void writeMessageBegin(org.apache.thrift.protocol.TMessage list)
    {
    }


    @Override
    public void writeSetBegin(org.apache.thrift.protocol.TSet set)
    {
    }

    /**
     * Copies bytes into buffer until the blank line that ends a header block. state counts how
     * much of CR LF CR LF has been matched: 0 nothing, 1 CR, 2 CR LF, 3 CR LF CR; an LF in state 3
     * returns, and any other unexpected byte drops back to 0. Example from state 2 after a
     * response status line: reading CR gives 3, then LF returns, so a header block with no lines
     * consumes only those two bytes.
     */
    public final void readHeaderLines(ByteArrayOutputStream buffer, int state) throws org.apache.thrift.TException
    {
        int hbc = 0;
        
        while (true) {
            
            // Checked before each read, so at most 8192 bytes are read here and the next attempt
            // throws TProtocolException type 1 (invalid data); bytes of the start line are not
            // counted.
            if (hbc >= 8192) {
                throw new org.apache.thrift.protocol.TProtocolException(1, "Header data too long.");
            }
            
            trans_.readAll(headerBuff, 0, 1);
            // Every byte, terminators included, is appended before the state is examined.
            buffer.write(headerBuff, 0, 1);
            hbc += 1;
            
            switch (state) {
            case 0:
                if (headerBuff[0] == '\r')
                {
                    state = 1;
                }
                else
                {
                    state = 0;
                }
                break;
            case 1:
                if (headerBuff[0] == '\n')
                {
                    state = 2;
                }
                else
                {
                    state = 0;
                }
                break;
            case 2:
                if (headerBuff[0] == '\r')
                {
                    state = 3;
                }
                else
                {
                    state = 0;
                }
                break;
            case 3:
                if (headerBuff[0] == '\n')
                {
                    return;
                }
                else
                {
                    state = 0;
                }
                break;
            default:
                // Reached only if readStartLine returns a value outside 0 to 3.
                throw new org.apache.thrift.TException("Unknown state reading header");
            }
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure means the cast is never checked, and with T inferred as RuntimeException at
        // call sites the compiler accepts a checked Throwable; the RuntimeException return type
        // lets callers write throw sneakyThrow(e) so the compiler sees the path end.
        throw (T) thrown;
    }
}
