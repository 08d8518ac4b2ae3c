/*
 * Parses a header container by peeking: after its own fields it repeatedly reads a child's 16-byte
 * identifier and 64-bit size, builds the matching AsfObject subclass, and lets that child consume
 * its body. Children are kept in order in children, and the loop stops once the summed sizes reach
 * this object's size.
 */
package app.media.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.util.Log;

import java.util.Vector;

public class HeaderObject extends AsfObject {

    public HeaderObject(long size, int depth) {
        super("Header", size, depth);
    }

    public int headerCount = 0;

    public Vector<AsfObject> children = new Vector<>();
    /**
     * Six bytes follow the 24-byte prefix: the four-byte count and two skipped bytes.
     */
    public long baseLength = 6;

    @Override
    public boolean parse(ExtractorInput data) throws java.io.IOException {
        headerCount = AsfUtil.readUInt32(data);
        Log.d("ASFObject", "nHeaders = " + headerCount);

        data.advancePeekPosition(2, false);

        // Starts the tally at 30 because size includes the prefix and these six bytes; e.g. size
        // 180 with children of 100 and 50 reaches 180 and stops.
        long totalLength = baseLength + 24;
        while(true) {
            byte[] headerGuid = new byte[16];
            data.peekFully(headerGuid, 0, 16, true);
            AsfObject child;

            if (AsfUtil.guidEquals(headerGuid, AsfUtil.HEADER_GUID)) {
                child = new HeaderObject(AsfUtil.readUInt64(data), depth + 1);
            }
            else if (AsfUtil.guidEquals(headerGuid, AsfUtil.FILE_PROPERTIES_GUID)) {
                child = new FilePropertiesObject(AsfUtil.readUInt64(data), depth + 1);
            }
            else if (AsfUtil.guidEquals(headerGuid, AsfUtil.STREAM_PROPERTIES_GUID)) {
                child = new StreamPropertiesObject(AsfUtil.readUInt64(data), depth + 1);
            }
            else if (AsfUtil.guidEquals(headerGuid, AsfUtil.CODEC_LIST_GUID)) {
                child = new CodecListObject(AsfUtil.readUInt64(data), depth + 1);
            }
            else if (AsfUtil.guidEquals(headerGuid, AsfUtil.HEADER_EXTENSION_GUID)) {
                child = new HeaderExtensionObject(AsfUtil.readUInt64(data), depth + 1);
            }
            else if (AsfUtil.guidEquals(headerGuid, AsfUtil.CONTENT_DESCRIPTION_GUID)) {
                child = new ContentDescriptionObject(AsfUtil.readUInt64(data), depth + 1);
            }
            else if (AsfUtil.guidEquals(headerGuid, AsfUtil.EXTENDED_CONTENT_DESCRIPTION_GUID)) {
                child = new ExtendedContentDescriptionObject(AsfUtil.readUInt64(data), depth + 1);
            }
            else {
                child = new UnknownObject(AsfUtil.readUInt64(data), depth + 1);
            }

            // A child smaller than 24 bytes would give a negative body length, so it aborts the
            // whole header parse.
            if (child.size < 24 || !(child.parse(data))) {
                return false;
            }

            children.add(child);
            totalLength += child.size;

            if (totalLength >= size) {
                break;
            }
        }

        return true;
    }
}
