/*
 * Skips a codec-list object's body unread, moving only the peek position.
 */
package app.media.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

public class CodecListObject extends AsfObject {

    public CodecListObject(long size, int depth) {
        super("Codec List", size, depth);
    }

    @Override
    public boolean parse(ExtractorInput fileData) throws java.io.IOException {
        // Size includes the 24 already-peeked prefix bytes, hence the subtraction.
        long bytesLeft = size - 24L;
        fileData.advancePeekPosition((int) bytesLeft, false);

        return true;
    }
}
