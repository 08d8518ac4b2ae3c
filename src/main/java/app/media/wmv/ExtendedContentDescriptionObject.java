package app.media.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

public class ExtendedContentDescriptionObject extends AsfObject {

    public ExtendedContentDescriptionObject(long size, int depth) {
        super("Extended Content Description", size, depth);
    }

    @Override
    public boolean parse(ExtractorInput fileData) {
        long bytesLeft = size - 24L;
        fileData.a((int) bytesLeft, false);

        return true;
    }
}
