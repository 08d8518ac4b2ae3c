/*
 * Reads an HTTP request line for HeaderProtocol.readString: the first letter, the method and URI
 * up to the second space, then the fixed eight-byte version text, leaving the line's CR LF for
 * readHeaderLines.
 */
package app.device;

import net.gardanex.CodedException;

import java.io.ByteArrayOutputStream;

/**
 * reader for request header.
 */
public class RequestHeaderProtocol extends HeaderProtocol {

    public RequestHeaderProtocol(org.apache.thrift.transport.TTransport t) {
        super(t);
    }

    @Override
    public int readStartLine(ByteArrayOutputStream body) throws org.apache.thrift.TException
    {
        
        trans_.readAll(headerBuff, 0, 1);
        // Only the first byte is tested against 'P' and 'G'; the rejected byte travels in the
        // exception.
        if (headerBuff[0] != 'P' && headerBuff[0] != 'G') {
            throw new HeaderProtocolException(headerBuff[0], 1, "HTTP request must start with POST or GET");
        }
        body.write(headerBuff, 0, 1);
        
        /*
         * Read header until two spaces are found:
         * 
         * POST <URI> HTTP/1.1
         *             ^
         * GET <URI> HTTP/1.1
         *           ^
         */ 
        
        int spaces = 0;
        
        int bytesRead = 0;
        
        while (spaces != 2) {
            trans_.readAll(headerBuff, 0, 1);
            
            if (headerBuff[0] == ' ') {
                spaces++;
            }
            
            body.write(headerBuff, 0, 1);
            
            // Counts bytes after the first letter, spaces included; the 265th byte throws with
            // code 414 after it has already been buffered. For "GET /a HTTP/1.1" the loop reads
            // "ET /a " (6 bytes) and stops at the second space.
            if (++bytesRead > 3 + 256 + 5) {
                throw new CodedException(414, "URI too long when reading HTTP header");
            }
        }

        // Reads exactly eight bytes, the length of "HTTP/1.1"; the CR LF after it stays unread,
        // which is why 0 is returned and readHeaderLines starts with nothing matched.
        trans_.readAll(headerBuff, 0, 8);
        body.write(headerBuff, 0, 8);
        return 0;
    }
}
