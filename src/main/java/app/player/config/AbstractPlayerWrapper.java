/*
 * Base PlayerControl that passes control-bar and gesture events between a host view and a
 * LocalMediaPlayerWrapper. Queries such as looping, play scene and encryption read the
 * controller's playParams. Danmaku keyboard state is found by walking controller.playerManager
 * down to its danmaku panel, and a null at any step counts as no keyboard. Clicks and gestures
 * report play_action events through EventBuilder and then reach playParams.clickListener and the
 * danmaku session. The listener field is never assigned in this class, and forwardError needs it
 * to be a VideoPlayerPresenter.
 */
package app.player.config;

import android.text.TextUtils;
import android.view.View;

import com.player.ui.R;

import app.core.media.lib.base.util.FileUtility;
import app.danmaku.DanmakuController;
import app.danmaku.DanmakuPanel;
import app.log2.Logger2;
import app.play.stats.MediaPlayerManager;
import app.player.control.PlayerCallback;
import app.player.control.PlayerControl;
import app.player.controller.VideoPlayerPresenter;
import app.stats.event.EventBuilder;

public abstract class AbstractPlayerWrapper implements PlayerControl {
    public PlayerCallback host;
    public PlaybackCallback listener;
    /**
     * Most methods dereference controller and its playParams without a null check, so it must be
     * non-null everywhere except onControllerViewClick, which tests it first.
     */
    public LocalMediaPlayerWrapper controller;

    public AbstractPlayerWrapper(PlayerCallback view, LocalMediaPlayerWrapper controller) {
        this.host = view;
        this.controller = controller;
    }

    @Override
    public void forwardError(int state, int errorCode) {
        // Only state 4353 is forwarded, with zero and empty values for the remaining arguments.
        // The cast means a listener of any other PlaybackCallback type would throw
        // ClassCastException here.
        if (state == 4353 && listener != null) {
            ((VideoPlayerPresenter) listener).onErrorListener(state, 0, "", 0);
        }
    }

    @Override
    public int getPlayerType() {
        return controller.getPlayerType();
    }

    @Override
    public boolean isFullScreenMode() {
        return host.isFullScreenMode();
    }

    @Override
    public void notifyHostRelease() {
        host.onRelease();
    }

    @Override
    public boolean isDanmakuKeyboardShown() {
        // Starts false and stays false if the manager, session or panel is missing at any step of
        // the chain.
        boolean imeShow = false;
        app.activation.state.Logger2.log("QT_LocalMediaPlayerWrapper", "isImeShow", new Object[0]);
        MediaPlayerManager playerManager = controller.playerManager;
        if (playerManager != null) {
            DanmakuController danmakuSession = playerManager.danmakuSession;
            if (danmakuSession != null) {
                DanmakuPanel panel = danmakuSession.danmakuView;
                if (panel != null) {
                    imeShow = panel.imeShow;
                }
            }
        }
        return imeShow;
    }

    @Override
    public boolean isLooping() {
        return controller.playParams.isLooping;
    }

    @Override
    public int getPlayScene() {
        return controller.playParams.playScene;
    }

    @Override
    public boolean isEncrypted() {
        return controller.playParams.isEncrypted;
    }

    @Override
    public void hideDanmakuKeyboard() {
        app.activation.state.Logger2.log("QT_LocalMediaPlayerWrapper", "onBottomViewTouch", new Object[0]);
        MediaPlayerManager playerManager = controller.playerManager;
        if (playerManager != null) {
            DanmakuController danmakuSession = playerManager.danmakuSession;
            if (danmakuSession != null) {
                DanmakuPanel panel = danmakuSession.danmakuView;
                // imeShow is cleared before the soft input is hidden, so the flag matches the
                // keyboard. A panel whose flag is already false is left alone, so repeated calls
                // do nothing.
                if (panel != null && panel.imeShow) {
                    panel.imeShow = false;
                    Logger2.log(panel.TAG, "onGlobalLayout hide imeShow = " + panel.imeShow);
                    FileUtility.hideSoftInput(panel.context, panel.inputEditText);
                }
            }
        }
    }

