package app.media.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

public class CodecListObject extends AsfObject {

    public CodecListObject(long size, int depth) {
        super("Codec List", size, depth);
    }

    @Override
    public boolean parse(ExtractorInput fileData) {
        long bytesLeft = size - 24L;
        fileData.a((int) bytesLeft, false);

        return true;
    }
}
