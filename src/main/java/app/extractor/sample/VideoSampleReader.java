package app.extractor.sample;

import e.k.a.c.d1.q_2;
import e.k.a.c.m1.s_2;
import e.k.a.c.m1.u_2;

/**
 * Writes samples differently by codec name. AVC samples get the 4 nalHeader bytes written in
 * front.
 */
public final class VideoSampleReader extends SampleReader {
    public final u_2 nalHeader;
    public String mimeType;

    public VideoSampleReader(q_2 output, String mimeType) {
        super(output);
        nalHeader = new u_2(s_2.a_5);

        this.mimeType = mimeType;
    }

    @Override
    public boolean accept(u_2 mediaData) {

        return true;
    }

    @Override
    public void writeSample(u_2 buffer, long timeUs) throws ReadException {
        // With no codec name, samples are dropped without an error.
        if (mimeType == null)
            return;

        // This is checked before isSupportedCodec, which also matches AVC names, so AVC always
        // takes this branch.
        if (isAvcCodec(mimeType)) {
            // nalHeader is written for every sample, so it is reset with e(0) each time.
            nalHeader.e(0);
            output.a(nalHeader, 4);
            buffer.f(4);
            // The 0x1f mask keeps the low five bits of the byte read after f(4).
            int dataPartitionFlags = buffer.b() & 0x1f; //获取是否是I帧
            // Counts the 4 nalHeader bytes written above plus the amount passed for the buffer.
            final int bytesWritten = buffer.a() + 4;
            output.a(buffer, buffer.a());
            // NAL unit types 5 (IDR), 7 (SPS) and 8 (PPS) are marked as key frames
            output.a(timeUs, dataPartitionFlags == 5 ||
                    dataPartitionFlags == 7 ||
                    dataPartitionFlags == 8 ? 1 : 0, bytesWritten, 0, null);
        } else if (isSupportedCodec(mimeType)) {
            final int bytesWritten = buffer.a();
            output.a(buffer, buffer.a());
            output.a(timeUs, 1, bytesWritten, 0, null);
        } else {
            // Unknown codec names fail here, not in accept, which always returns true.
            throw new ReadException("don't support mimeType-->" + mimeType);
        }
    }

    public static boolean isAvcCodec(String mime) {
        return "H264".equalsIgnoreCase(mime) || "X264".equalsIgnoreCase(mime);
    }

    /**
     * Names are matched case-insensitively. "RLE " includes its trailing space.
     */
    public static boolean isSupportedCodec(String mime) {
        if (mime == null)
            return false;

        return isMpeg4Codec(mime) || isAvcCodec(mime) ||
                "MJPG".equalsIgnoreCase(mime) || "GPJM".equalsIgnoreCase(mime) ||
                "H263".equalsIgnoreCase(mime) ||
                "dvsd".equalsIgnoreCase(mime) ||
                "mp42".equalsIgnoreCase(mime) || "mp43".equalsIgnoreCase(mime) || "div3".equalsIgnoreCase(mime) || "3vid".equalsIgnoreCase(mime) ||
                "cvid".equalsIgnoreCase(mime) ||
                "mpng".equalsIgnoreCase(mime) ||
                "iv50".equalsIgnoreCase(mime) ||
                "msvc".equalsIgnoreCase(mime) || "cuvc".equalsIgnoreCase(mime) ||
                "CRAM".equalsIgnoreCase(mime) ||
                "div4".equalsIgnoreCase(mime) ||
                "tscc".equalsIgnoreCase(mime) ||
                "MRLE".equalsIgnoreCase(mime) || "RLE ".equalsIgnoreCase(mime) ||
                "VP80".equalsIgnoreCase(mime) ||
                "MPEG".equalsIgnoreCase(mime) || "mpg1".equalsIgnoreCase(mime) || "mpg2".equalsIgnoreCase(mime) ||
                "FLV1".equalsIgnoreCase(mime) ||
                "WMV1".equalsIgnoreCase(mime)
                ;
    }

    public static boolean isMpeg4Codec(String mime) {
        return "FMP4".equalsIgnoreCase(mime) ||
                "DX50".equalsIgnoreCase(mime) ||
                "XVID".equalsIgnoreCase(mime) ||
                "DIVX".equalsIgnoreCase(mime) ||
                "MP4V".equalsIgnoreCase(mime) ||
                "FFDS".equalsIgnoreCase(mime) ||
                "SEDG".equalsIgnoreCase(mime) ||
                "DVX4".equalsIgnoreCase(mime);
    }
}
