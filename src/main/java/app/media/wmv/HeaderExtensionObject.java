package app.media.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

public class HeaderExtensionObject extends AsfObject {
    public HeaderExtensionObject(long size, int depth) {
        super("Header Extension", size, depth);
    }

    @Override
    public boolean parse(ExtractorInput fileData) {
        long bytesLeft = size - 24L;
        fileData.a((int) bytesLeft, false);

        return true;
    }
}
