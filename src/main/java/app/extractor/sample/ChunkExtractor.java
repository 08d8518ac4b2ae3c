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
    public final MpegAudioUtil.Header frameState;
    public boolean needsSync;
    public ParsableByteArray pendingBuffer;
    public int sampleSize = 0;
    public int headerReads = 0;
    public int lastFourCc = 0;
    public long lastTimeUs = 0;
    public boolean keyFrameOnly = true;
    public boolean keyFrameFound;
    public int fullFrames;


    public ChunkExtractor() {
        headerBuffer = new ParsableByteArray(10);
        frameState = new MpegAudioUtil.Header();
        needsSync = true;
    }

    /**
     * pendingBuffer must be assigned before the first call. The same buffer is returned each time,
     * so the next call overwrites it.
     */
    public final ParsableByteArray readBytes(ExtractorInput input, int size) throws IOException {
        ParsableByteArray buffer = pendingBuffer;
        // Grows by at least 20%: with length 100 and size 110 the new array holds max(120, 110) =
        // 120 bytes.
        if (size > buffer.getData().length) {
            buffer.reset(new byte[Math.max((int) (buffer.getData().length * 1.2), size)], 0);
        } else {
            buffer.setPosition(0);
        }
        pendingBuffer.setLimit(size);
        input.readFully(pendingBuffer.getData(), 0, size, false);
        return pendingBuffer;
    }

    public final void writeSamples(ExtractorInput input, int adudataLen, SampleReader sampleReader, long timeUs) throws IOException {
        // The first chunk goes out as a single sample at the caller's timeUs. Later chunks are
        // split into sampleSize-sized samples stamped with this.lastTimeUs.
        if (keyFrameOnly) {
            sampleReader.consume(readBytes(input, adudataLen), timeUs);
        } else {
            while (adudataLen > 0) {
                int readSize = sampleSize > 0 ? Math.min(sampleSize, adudataLen) : adudataLen;
                sampleReader.consume(readBytes(input, readSize), this.lastTimeUs);
                adudataLen -= readSize;
                // At 48000 this gives 1.152E9 / 48000 = 24000, which equals the fallback. At 44100
                // it gives about 26122.
                float timeInterval = frameState.sampleRate > 0 && frameState.sampleRate <= 48000 ? 1.152E9f / frameState.sampleRate : 24000.0f; //计算这一帧音频产生的播放时长 单位是微妙
                this.lastTimeUs += timeInterval;
            }
        }
    }

    /**
     * Only the format tag 85 (0x55, MPEG layer 3) is followed by the extra header (its block size).
     */
    public static boolean needsExtraHeader(int tag) {
        return tag == 85;
    }
}
