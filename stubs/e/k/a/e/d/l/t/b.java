/*
 * Stand-in for the APK channel library (obfuscated e.k.a.e.d.l.t.b), which no registry serves. It
 * keeps the channel info as one ID-value pair of the APK Signing Block (the block that sits just
 * before the zip central directory of a v2-signed APK), so the signatures stay valid.
 * a(File) reads it, a(File, String) writes it.
 */
package e.k.a.e.d.l.t;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import e.m.a.a.d;

public final class b {
    /** The pair id under which the channel info is kept. */
    public static final int CHANNEL_ID = 0x656c7669;
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);
    private static final int EOCD_SIG = 0x06054b50;

    private b() {
    }

    /** The channel info of the APK, or null when it has none or can't be read. */
    public static String a(File apk) {
        try {
            ByteBuffer file = read(apk);
            int[] block = findBlock(file);
            ByteBuffer pairs = slice(file, block[0] + 8, block[1] - 24);
            while (pairs.remaining() >= 12) {
                int len = (int) pairs.getLong();
                int id = pairs.getInt();
                byte[] value = new byte[len - 4];
                pairs.get(value);
                if (id == CHANNEL_ID) {
                    return new String(value, StandardCharsets.UTF_8);
                }
            }
        } catch (IOException | d e) {
            return null;
        }
        return null;
    }

    /** Writes the channel info into the APK's signing block, replacing any earlier one. */
    public static void a(File apk, String info) throws IOException, d {
        ByteBuffer file = read(apk);
        int[] block = findBlock(file);
        int start = block[0];
        int cdOffset = block[1];
        ByteBuffer old = slice(file, start + 8, cdOffset - 24);
        ByteBuffer pairs = ByteBuffer.allocate(old.remaining() + 12 + info.length() * 4)
                .order(ByteOrder.LITTLE_ENDIAN);
        while (old.remaining() >= 12) {
            int pos = old.position();
            int len = (int) old.getLong();
            int id = old.getInt();
            old.position(old.position() + len - 4);
            if (id != CHANNEL_ID) {
                pairs.put(slice(file, start + 8 + pos, start + 8 + pos + 8 + len));
            }
        }
        byte[] value = info.getBytes(StandardCharsets.UTF_8);
        pairs.putLong(value.length + 4).putInt(CHANNEL_ID).put(value);
        pairs.flip();
        long size = pairs.remaining() + 8 + 16;
        ByteBuffer newBlock = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        newBlock.putLong(size).put(pairs).putLong(size).put(MAGIC).flip();
        int delta = newBlock.remaining() - (cdOffset - start);
        ByteBuffer tail = slice(file, cdOffset, file.capacity());
        int eocd = findEocd(file) - cdOffset;
        tail.putInt(eocd + 16, cdOffset + delta);
        try (RandomAccessFile out = new RandomAccessFile(apk, "rw")) {
            out.seek(start);
            out.write(newBlock.array(), 0, newBlock.limit());
            out.write(toArray(tail));
            out.setLength(start + newBlock.limit() + tail.capacity());
        }
    }

    private static ByteBuffer read(File apk) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(apk, "r")) {
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    private static int findEocd(ByteBuffer file) throws IOException {
        for (int i = file.capacity() - 22; i >= 0 && i >= file.capacity() - 22 - 0xffff; i--) {
            if (file.getInt(i) == EOCD_SIG && i + 22 + (file.getShort(i + 20) & 0xffff) == file.capacity()) {
                return i;
            }
        }
        throw new IOException("not a zip file");
    }

    /** {start of the signing block, start of the central directory}. */
    private static int[] findBlock(ByteBuffer file) throws IOException, d {
        int cdOffset = file.getInt(findEocd(file) + 16);
        if (cdOffset < 32) {
            throw new d("no APK Signing Block");
        }
        byte[] magic = new byte[16];
        ByteBuffer end = slice(file, cdOffset - 16, cdOffset);
        end.get(magic);
        if (!java.util.Arrays.equals(magic, MAGIC)) {
            throw new d("no APK Signing Block");
        }
        long size = file.getLong(cdOffset - 24);
        int start = (int) (cdOffset - size - 8);
        if (size < 24 || start < 0 || file.getLong(start) != size) {
            throw new d("APK Signing Block is damaged");
        }
        return new int[]{start, cdOffset};
    }

    private static ByteBuffer slice(ByteBuffer file, int from, int to) {
        ByteBuffer b = file.duplicate();
        b.limit(to).position(from);
        return b.slice().order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] toArray(ByteBuffer b) {
        byte[] bytes = new byte[b.capacity()];
        ByteBuffer all = b.duplicate();
        all.clear();
        all.get(bytes);
        return bytes;
    }
}
