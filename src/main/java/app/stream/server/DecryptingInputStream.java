/*
 * Adapts a DecryptReader opened on an encrypted file into an InputStream, so MediaRequestHandler
 * can use it as an HTTP response body. Reads, skip and available all forward to the reader. Once
 * close() clears the reader, reads return -1, available returns 0 and skip returns its argument
 * unchanged. length() gives the total size used in the Content-Range header.
 */
package app.stream.server;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import app.base.lib.util.crypt.io.DecryptReader;

public class DecryptingInputStream extends InputStream {

    public DecryptReader reader;
    public byte[] buffer = new byte[1];

    public static final String TAG = MediaServer.class.getSimpleName() + "_" + DecryptingInputStream.class.getSimpleName();

    public DecryptingInputStream(String encryptPath, boolean pureAudio) throws FileNotFoundException {
        this.reader = new DecryptReader(pureAudio);
        this.reader.open(encryptPath);
    }

    public long length() {
        long length = 0;
        if(this.reader != null) {
            if(this.reader.info != null) {
                // Outside pure-audio mode the decrypted size from the reader's info is used, and
                // in pure-audio mode the encrypted size is. Without info it falls back to the file
                // size on disk, and a failure there leaves 0.
                length = !this.reader.pureAudio ? this.reader.info.rawLength : this.reader.info.encryptedLength;
            } else {
                try {
                    length = this.reader.file.length();
                } catch (Exception e) {
                    // 长度未知时返回 0
                }
            }
        }
        return length;
    }

    @Override
    public synchronized void mark(int readlimit) {
    }

    @Override
    public int available() {
        if(this.reader == null) {
            return 0;
        }
        // The reader reports a long, so anything at or above Integer.MAX_VALUE, such as
        // 3000000000, is clamped and the cast cannot wrap negative.
        if(this.reader.available() >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int)this.reader.available();
    }

    @Override
    public void close() throws IOException {
        if(this.reader != null) {
            this.reader.close();
            this.reader = null;
        }
    }

    @Override
    public int read() throws IOException {
        int readLen = -1;
        if(this.reader != null) {
            readLen = this.reader.read(this.buffer, 0, this.buffer.length);
            if(readLen > 0) {
                // Masking maps a byte of 0xFF to 255 instead of -1, which callers would take as
                // end of stream.
                return this.buffer[0] & 0xFF;
            }
        }
        return readLen;
    }

    @Override
    public synchronized void reset() {
    }

    @Override
    public long skip(long byteCount) {
        if(this.reader != null) {
            return this.reader.skip(byteCount);
        }
        return byteCount;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        if(this.reader != null) {
            return this.reader.read(buffer, 0, buffer.length);
        }
        return -1;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if(this.reader != null) {
            return this.reader.read(buffer, byteOffset, byteCount);
        }
        return -1;
    }

}
