package app.extractor.sample;

import e.k.a.c.i0;
import e.k.a.c.d1.q_2;
import e.k.a.c.m1.u_2;

/**
 * Subclasses decide through accept which buffers are written and how writeSample writes them.
 */
public abstract class SampleReader {
    public final q_2 output;

    public SampleReader(q_2 output) {
        this.output = output;
    }

    /**
     * A buffer rejected by accept is dropped silently.
     */
    public final void consume(u_2 data, long timeUs) throws ReadException {
        if (accept(data)) {
            writeSample(data, timeUs);
        }
    }

    public abstract boolean accept(u_2 mediaDatas) ;

    public abstract void writeSample(u_2 buffer, long timeUs) throws ReadException;

    public static final class ReadException extends i0 {
        public ReadException(String msg) {
            super(msg);
        }
    }
}
