package app.media.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

public class UnknownObject extends AsfObject {
    public UnknownObject(long size, int depth) {
        super("Unknown", size, depth);
    }

    @Override
    public boolean parse(ExtractorInput fileData) {
        long bytesLeft = size - 24L;
        fileData.a((int) bytesLeft, false);

        return true;
    }
}
