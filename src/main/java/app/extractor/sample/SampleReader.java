/*
 * Base for per-track sample writers: consume is the fixed entry point that asks the subclass
 * whether to accept a buffer and, if so, has it write the sample to the TrackOutput.
 */
package app.extractor.sample;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.ParsableByteArray;

public abstract class SampleReader {
    public final TrackOutput output;

    public SampleReader(TrackOutput output) {
        this.output = output;
    }

    /**
     * Final, so every subclass keeps this accept-then-write order; a rejected buffer is dropped
     * without error.
     */
    public final void consume(ParsableByteArray data, long timeUs) throws ReadException {
        if (accept(data)) {
            writeSample(data, timeUs);
        }
    }

    public abstract boolean accept(ParsableByteArray mediaDatas) ;

    public abstract void writeSample(ParsableByteArray buffer, long timeUs) throws ReadException;

    /**
     * Extends ParserException, so callers also see it as an IOException.
     */
    public static final class ReadException extends ParserException {
        public ReadException(String msg) {
            super(msg);
        }
    }
}
