/*
 * Snapshot of one media track's format, built mainly by from(), which copies an ExoPlayer Format
 * and borrows codecs, label and track index from an optional earlier MediaTrackInfo. The final
 * fields are fixed by the positional constructor; the public mutable fields after them hold
 * container, bitrate, rotation, PCM and decoder details that from() or later code fills in.
 */
package media.metadata;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.video.ColorInfo;

public class MediaTrackInfo {
    public final String trackId;
    public final long startTime;
    public final long endTime;
    public final long duration;
    public final String language;
    /**
     * Copied straight from Format, so an unknown size or count arrives as Format.NO_VALUE, which
     * is -1, rather than 0.
     */
    public final int width, height;
    public final int channelCount;
    public final float frameRate;
    public final int sampleRate;
    public final VideoColorInfo colorInfo;
    public final int maxInputSize;
    public final int selectionFlags;
    public final int roleFlags;
    public final String sampleMimeType;
    /**
     * codecs and label come from the extra info handed to from(), not from the Format.
     */
    public final String codecs;
    public final String label;
    public final int trackIndex;
    // read by the play reporters; from() fills the format's, the player core its decoder's
    public int bitrate;
    public String containerMimeType;
    public int rotation;
    public int pcmEncoding;
    /**
     * Nothing in this class assigns this field or the ones below it, so after from() they stay 0
     * or null.
     */
    public long moovEndPosition;
    public long firstSampleOffset;
    public long lastSampleEnd;
    public String decodeName;
    public String decodeType;
    public int decodeMode;

    /**
     * Assignment is positional, so keep the argument order in from() in step with this body. The
     * format's id, label and codecs, its average bitrate, pixel ratio and subsample offset are
     * taken but not kept.
     */
    public MediaTrackInfo(
            String id,
            String formatLabel,
            String trackId,
            long startTime,
            long endTime,
            long duration,
            String language,
            String formatCodecs,
            int width,
            int averageBitrate,
            int height,
            int channelCount,
            float frameRate,
            int sampleRate,
            float pixelWidthHeightRatio,
            VideoColorInfo colorInfo,
            int maxInputSize,
            int selectionFlags,
            int roleFlags,
            String sampleMimeType,
            long subsampleOffsetUs,
            String codecs,
            String label, int trackIndex) {
        // trackId is the only identifier kept; from() passes format.id both as the discarded id
        // and here.
        this.trackId = trackId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.language = language;
        this.width = width;
        this.height = height;
        this.channelCount = channelCount;
        this.frameRate = frameRate;
        this.sampleRate = sampleRate;
        // 比较结果未被使用
        if (pixelWidthHeightRatio > -1) {
            boolean b = false;
        } else if (pixelWidthHeightRatio == -1) {
            boolean b2 = true;
        } else {
            boolean b3 = false;
        }
        this.colorInfo = colorInfo;
        this.maxInputSize = maxInputSize;
        this.selectionFlags = selectionFlags;
        this.roleFlags = roleFlags;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.label = label;
        this.trackIndex = trackIndex;
    }

    /**
     * Returns null for a null format. extra contributes only codecs, label and trackIndex,
     * defaulting to empty strings and -1; for example, extra with null codecs and label "en"
     * yields empty codecs and label "en", while the Format's own codecs and label are dropped.
     */
    public static MediaTrackInfo from(Format format, MediaTrackInfo extra) {
        if (format == null) {
            return null;
        }
        String extraCodecs;
        String extraLabel;
        if (extra != null) {
            extraCodecs = extra.codecs == null ? "" : extra.codecs;
            extraLabel = extra.label != null ? extra.label : "";
        } else {
            extraCodecs = "";
            extraLabel = "";
        }
        ColorInfo info = format.colorInfo;
        VideoColorInfo videoColorInfo;
        if (info == null) {
            videoColorInfo = null;
        } else {
            // ExoPlayer's ColorInfo is reduced to space, range and transfer; a Format without
            // color info gives a null colorInfo.
            videoColorInfo = new VideoColorInfo(info.colorSpace, info.colorRange, info.colorTransfer, info.hdrStaticInfo);
        }
        int extraIndex;
        if (extra != null) {
            extraIndex = extra.trackIndex;
        } else {
            extraIndex = -1;
        }
        // Many arguments share a type, so reordering them still compiles but silently fills the
        // wrong fields.
        // ExoPlayer 2.14.2's Format holds no start, end or duration, so those fields stay 0.
        MediaTrackInfo trackInfo = new MediaTrackInfo(format.id, format.label, format.id, 0L, 0L, 0L, format.language, format.codecs,
                format.width, format.averageBitrate, format.height, format.channelCount, format.frameRate,
                format.sampleRate, format.pixelWidthHeightRatio, videoColorInfo,
                format.maxInputSize, format.selectionFlags, format.roleFlags, format.sampleMimeType,
                format.subsampleOffsetUs, extraCodecs, extraLabel, extraIndex);
        // These four are set after construction because the constructor has no parameters for
        // them.
        trackInfo.bitrate = format.bitrate;
        trackInfo.containerMimeType = format.containerMimeType;
        trackInfo.rotation = format.rotationDegrees;
        trackInfo.pcmEncoding = format.pcmEncoding;
        return trackInfo;
    }
}
