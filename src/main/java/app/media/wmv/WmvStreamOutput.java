/*
 * Wraps a video TrackOutput together with the offset that caps its sample times, and publishes a
 * video Format from the stream properties while it is being constructed. The codec name is the
 * type-specific bytes in lower case, with three names mapped to other MIME suffixes. When
 * formatData is present, it becomes the only initialization data.
 */
package app.media.wmv;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.TrackOutput;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;

public class WmvStreamOutput {
    public TrackOutput trackOutput;
    public long timeOffsetUs;

    public WmvStreamOutput(StreamPropertiesObject currentVideoStreamProperties, TrackOutput trackOutput, Uri uri, long timeOffsetUs) {
        this.trackOutput = trackOutput;
        this.timeOffsetUs = timeOffsetUs;

        // Without properties, only the output and offset are kept and no format is sent.
        if (currentVideoStreamProperties == null) return;

        if (null != currentVideoStreamProperties.videoInfo) {
            // Decodes with the platform default charset. For example, bytes spelling H264 give the
            // MIME type video/avc.
            String codecName = new String(currentVideoStreamProperties.videoInfo.typeSpecificData).toLowerCase();
            if (codecName.equals("mpg1")) {
                codecName = "mpeg";
            } else if (codecName.equals("mpg2")) {
                codecName = "mpeg2";
            } else if (codecName.equals("h264")) {
                codecName = "avc";
            }

            ArrayList<byte[]> initdata = new ArrayList<>();
            if (currentVideoStreamProperties.videoInfo.formatData != null) {
                initdata.add(currentVideoStreamProperties.videoInfo.formatData);
            }

            Format format = Format.createVideoSampleFormat(null, "video/" + codecName, null, Format.NO_VALUE, Format.NO_VALUE, currentVideoStreamProperties.videoInfo.width, currentVideoStreamProperties.videoInfo.height, Format.NO_VALUE, initdata, Format.NO_VALUE, Format.NO_VALUE, null);
            trackOutput.format(format);
        }
    }
}
