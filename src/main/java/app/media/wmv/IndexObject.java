/*
 * Parses an index object by reading its whole body into memory with readFully, which consumes
 * input rather than peeking. Each count is checked against the bytes still unread before anything
 * is allocated, then one IndexTable per block is filled with a row of per-specifier ints for each
 * entry.
 */
package app.media.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.util.Vector;

public class IndexObject extends AsfObject {

    public class IndexSpecifier {
        public IndexSpecifier(short stream, short type) {

        }
    }
    public class IndexTable {

        public int[][] table;

        public IndexTable(int packetIndices, int streams) {
            table = new int[packetIndices][streams];
        }
    }

    public IndexObject(long size, int depth) {
        super("Index", size, depth);
    }

    public Vector<IndexSpecifier> specifiers;
    public Vector<IndexTable> blockEntries;

    @Override
    public boolean parse(ExtractorInput fileData) throws java.io.IOException {

        // The body must hold at least the 10-byte fixed part (4-byte id, 2-byte specifier count,
        // 4-byte block count) and fit in an int.
        if (size - 24L < 10L || size - 24L > Integer.MAX_VALUE) {
            return false;
        }
        int totalBytes = (int) (size - 24L);
        ParsableByteArray data = new ParsableByteArray(totalBytes);
        fileData.readFully(data.getData(), 0, totalBytes, false);

        long indexId = data.readLittleEndianInt();

        int specifierCount = data.readLittleEndianShort();
        int indices = data.readLittleEndianInt();

        long remaining = totalBytes - 10L;
        // readLittleEndianShort is signed, so specifier counts above 32767 arrive negative and are
        // rejected here along with other negatives.
        if (specifierCount < 0 || indices < 0 || specifierCount * 4L > remaining) {
            return false;
        }
        remaining -= specifierCount * 4L;
        // Each block starts with a four-byte entry count and one eight-byte value per specifier;
        // e.g. two specifiers make a 20-byte block header.
        long blockHeaderBytes = 4L + 8L * specifierCount;
        if (indices > remaining / blockHeaderBytes) {
            return false;
        }

        specifiers = new Vector<>(specifierCount);
        blockEntries = new Vector<>(indices);


        // capacity() equals the counts passed to the constructors, since neither vector grows past
        // it in these loops.
        for (int i = 0; i < specifiers.capacity(); i++) {
            specifiers.add(new IndexSpecifier(
                    data.readLittleEndianShort(),   // stream number
                    data.readLittleEndianShort()    // index type
            ));
        }

        for (int i = 0; i < blockEntries.capacity(); i++) {
            if (remaining < blockHeaderBytes) {
                return false;
            }
            int packetIndices = data.readLittleEndianInt();
            remaining -= blockHeaderBytes;
            // Counting at least one specifier keeps the divisor nonzero and bounds packetIndices
            // even when rows are empty.
            long rowBytes = 4L * Math.max(specifierCount, 1);
            if (packetIndices < 0 || packetIndices > remaining / rowBytes) {
                return false;
            }
            remaining -= (long) packetIndices * 4L * specifierCount;
            blockEntries.add(new IndexTable(packetIndices, specifiers.size()));

            long[] timestamps = new long[specifiers.size()];
            for (int j = 0; j < timestamps.length; j++) {
                timestamps[j] = data.readLittleEndianLong();
            }

            int[][] table = blockEntries.get(i).table;
            for (int j = 0; j < table.length; j++) {

                for (int k = 0; k < specifiers.size(); k++) {
                    table[j][k] = data.readLittleEndianInt();
                }
            }
        }


        return true;
    }
}
