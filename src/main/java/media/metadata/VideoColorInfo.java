/*
 * Keeps a video track's color space, range and transfer as built by MediaTrackInfo.from; the HDR
 * static info argument is not stored.
 */
package media.metadata;

public class VideoColorInfo {
    public final int colorSpace;
    public final int colorRange;
    public final int colorTransfer;

    public VideoColorInfo(
            int colorSpace,
            int colorRange,
            int colorTransfer,
            byte[] hdrStaticInfo)
    {
        this.colorSpace = colorSpace;
        this.colorRange = colorRange;
        this.colorTransfer = colorTransfer;
    }
}
