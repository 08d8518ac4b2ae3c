/*
 * Reads selected fields of a file-properties object by peeking, then skips whatever the fixed
 * layout leaves, keeping the peek position aligned for the next object.
 */
package app.media.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

public class FilePropertiesObject extends AsfObject {

    public long creationDate;
    public long playDuration;
    public int maxPacketSize;

    public FilePropertiesObject(long size, int depth) {
        super("File Properties", size, depth);
    }

    @Override
    public boolean parse(ExtractorInput data) throws java.io.IOException {
        // Fields consumed below total 80 bytes, so a 104-byte object leaves 0 to skip at the end.
        long bytesLeft = size - 24L;
        data.advancePeekPosition(16, false);
        bytesLeft -= 16;

        long fileSize = AsfUtil.readUInt64(data);
        bytesLeft -= 8;

        data.advancePeekPosition(16, false);
        bytesLeft -= 16;

        creationDate = AsfUtil.readUInt64(data);
        bytesLeft -= 8;

        long packetCount = AsfUtil.readUInt64(data) / 10;
        bytesLeft -= 8;

        playDuration = AsfUtil.readUInt64(data);
        bytesLeft -= 8;

        long flags = AsfUtil.readUInt32(data);
        bytesLeft -= 4;

        long minPacketSize = AsfUtil.readUInt32(data);
        bytesLeft -= 4;

        maxPacketSize = AsfUtil.readUInt32(data);
        bytesLeft -= 4;

        long maxBitrate = AsfUtil.readUInt32(data);
        bytesLeft -= 4;

        // Only creationDate is scaled down by ten here; playDuration is kept as read.
        creationDate /= 10;

        data.advancePeekPosition((int) bytesLeft, false);

        return true;
    }
}
