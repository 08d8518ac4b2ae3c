/*
 * Plain mutable group of TrackEntry lists with an id and title.
 */
package media.metadata;

import java.util.List;

public class TrackGroup2 {
    public String groupId;
    public List<TrackEntry> tracks;
    public List<TrackEntry> extraTracks;
    public String title;
}
