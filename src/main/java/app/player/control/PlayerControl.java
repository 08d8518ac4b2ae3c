/*
 * Combines ControllerCallback and PlayerControls with host operations: messages, view clicks,
 * error state and code, title, player type, looping, play scene, full-screen and danmaku keyboard
 * queries, and release notification.
 */
package app.player.control;

import android.view.View;

import player.core.controller.ControllerCallback;

public interface PlayerControl extends ControllerCallback, PlayerControls {
    void showMessage(final String message);
    void onControllerViewClick(View view);
    void forwardError(int state, int errorCode);
    int getPlayerType();
    void setTitle(String title);
    boolean isFullScreenMode();
    boolean isFullScreen();
    boolean isDanmakuKeyboardShown();
    void notifyHostRelease();
    boolean isLooping();
    int getPlayScene();
    void hideDanmakuKeyboard();
}
