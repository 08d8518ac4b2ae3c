/*
 * Builds an ExoPlayer audio Format from a parsed stream-properties object and publishes it on the
 * given TrackOutput, all within the constructor. The codec id picks the MIME type and the first
 * initialization-data entry, and the block alignment is appended last as four little-endian bytes.
 * Video streams or a null object leave the track without a format.
 */
package app.media.wmv;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;

public class AsfTrack {

    public long timeOffsetUs;
    public String mimeType;
    public TrackOutput trackOutput;

    public AsfTrack(StreamPropertiesObject obj, TrackOutput output, Uri uri, long duration) {
        this.trackOutput = output;
        timeOffsetUs = duration;
        // Without audio info the constructor returns before a format is sent, so mimeType stays
        // null and only the output and time offset are set.
        if (obj == null || obj.audioInfo == null) { return; }
        ArrayList<byte[]> extractorDataArray = new ArrayList<>();
        byte[] extractorData = new byte[4];

        // The PCM encoding comes from bits per sample through ExoPlayer's helper and is passed
        // along whatever the codec.
        int encoding = Util.getPcmEncoding(obj.audioInfo.bitsPerSample);

        if (obj.audioInfo.codecId == 0x160) {
            mimeType = "audio/wmav1";
            extractorDataArray.add(obj.audioInfo.extraData);
        }
        else if (obj.audioInfo.codecId == 0x161) {
            mimeType = "audio/wmav2";
            extractorDataArray.add(obj.audioInfo.extraData);
        }
        else if (obj.audioInfo.codecId == 0x162) {
            mimeType = "audio/wmapro";
            extractorDataArray.add(obj.audioInfo.extraData);
        }
        else if (obj.audioInfo.codecId == 0x163) {
            mimeType = "audio/wmalossless";
            extractorDataArray.add(obj.audioInfo.extraData);
        }
        else if (obj.audioInfo.codecId == 0xFF) {
            mimeType = "audio/mp4a-latm";
            extractorDataArray.add(obj.audioInfo.extraData);
        }
        else if (obj.audioInfo.codecId == 0x55) {
            mimeType = "audio/mpeg";
            extractorDataArray.add(obj.audioInfo.extraData);
        }
        else if (obj.audioInfo.codecId == 0x50) {
            mimeType = "audio/mpeg-L1";
            extractorDataArray.add(obj.audioInfo.extraData);
        }
        else if (obj.audioInfo.codecId == 0x11) {
            // For this codec the initialization data is not the stream's extra data but
            // bitsPerSample as two big-endian bytes, e.g. 4 becomes {0x00, 0x04}; the MIME type is
            // left empty.
            mimeType = "";
            byte[] extraData17 = new byte[2];
            extraData17[0] = (byte) ((obj.audioInfo.bitsPerSample >> 8) & 0xFF);
            extraData17[1] = (byte) (obj.audioInfo.bitsPerSample & 0xFF);
            extractorDataArray.add(extraData17);
        }
        else if (obj.audioInfo.codecId == 0xA) {
            mimeType = "audio/wmavoice";
            extractorDataArray.add(obj.audioInfo.extraData);
        }
        else if (obj.audioInfo.codecId == 0x2) {
            mimeType = "";
            extractorDataArray.add(obj.audioInfo.extraData);
        }
        else if (obj.audioInfo.codecId == 0x1) {
            mimeType = "audio/pcm_s16le";
            extractorDataArray.add(obj.audioInfo.extraData);
        }
        else {
            // Unrecognized codecs add no extra data, so the list holds only the block-alignment
            // entry.
            mimeType = "audio/x-unknown";
        }

        // Writes blockAlign little-endian at offset 0, e.g. 2230 (0x08B6) becomes {0xB6, 0x08,
        // 0x00, 0x00}.
        java.nio.ByteBuffer.wrap(extractorData).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(0, obj.audioInfo.blockAlign);
        extractorDataArray.add(extractorData);

        Format format = Format.createAudioSampleFormat(null, mimeType, null, obj.audioInfo.bitrate,
                Format.NO_VALUE, obj.audioInfo.channels, obj.audioInfo.sampleRate, encoding,
                extractorDataArray, null, 0, null);
        output.format(format);
    }
}
