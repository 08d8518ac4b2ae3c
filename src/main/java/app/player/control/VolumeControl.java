package app.player.control;

/**
 * The player's own volume, as a fraction of the system volume (VolumeUtils.volumeToPercent).
 */
public interface VolumeControl {
    void setVolume(float volume);
}
