/*
 * Defines the control layer a player drives. State calls (init, prepare, prepared, playing, pause,
 * complete, replay, error) are reflected in the controller's view, alongside buffering events and
 * subtitle sources. It is wired to a ControllerHost it reads playback from and to a
 * ControllerCallback.
 */
package player.core.controller;

import android.view.View;

import player.core.subtitle.Subtitle;

/**
 * 播放器控制层Base
 */
public interface MediaController {

    void playingState();
    void pauseState();
    void prepareState();
    void completeState();
    void replayState();
    void playErrorState();
    void initState();
    void initView();
    void preparedStatus();
    void renderedFirstFrame();
    void onBufferingUpdate(int i);
    boolean isShowing();
    /**
     * Lets the controller take a configuration change first; true when it did.
     */
    boolean handleConfigChange();
    void onMediaInfoBufferingStart();

    void onMediaInfoBufferingEnd();

    View getView();

    void destroy();

    void addTimedTextSource(Subtitle subtitle);

    int getControllerId();

    void reset();

    /**
     * The controller queries playback through this host, for example a ControllerViewManager.
     */
    void setControllerListener(ControllerHost controllerHost);

    void setControllerCallback(ControllerCallback callback);
}
