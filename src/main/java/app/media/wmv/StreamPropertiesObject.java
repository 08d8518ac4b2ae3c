/*
 * Decodes a stream-properties object by peeking: a 16-byte stream-type identifier selects audio,
 * video or unknown handling, a common block of fields follows, then type-specific fields fill
 * audioInfo or videoInfo. bytesLeft is reduced for every byte consumed, so the final skip lands on
 * the next object whatever was read. AsfTrack consumes audioInfo to build its Format.
 */
package app.media.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

public class StreamPropertiesObject extends AsfObject {

    public StreamPropertiesObject(long size, int depth) {
        super("Stream Properties", size, depth);
    }

    public String streamTypeName;
    public int streamNumber;

    public class VideoStreamInfo {
        public int width = 0;
        public int height = 0;
        public byte[] typeSpecificData;
        public byte[] formatData;
    }

    public class AudioStreamInfo {
        public short codecId;
        public short channels = 0;
        public int sampleRate = 0;
        public int bitrate = 0;
        public int blockAlign = 0;
        public short bitsPerSample = 0;
        public short extraDataSize = 0;
        public byte[] extraData;
    }

    public VideoStreamInfo videoInfo;
    public AudioStreamInfo audioInfo;

    @Override
    public boolean parse(ExtractorInput fileData) throws java.io.IOException {

        // bytesLeft starts from the body length, size minus the 24-byte prefix the parent already
        // peeked.
        long bytesLeft = size - 24L;
        byte[] streamTypeGuid = new byte[16];
        fileData.peekFully(streamTypeGuid, 0, 16, true);
        bytesLeft -= 16;

        if (AsfUtil.guidEquals(AsfUtil.VIDEO_STREAM_GUID, streamTypeGuid)) {
            streamTypeName = "Video";
            videoInfo = new VideoStreamInfo();
        }
        else if (AsfUtil.guidEquals(AsfUtil.AUDIO_STREAM_GUID, streamTypeGuid)) {
            streamTypeName = "Audio";
            audioInfo = new AudioStreamInfo();
        }
        else {
            streamTypeName = "Unknown";
        }

        fileData.advancePeekPosition(16, false);
        bytesLeft -= 16;

        long timeOffset = AsfUtil.readUInt64(fileData);
        bytesLeft -= 8;

        int typeSpecificLength = AsfUtil.readUInt32(fileData);
        bytesLeft -= 4;

        fileData.advancePeekPosition(4, false);
        bytesLeft -= 4;

        // Only the low three bits are kept, e.g. 0x000A gives 2.
        streamNumber = AsfUtil.readUInt16(fileData) & 7;
        bytesLeft -= 2;

        fileData.advancePeekPosition(4, false);
        bytesLeft -= 4;

        // Unknown stream types skip both branches, and the rest of the body is skipped below.
        if (streamTypeName.equals("Audio")) {

            audioInfo.codecId = AsfUtil.readUInt16(fileData);
            bytesLeft -= 2;

            audioInfo.channels = AsfUtil.readUInt16(fileData);
            bytesLeft -= 2;

            audioInfo.sampleRate = AsfUtil.readUInt32(fileData);
            bytesLeft -= 4;

            // The stored value is scaled by eight, e.g. 16000 becomes 128000.
            audioInfo.bitrate = AsfUtil.readUInt32(fileData) * 8;
            bytesLeft -= 4;

            audioInfo.blockAlign = AsfUtil.readUInt16(fileData);
            bytesLeft -= 2;

            audioInfo.bitsPerSample = AsfUtil.readUInt16(fileData);
            bytesLeft -= 2;

            // Sizes of 0x8000 and above come back negative from readUInt16 and fail the check
            // below, leaving extraData null.
            audioInfo.extraDataSize = (short) AsfUtil.readUInt16(fileData);
            bytesLeft -= 2;

            if (audioInfo.extraDataSize > 0) {
                audioInfo.extraData = new byte[audioInfo.extraDataSize];
                fileData.peekFully(audioInfo.extraData, 0, audioInfo.extraDataSize, false);
                bytesLeft -= audioInfo.extraDataSize;
            }
        }
        else if (streamTypeName.equals("Video")) {
            videoInfo.width = AsfUtil.readUInt32(fileData);
            bytesLeft -= 4;

            videoInfo.height = AsfUtil.readUInt32(fileData);
            bytesLeft -= 4;

            fileData.advancePeekPosition(19, false);
            bytesLeft -= 19;

            videoInfo.typeSpecificData = new byte[4];
            fileData.peekFully(videoInfo.typeSpecificData, 0, 4, false);
            bytesLeft -= 4;

            // The video fields read so far total 51 bytes (4 + 4 + 19 + 4 + 20), which is why 51
            // is subtracted from the type-specific length below; e.g. 91 leaves 40 bytes of
            // formatData.
            fileData.advancePeekPosition(20, false);
            bytesLeft -= 20;

            typeSpecificLength -= 51; // size of info before this point
            if (typeSpecificLength > 0) {
                videoInfo.formatData = new byte[typeSpecificLength];
                fileData.peekFully(videoInfo.formatData, 0, typeSpecificLength, false);
                bytesLeft -= typeSpecificLength;
            }
        }

        // Skipping the counted remainder keeps the peek position at the next header child even
        // when only part of the body was parsed.
        fileData.advancePeekPosition((int) bytesLeft, false);
        return true;
    }
}