    @Override
    public void onControllerViewClick(View view) {
        if (controller != null) {
            app.activation.state.Logger2.log("QT_LocalMediaPlayerWrapper", "onControllerViewClick", new Object[0]);
            int id = view.getId();
            if (id == R.id.player_screenshot) {
                // Returning here when the manager, control or context is missing also skips the
                // clickListener and danmaku forwarding at the end of the method.
                if (controller.playerManager == null || controller.playerControl == null || controller.context == null) {
                    return;
                }
                controller.takeScreenshot(view);
            } else if (id == R.id.lock) {
                PlayerControl playerControl = controller.playerControl;
                // As with the screenshot branch, a missing control ends the method before any
                // forwarding.
                if (playerControl == null) {
                    return;
                }
                // Reports "2" when the control is in full screen and "1" otherwise.
                String state = playerControl.isFullScreen() ? "2" : "1";
                EventBuilder event = app.activation.state.Logger2.event("play_action");
                event.put("act", "lock");
                event.put("type", "video");
                event.put("from", !controller.playParams.audioMode ? "video_play" : "audio_play");
                event.put("state", state);
                event.report();
            } else if (id == R.id.btnGotIt) {
                app.activation.state.Logger2.log("QT_LocalMediaPlayerWrapper", "playerStart", new Object[0]);
                MediaPlayerManager playerManager = controller.playerManager;
                if (playerManager != null) {
                    playerManager.startPlayback();
                }
            } else if (id == R.id.previous_btn) {
                EventBuilder event = app.activation.state.Logger2.event("play_action");
                event.put("act", "pre");
                event.put("type", "video");
                event.put("from", !controller.playParams.audioMode ? "video_play" : "audio_play");
                event.report();
            } else if (id == R.id.next_btn) {
                EventBuilder event = app.activation.state.Logger2.event("play_action");
                event.put("act", "next");
                event.put("type", "video");
                event.put("from", !controller.playParams.audioMode ? "video_play" : "audio_play");
                event.report();
            } else if (id == R.id.orientation) {
                // Requires controller.context to be non-null. The value sent is the Configuration
                // orientation constant as its decimal string.
                int orientation = controller.context.getResources().getConfiguration().orientation;
                EventBuilder event = app.activation.state.Logger2.event("play_action");
                event.put("act", "switch");
                event.put("type", "video");
                event.put("from", !controller.playParams.audioMode ? "video_play" : "audio_play");
                event.put("state", String.valueOf(orientation));
                event.report();
            }
            // Every click that did not return early, including ids with no branch above, reaches
            // the client listener first and the danmaku session second.
            if (controller.playParams.clickListener != null) {
                controller.playParams.clickListener.onClick(view);
            }
            if (controller.playerManager != null && controller.playerManager.danmakuSession != null) {
                controller.playerManager.danmakuSession.onClick(view);
            }
        }
    }

    @Override
    public void showMessage(String str) {

    }

    @Override
    public void setControlsVisibility(boolean hideControlsOnTouch, boolean showControlsOnTouch, boolean gestureDetection) {
        String act;
        // The flags are checked in order and a later true flag overwrites act. So gestureDetection
        // wins over showControlsOnTouch, which wins over hideControlsOnTouch; for example (true,
        // true, false) reports "GesVol".
        if (hideControlsOnTouch) {
            act = "GesPro";
        } else {
            act = "";
        }
        if (showControlsOnTouch) {
            act = "GesVol";
        }
        if (gestureDetection) {
            act = "GesBri";
        }
        // When all three flags are false, act stays empty and no event is sent.
        if (!TextUtils.isEmpty(act)) {
            EventBuilder event = app.activation.state.Logger2.event("play_action");
            event.put("type", "video");
            event.put("from", controller.playParams.audioMode ? "audio_play" : "video_play");
            event.put("act", act);
            event.report();
        }
    }
}
