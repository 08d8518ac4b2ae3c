/*
 * Reads a simple-index body into memory with readFully and keeps its time interval in whole
 * seconds and each entry's packet number.
 */
package app.media.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.util.ArrayList;
import java.util.List;

public class SimpleIndexObject extends AsfObject {
    public SimpleIndexObject(long size, int depth) {
        super("Simple Index", size, depth);
    }

    public long duration = 0;
    public List<SimpleIndexEntry> entries;

    @Override
    public boolean parse(ExtractorInput fileData) throws java.io.IOException {

        // 32 bytes is the fixed part: 16 skipped, an 8-byte interval and two 4-byte counts.
        if (size - 24L < 32L || size - 24L > Integer.MAX_VALUE) {
            return false;
        }
        int bytesLeft = (int) (size - 24L);
        int totalBytes = bytesLeft;
        ParsableByteArray data = new ParsableByteArray(totalBytes);
        fileData.readFully(data.getData(), 0, totalBytes, false);

        // The interval after these 16 bytes is divided by 10,000,000 with integer division, e.g.
        // 25,000,000 becomes 2.
        data.skipBytes(16);
        // Index Entry Time Interval
        duration = data.readLittleEndianLong() / (10 * 1000 * 1000);

        int maxPacketCount = data.readLittleEndianInt();
        int entryCount = data.readLittleEndianInt();
        // Entries are six bytes each (four-byte packet number, two-byte count), so a 44-byte body
        // allows at most 2.
        if (entryCount < 0 || entryCount > (totalBytes - 32) / 6) {
            return false;
        }

        entries = new ArrayList<>();
        for (int i = 0; i < entryCount; i++) {
            entries.add(new SimpleIndexEntry(data.readLittleEndianInt(), data.readLittleEndianShort()));
        }

        return true;
    }

    public class SimpleIndexEntry {
        public int packetNumber = 0;

        public SimpleIndexEntry(int index, short count) {
            packetNumber = index;

        }
    }
}
