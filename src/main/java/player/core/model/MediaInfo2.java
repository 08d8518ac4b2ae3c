/*
 * Plain data holder for a track count, arrays of start and end times, and a live flag.
 */
package player.core.model;

public class MediaInfo2 {
    public int trackCount;
    public long[] startTimes;
    public long[] endTimes;
    public boolean isLive;
}
