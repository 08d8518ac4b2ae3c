/*
 * Accepts every buffer and writes all of its remaining bytes as one sample, with no codec-specific
 * handling.
 */
package app.extractor.sample;

import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.ParsableByteArray;

public final class PassthroughSampleReader extends SampleReader {
    public PassthroughSampleReader(TrackOutput output) {
        super(output);
    }

    @Override
    public boolean accept(ParsableByteArray buffer) {
        return true;
    }

    @Override
    public void writeSample(ParsableByteArray buffer, long timeUs) {
        // Taken before sampleData, which reads the buffer and advances its position.
        int size = buffer.bytesLeft();
        output.sampleData(buffer, size);
        // every sample is written as a key frame
        output.sampleMetadata(timeUs, 1, size, 0, null);
    }

}
