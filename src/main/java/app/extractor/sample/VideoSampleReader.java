/*
 * Writes video chunks to a TrackOutput and picks the handling from the codec tag in mimeType. For
 * H264 or X264, the buffer's first four bytes are skipped and the four-byte NAL start code is
 * written in their place. The next byte then decides the key-frame flag. Other listed tags are
 * written whole and always flagged as key frames. An unlisted tag raises ReadException, and a null
 * tag drops the sample without output.
 */
package app.extractor.sample;

import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.NalUnitUtil;
import com.google.android.exoplayer2.util.ParsableByteArray;

public final class VideoSampleReader extends SampleReader {
    public final ParsableByteArray nalHeader;
    /**
     * Public and non-final; when it is null, writeSample returns without writing anything.
     */
    public String mimeType;

    public VideoSampleReader(TrackOutput output, String mimeType) {
        super(output);
        nalHeader = new ParsableByteArray(NalUnitUtil.NAL_START_CODE);

        this.mimeType = mimeType;
    }

    @Override
    public boolean accept(ParsableByteArray mediaData) {

        return true;
    }

    @Override
    public void writeSample(ParsableByteArray buffer, long timeUs) throws ReadException {
        if (mimeType == null)
            return;

        // AVC is tested first because isSupportedCodec also matches the AVC tags; checking the
        // other branch first would skip the start-code handling.
        if (isAvcCodec(mimeType)) {
            // nalHeader is written for every sample, so it is reset with setPosition(0) each time.
            nalHeader.setPosition(0);
            output.sampleData(nalHeader, 4);
            buffer.skipBytes(4);
            // The 0x1f mask keeps the low five bits of the byte peeked after skipBytes(4).
            int dataPartitionFlags = buffer.peekUnsignedByte() & 0x1f; //获取是否是I帧
            // Counts the start code plus the rest of the buffer: a 100-byte buffer leaves 96 bytes
            // after the skip, so 100 is reported.
            final int bytesWritten = buffer.bytesLeft() + 4;
            // sampleData advances the buffer position, so bytesWritten has to be taken before this
            // call.
            output.sampleData(buffer, buffer.bytesLeft());
            // NAL unit types 5 (IDR), 7 (SPS) and 8 (PPS) are marked as key frames
            output.sampleMetadata(timeUs, dataPartitionFlags == 5 ||
                    dataPartitionFlags == 7 ||
                    dataPartitionFlags == 8 ? 1 : 0, bytesWritten, 0, null);
        } else if (isSupportedCodec(mimeType)) {
            final int bytesWritten = buffer.bytesLeft();
            output.sampleData(buffer, buffer.bytesLeft());
            output.sampleMetadata(timeUs, 1, bytesWritten, 0, null);
        } else {
            // Reached for a non-null tag that is in neither list.
            throw new ReadException("don't support mimeType-->" + mimeType);
        }
    }

    /**
     * Matching ignores case, so "h264" also counts, and null gives false because
     * equalsIgnoreCase(null) is false.
     */
    public static boolean isAvcCodec(String mime) {
        return "H264".equalsIgnoreCase(mime) || "X264".equalsIgnoreCase(mime);
    }

    public static boolean isSupportedCodec(String mime) {
        if (mime == null)
            return false;

        // Each tag is compared case-insensitively with a fixed code; "RLE " keeps its trailing
        // space, so "RLE" alone does not match.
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

    /**
     * True only for these eight tags, ignoring case; writeSample reaches it only through
     * isSupportedCodec.
     */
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
