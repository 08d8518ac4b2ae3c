/*
 * Reads an HTTP response status line for HeaderProtocol.readString through its CR LF, and tells
 * readHeaderLines that one CR LF has already been matched.
 */
package app.device;

import java.io.ByteArrayOutputStream;

public class ResponseHeaderProtocol extends HeaderProtocol
{
    public ResponseHeaderProtocol(org.apache.thrift.transport.TTransport t) {
        super(t);
    }

    @Override
    public int readStartLine(ByteArrayOutputStream body) throws org.apache.thrift.TException
    {
        
        trans_.readAll(headerBuff, 0, 1);
        // Only 'H' is tested; the rejected byte is kept in the exception.
        if (headerBuff[0] != 'H') {
            throw new HeaderProtocolException(headerBuff[0], 1, "Response header must start with HTTP");
        }
        body.write(headerBuff, 0, 1);
        
        /*
         * Read the rest of the version, then the status line up to
         * and including \r\n:
         * 
         * HTTP/1.1 200 OK\r\n
         */
        trans_.readAll(headerBuff, 0, 8);
        // With the leading 'H' these eight bytes cover "HTTP/1.1 ", the version and its following
        // space, and are not fed through the CR LF matcher.
        body.write(headerBuff, 0, 8);
        
        int bytesRead = 0;
        int state = 0;
        
        while (true)
        {
            // bytesRead is incremented before the check, so at most 8191 bytes follow the first nine.
            if (++bytesRead >= 8192)
            {
                throw new org.apache.thrift.protocol.TProtocolException(1, "Response header text too long");
            }
            
            trans_.readAll(headerBuff, 0, 1);
            body.write(headerBuff, 0, 1);
            // A CR followed by any byte other than LF resets to 0, so only an adjacent CR LF ends
            // the line.
            if (state == 0)
            {
                if (headerBuff[0] == '\r')
                {
                    state = 1;
                }
            }
            else if (state == 1)
            {
                if (headerBuff[0] == '\n')
                {
                    // Returning 2 reports CR LF as already consumed: for "HTTP/1.1 200 OK"
                    // followed by CR LF CR LF, readHeaderLines needs only the final CR LF, so a
                    // response without header lines ends at once.
                    return 2;
                }
                state = 0;
            }
            else
            {
                throw new org.apache.thrift.protocol.TProtocolException(1, "Unknown state reading header.");
            }
        }
    }
}
