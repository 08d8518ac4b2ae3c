package app.extractor.sample;

import com.google.android.exoplayer2.audio.MpegAudioUtil;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.util.ParsableByteArray;
import java.io.IOException;

/**
 * Reads sized chunks from input and passes them to a SampleReader with computed timestamps.
 */
public class ChunkExtractor {

    public final ParsableByteArray headerBuffer;
    public final MpegAudioUtil.Header reader;
    public boolean be;
    public ParsableByteArray scratchBuffer;
    public int readOffset = 0;
    public int chunkIndex = 0;
    public int chunkSize = 0;
    public long timeUs = 0;
    public boolean firstChunk = true;
    public boolean hasPendingSample;
    public int sampleCount;


    public ChunkExtractor() {
        headerBuffer = new ParsableByteArray(10);
        reader = new MpegAudioUtil.Header();
        be = true;
    }

    /**
     * scratchBuffer must be assigned before the first call. The same buffer is returned each time,
     * so the next call overwrites it.
     */
    public final ParsableByteArray readBytes(ExtractorInput input, int size) throws IOException {
        ParsableByteArray buffer = scratchBuffer;
        // Grows by at least 20%: with length 100 and size 110 the new array holds max(120, 110) =
        // 120 bytes.
        if (size > buffer.getData().length) {
            buffer.reset(new byte[Math.max((int) (buffer.getData().length * 1.2), size)], 0);
        } else {
            buffer.setPosition(0);
        }
        scratchBuffer.setLimit(size);
        input.readFully(scratchBuffer.getData(), 0, size, false);
        return scratchBuffer;
    }

    public final void writeSamples(ExtractorInput input, int adudataLen, SampleReader sampleReader, long timeUs) throws IOException {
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
                float timeInterval = reader.sampleRate > 0 && reader.sampleRate <= 48000 ? 1.152E9f / reader.sampleRate : 24000.0f; //计算这一帧音频产生的播放时长 单位是微妙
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
