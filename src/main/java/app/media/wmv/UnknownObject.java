/*
 * Fallback for unrecognized header children: skips the body after the 24-byte prefix so the parent
 * stays aligned on the next object.
 */
package app.media.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

public class UnknownObject extends AsfObject {
    public UnknownObject(long size, int depth) {
        super("Unknown", size, depth);
    }

    @Override
    public boolean parse(ExtractorInput fileData) throws java.io.IOException {
        long bytesLeft = size - 24L;
        fileData.advancePeekPosition((int) bytesLeft, false);

        return true;
    }
}
