package app.player.controller;

import app.player.config.PlayerVideoInfo;

/**
 * The session's screen switch: the video playing now and how to bring it back to the normal
 * (full) screen container it was started in. The presenter sets both on every start.
 */
public final class ScreenSwitchHolder {
    private static final ScreenSwitchHolder INSTANCE = new ScreenSwitchHolder();

    public PlayerVideoInfo currentVideo;
    public SwitchCallback switchCallback;

    /** Moves the player back to the normal screen; resume plays it on there. */
    public interface SwitchCallback {
        void switchTo(boolean resume);
    }

    public static ScreenSwitchHolder getInstance() {
        return INSTANCE;
    }
}
