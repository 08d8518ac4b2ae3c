package app.player.control.model;

/**
 * One selectable media entry. It starts unselected with a null name.
 */
public class MediaInfo2 {

    public boolean isSelected;
    public String mediaName;
    /** A playback speed as numeric text, e.g. "1.5" (the speed list's entries). */
    public String rate;
    
    public MediaInfo2() {
    }
}
