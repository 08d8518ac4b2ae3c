package app.extractor.sample;

import e.k.a.c.d1.d;
import e.k.a.c.d1.m;
import e.k.a.c.m1.u_2;

/**
 * Reads sized chunks from input and passes them to a SampleReader with computed timestamps.
 */
public class ChunkExtractor {

    public final u_2 headerBuffer;
    public final m reader;
    public boolean be;
    public u_2 scratchBuffer;
    public int readOffset = 0;
    public int chunkIndex = 0;
    public int chunkSize = 0;
    public long timeUs = 0;
    public boolean firstChunk = true;
    public boolean hasPendingSample;
    public int sampleCount;


    public ChunkExtractor() {
        headerBuffer = new u_2(10);
        reader = new m();
        be = true;
    }

    /**
     * scratchBuffer must be assigned before the first call. The same buffer is returned each time,
     * so the next call overwrites it.
     */
    public final u_2 readBytes(d input, int size) {
        u_2 buffer = scratchBuffer;
        // Grows by at least 20%: with length 100 and size 110 the new array holds max(120, 110) =
        // 120 bytes.
        if (size > buffer.a_5.length) {
            buffer.a_5 = new byte[Math.max((int) (buffer.a_5.length * 1.2), size)];
            buffer.c = 0;
            buffer.b_4 = 0;
        } else {
            buffer.e(0);
        }
        scratchBuffer.d(size);
        input.b(scratchBuffer.a_5, 0, size, false);
        return scratchBuffer;
    }

    public final void writeSamples(d input, int adudataLen, SampleReader sampleReader, long timeUs) throws SampleReader.ReadException {
        // The first chunk goes out as a single sample at the caller's timeUs. Later chunks are
        // split into readOffset-sized samples stamped with this.timeUs.
        if (firstChunk) {
            sampleReader.consume(readBytes(input, adudataLen), timeUs);
        } else {
            while (adudataLen > 0) {
                sampleReader.consume(readBytes(input, readOffset), this.timeUs);
                adudataLen -= readOffset;
                // At 48000 this gives 1.152E9 / 48000 = 24000, which equals the fallback. At 44100
                // it gives about 26122.
                float timeInterval = reader.d > 0 && reader.d <= 48000 ? 1.152E9f / reader.d : 24000.0f; //计算这一帧音频产生的播放时长 单位是微妙
                this.timeUs += timeInterval;
            }
        }
    }

    /**
     * Only the value 85 (0x55) counts as a sync byte.
     */
    public static boolean isSyncByte(int sample) {
        return sample == 85;
    }
}
