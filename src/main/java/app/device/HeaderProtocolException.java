/*
 * A Thrift protocol error that also keeps the first byte that failed a start-line check.
 */
package app.device;

public class HeaderProtocolException extends org.apache.thrift.protocol.TProtocolException {
    public byte firstByte;

    public HeaderProtocolException(byte firstByte, int typ, String message) {
        super(typ, message);
        this.firstByte = firstByte;
    }
}
