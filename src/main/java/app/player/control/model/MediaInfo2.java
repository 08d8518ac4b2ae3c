package app.player.control.model;

/**
 * One selectable media entry. It starts unselected with a null name.
 */
public class MediaInfo2 {

    public boolean isSelected;
    public String mediaName;
    
    public MediaInfo2() {
    }
}
