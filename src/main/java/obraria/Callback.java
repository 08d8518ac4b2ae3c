package obraria;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Encodes an animated GIF frame by frame onto out. The caller writes the "GIF89a" header with
 * writeString, sets started, adds the frames and ends the file with the trailer byte 0x3b. The
 * first frame fixes the picture size; later frames of another size are scaled to it. Each frame
 * gets its own palette of at most 256 colours and is shown for delay hundredths of a second; the
 * animation loops for ever.
 */
public class Callback {
    public OutputStream out;
    /** Frame delay in hundredths of a second. */
    public int delay;
    public boolean started;
    public boolean closeStream;
    public boolean firstFrame = true;
    public int frameCount;
    public int width;
    public int height;
    /** The frame being encoded. */
    public Bitmap image;
    /** Its pixels as RGB byte triplets. */
    public byte[] pixels;
    /** Its pixels as indexes into colorTab. */
    public byte[] indexedPixels;
    /** The frame's palette: 256 RGB triplets. */
    public byte[] colorTab;

    public void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }

    /** False when the frame is null or the file was not started. */
    public boolean addFrame(Bitmap frame) throws IOException {
        if (frame == null || !started) {
            return false;
        }
        if (firstFrame) {
            width = frame.getWidth();
            height = frame.getHeight();
        } else if (frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        image = frame;
        readPixels();
        buildPalette();
        if (firstFrame) {
            // logical screen: the size, no global palette; then the loop-for-ever extension
            writeShort(width);
            writeShort(height);
            out.write(new byte[]{0, 0, 0});
            out.write(new byte[]{0x21, (byte) 0xff, 0x0b});
            writeString("NETSCAPE2.0");
            out.write(new byte[]{3, 1, 0, 0, 0});
        }
        // graphic control: no transparency, the delay
        out.write(new byte[]{0x21, (byte) 0xf9, 4, 0});
        writeShort(delay);
        out.write(new byte[]{0, 0});
        // image descriptor with a local palette of 256 entries
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(0x80 | 7);
        out.write(colorTab);
        writePixels();
        firstFrame = false;
        frameCount++;
        return true;
    }

    private void readPixels() {
        int[] argb = new int[width * height];
        image.getPixels(argb, 0, width, 0, 0, width, height);
        pixels = new byte[argb.length * 3];
        for (int i = 0; i < argb.length; i++) {
            pixels[i * 3] = (byte) (argb[i] >> 16);
            pixels[i * 3 + 1] = (byte) (argb[i] >> 8);
            pixels[i * 3 + 2] = (byte) argb[i];
        }
    }

    /**
     * Median cut: the colours, counted in 15-bit bins, are split into at most 256 boxes, each time
     * cutting the box with the widest channel range at the pixel median of that channel. Every
     * box's mean colour is a palette entry, and every pixel gets the entry of its box.
     */
    private void buildPalette() {
        int n = pixels.length / 3;
        int[] count = new int[1 << 15];
        long[] sum = new long[(1 << 15) * 3];
        int[] bins = new int[n];
        for (int i = 0; i < n; i++) {
            int r = pixels[i * 3] & 0xff, g = pixels[i * 3 + 1] & 0xff, b = pixels[i * 3 + 2] & 0xff;
            int bin = (r >> 3) << 10 | (g >> 3) << 5 | (b >> 3);
            bins[i] = bin;
            count[bin]++;
            sum[bin * 3] += r;
            sum[bin * 3 + 1] += g;
            sum[bin * 3 + 2] += b;
        }
        int[] used = new int[1 << 15];
        int usedCount = 0;
        for (int bin = 0; bin < count.length; bin++) {
            if (count[bin] > 0) used[usedCount++] = bin;
        }
        // boxes are ranges of used: box k holds used[boxStart[k]] up to used[boxStart[k + 1] - 1]
        int[] boxStart = new int[257];
        int boxes = 1;
        boxStart[1] = usedCount;
        while (boxes < 256) {
            int widest = -1, widestRange = 0, widestShift = 0;
            for (int k = 0; k < boxes; k++) {
                for (int shift = 0; shift <= 10; shift += 5) {
                    int min = 31, max = 0;
                    for (int i = boxStart[k]; i < boxStart[k + 1]; i++) {
                        int c = used[i] >> shift & 31;
                        min = Math.min(min, c);
                        max = Math.max(max, c);
                    }
                    if (max - min > widestRange) {
                        widest = k;
                        widestRange = max - min;
                        widestShift = shift;
                    }
                }
            }
            if (widest < 0) break;
            int from = boxStart[widest], to = boxStart[widest + 1];
            for (int i = from; i < to; i++) used[i] = (used[i] >> widestShift & 31) << 15 | used[i];
            Arrays.sort(used, from, to);
            long total = 0, half = 0;
            for (int i = from; i < to; i++) {
                used[i] &= 0x7fff;
                total += count[used[i]];
            }
            int cut = from + 1;
            while (cut < to - 1 && (half += count[used[cut - 1]]) * 2 < total) cut++;
            System.arraycopy(boxStart, widest + 1, boxStart, widest + 2, boxes - widest);
            boxStart[widest + 1] = cut;
            boxes++;
        }
        colorTab = new byte[256 * 3];
        int[] entryOf = new int[1 << 15];
        for (int k = 0; k < boxes; k++) {
            long pixelsInBox = 0, r = 0, g = 0, b = 0;
            for (int i = boxStart[k]; i < boxStart[k + 1]; i++) {
                int bin = used[i];
                entryOf[bin] = k;
                pixelsInBox += count[bin];
                r += sum[bin * 3];
                g += sum[bin * 3 + 1];
                b += sum[bin * 3 + 2];
            }
            if (pixelsInBox > 0) {
                colorTab[k * 3] = (byte) (r / pixelsInBox);
                colorTab[k * 3 + 1] = (byte) (g / pixelsInBox);
                colorTab[k * 3 + 2] = (byte) (b / pixelsInBox);
            }
        }
        indexedPixels = new byte[n];
        for (int i = 0; i < n; i++) {
            indexedPixels[i] = (byte) entryOf[bins[i]];
        }
    }

    // ---------------------------------------------------------------- LZW image data

    private static final int CLEAR = 256, END = 257, MAX_CODES = 4096, TABLE_SIZE = 5003;
    private final int[] keys = new int[TABLE_SIZE];
    private final int[] codes = new int[TABLE_SIZE];
    private final byte[] block = new byte[255];
    private int blockLength, bitBuffer, bitCount, codeSize;

    /** The indexed pixels, LZW-coded with 8-bit symbols, in sub-blocks of at most 255 bytes. */
    private void writePixels() throws IOException {
        out.write(8);
        blockLength = 0;
        bitBuffer = 0;
        bitCount = 0;
        codeSize = 9;
        Arrays.fill(keys, -1);
        int next = END + 1;
        emit(CLEAR);
        int prefix = indexedPixels[0] & 0xff;
        for (int i = 1; i < indexedPixels.length; i++) {
            int symbol = indexedPixels[i] & 0xff;
            int key = prefix << 8 | symbol;
            int slot = find(key);
            if (keys[slot] == key) {
                prefix = codes[slot];
                continue;
            }
            emit(prefix);
            // a reader's table is one entry behind, so the width grows once the next code no longer fits
            if (next >= 1 << codeSize && codeSize < 12) codeSize++;
            if (next < MAX_CODES) {
                keys[slot] = key;
                codes[slot] = next++;
            } else {
                emit(CLEAR);
                Arrays.fill(keys, -1);
                next = END + 1;
                codeSize = 9;
            }
            prefix = symbol;
        }
        emit(prefix);
        if (next >= 1 << codeSize && codeSize < 12) codeSize++;
        emit(END);
        if (bitCount > 0) {
            addByte(bitBuffer & 0xff);
        }
        flushBlock();
        out.write(0);
    }

    private int find(int key) {
        int slot = (key * 31 & 0x7fffffff) % TABLE_SIZE;
        while (keys[slot] != -1 && keys[slot] != key) {
            slot = slot + 1 == TABLE_SIZE ? 0 : slot + 1;
        }
        return slot;
    }

    private void emit(int code) throws IOException {
        bitBuffer |= code << bitCount;
        bitCount += codeSize;
        while (bitCount >= 8) {
            addByte(bitBuffer & 0xff);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private void addByte(int b) throws IOException {
        block[blockLength++] = (byte) b;
        if (blockLength == 255) flushBlock();
    }

    private void flushBlock() throws IOException {
        if (blockLength > 0) {
            out.write(blockLength);
            out.write(block, 0, blockLength);
            blockLength = 0;
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write(value >> 8 & 0xff);
    }
}
