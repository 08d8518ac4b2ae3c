package app.extractor.sample;

import e.k.a.c.d1.q_2;
import e.k.a.c.m1.u_2;

/**
 * Accepts every buffer and writes all of its a() bytes as one sample, always with flag 1.
 */
public final class PassthroughSampleReader extends SampleReader {
    public PassthroughSampleReader(q_2 output) {
        super(output);
    }

    @Override
    public boolean accept(u_2 buffer) {
        return true;
    }

    @Override
    public void writeSample(u_2 buffer, long timeUs) {
        int size = buffer.a();
        output.a(buffer, size);
        // every sample is written as a key frame
        output.a(timeUs, 1, size, 0, null);
    }

}
