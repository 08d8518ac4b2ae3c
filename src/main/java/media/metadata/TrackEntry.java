/*
 * Plain mutable record for one track listed in a TrackGroup2.
 */
package media.metadata;

public class TrackEntry {
    public String mimeType;
    public String url;
    public String name;
    public boolean selected;
}
