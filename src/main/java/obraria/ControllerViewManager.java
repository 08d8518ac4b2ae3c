package obraria;

/**
 * Hears how far a GIF conversion has come: a percentage and the clip's duration.
 */
public interface ControllerViewManager {
    void onProgress(int percent, int duration);
}
