package app.base.lib.util.crypt.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a media file for the loopback stream server (DecryptingInputStream). A file that carries
 * no encryption layout (info == null) is served as it is stored.
 */
public class DecryptReader {

    /** Lengths of an encrypted file: the decoded media and the stored (encrypted) part. */
    public static class Info {
        public long rawLength;
        public long encryptedLength;
    }

    public final boolean pureAudio;
    public Info info;
    public File file;
    private RandomAccessFile input;
    private long position;

    public DecryptReader(boolean pureAudio) {
        this.pureAudio = pureAudio;
    }

    public void open(String path) throws FileNotFoundException {
        this.file = new File(path);
        this.input = new RandomAccessFile(file, "r");
        this.position = 0;
    }

    private long length() {
        if (info != null) {
            return pureAudio ? info.encryptedLength : info.rawLength;
        }
        return file == null ? 0 : file.length();
    }

    /** Bytes left from the current position. */
    public long available() {
        return Math.max(0, length() - position);
    }

    /** Returns -1 at the end of the file. */
    public int read(byte[] buffer, int offset, int count) throws IOException {
        if (input == null) {
            return -1;
        }
        input.seek(position);
        int read = input.read(buffer, offset, (int) Math.min(count, Math.max(available(), 0)));
        if (read > 0) {
            position += read;
        } else if (available() == 0) {
            return -1;
        }
        return read;
    }

    /** Moves forward by at most the bytes left; returns how far it moved. */
    public long skip(long count) {
        long skipped = Math.max(0, Math.min(count, available()));
        position += skipped;
        return skipped;
    }

    public void close() throws IOException {
        if (input != null) {
            input.close();
            input = null;
        }
    }
}
