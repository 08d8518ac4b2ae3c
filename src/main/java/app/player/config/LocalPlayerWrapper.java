/*
 * Concrete wrapper that adds updates on a PlayerControllerView to the base event reporting. The
 * constructor keeps the host as controlView only when it is a PlayerControllerView. pause,
 * setTitle and the play-button click check controlView for null, but most other methods use it
 * directly, so this class expects such a host. Gesture callbacks adjust the view's presenter
 * (seek, brightness, scale), show short-lived overlays whose hiding is posted to the view's
 * handler or loadingLayout, and report play_action events. The double-tap and fullscreen actions
 * pass different codes to controller.onDoubleClick.
 */
package app.player.config;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import com.player.ui.R;

import app.activation.state.Logger2;
import app.player.control.PlayerCallback;
import app.player.control.PlayerControl;
import app.player.control.view.PlayerControllerView;
import app.player.control.view.SeekPreviewController;
import app.player.control.view.ZoomTextHideListener;
import app.player.subtitle.VolumeUtils;
import app.player.subtitle2.SubtitleManager;
import app.stats.event.EventBuilder;

public class LocalPlayerWrapper extends AbstractPlayerWrapper implements PlayerControl {
    public PlayerControllerView controlView = null;

    @Override
    public void onControllerViewClick(View view) {
        // The base handling (event reporting and forwarding) runs first. Only play_btn then
        // refreshes the play button, and it does so even when the base returned early.
        super.onControllerViewClick(view);
        if (view.getId() == R.id.play_btn) {
            if (controlView != null) {
                controlView.updatePlayButton();
            }
        }
    }

    public LocalPlayerWrapper(PlayerCallback view, LocalMediaPlayerWrapper controller) {
        super(view, controller);
        if (view instanceof PlayerControllerView) {
            controlView = (PlayerControllerView) view;
        }
    }

    @Override
    public void pause() {
        if (controlView != null) {
            // Hides the centre tip and refreshes the play button; no call to the player is made
            // here.
            controlView.centerTipText.setVisibility(View.GONE);
            controlView.updatePlayButton();
        }
    }



    @Override
    public boolean isFullScreen() {
        // Reads the same object the base isFullScreenMode reaches through host, because
        // controlView is the host cast. It throws NullPointerException when the host was not a
        // PlayerControllerView.
        return controlView.isFullScreenMode();
    }

    @Override
    public void onDoubleTapRewind() {
        // This class passes 1, 2 and 3 to controller.onDoubleClick for rewind, fullscreen toggle
        // and fast-forward; the view update after each call differs per action.
        controller.onDoubleClick(1);
        controlView.updatePlayButton();
    }

    @Override
    public void hideControls() {
        controlView.hideControls();
    }

    @Override
    public void mute() {
        PlayerControllerView playerView = controlView;
        // The position from before the seek, passed last to SubtitleManager.onSeek after the new
        // position.
        long time = playerView.getCurrPosition();
        // Seeks the presenter and the progress display to the view's stored currentPosition cast
        // to int, so values beyond int range wrap.
        playerView.presenter.seekTo((int) playerView.currentPosition);
        playerView.updateProgress((int) playerView.currentPosition);
        long position = playerView.currentPosition;
        SubtitleManager.INSTANCE.onSeek(playerView.presenter.sessionTag, position, time);
    }

    @Override
    public void unmute() {
        PlayerControllerView playerView = controlView;
        // Fades the zoom label out over 500 ms after a 500 ms delay, and ZoomTextHideListener
        // receives the animation callbacks.
        playerView.zoomSizeText.animate().alpha(0.0F).setStartDelay(500L).setDuration(500L)
                .setInterpolator(new FastOutLinearInInterpolator()).setListener(new ZoomTextHideListener(playerView)).start();
        EventBuilder event = Logger2.event("play_action");
        event.put("type", "video");
        // from is always video_play here, unlike the base class events, which check audioMode.
        event.put("from", "video_play");
        event.put("act", "Geszoom");
        event.report();
    }

    @Override
    public void toggleFullscreen() {
        controller.onDoubleClick(2);
    }

    @Override
    public void postHideControls() {
        // The work is queued on the view's handler as message 8 and runs later, not during this
        // call.
        controlView.handler.sendEmptyMessage(8);
    }

    @Override
    public void setTitle(String title) {
        TextView titleView = controlView.titleText;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onDoubleTapFastForward() {
        controller.onDoubleClick(3);
        // Fast-forward resets the controller view afterwards, while rewind only refreshes the play
        // button.
        controlView.reset();
    }
    @Override
    public void showBrightness(int width, int height) {
        PlayerControllerView playerView = controlView;
        // Only the displayed level is capped: a height of 130 shows "100" and a full bar, while
        // width goes unchanged to setScreenBrightness. Negative heights are not raised.
        if (height > 100) {
            height = 100;
        }
        // UI failures are caught and printed so that the brightness call below still runs.
        try {
            playerView.getVolumeBrightnessView().setAlpha(1.0F);
            playerView.getVolumeBrightnessView().setVisibility(View.VISIBLE);
            playerView.volumeBrightnessBar.setProgressDrawable(
                    playerView.mContext.getResources().getDrawable(R.drawable.volume_brightness_normol));
            playerView.volumeBrightnessIcon.setImageResource(R.drawable.player_ic_light);
            playerView.brightnessText.setVisibility(View.VISIBLE);
            playerView.volumeText.setVisibility(View.GONE);
            playerView.brightnessText.setText("" + height);
            playerView.volumeBrightnessBar.setProgress(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        playerView.presenter.setScreenBrightness(width);
    }

    @Override
    public void showControls() {

    }

    @Override
    public void toggleControls() {
        PlayerControllerView playerView = controlView;
        // A locked view ignores the toggle completely.
        if (!playerView.isLocked) {
            if (playerView.isFullScreenMode()) {
                if (playerView.getControlVisibility() == View.GONE) {
                    playerView.showWithDefaultTimeout();
                    // message 5 hides the controls again after three seconds
                    Message message = playerView.handler.obtainMessage(5);
                    // removeMessages drops any earlier pending message 5 so that only one timer is
                    // queued. The message obtained above is not in the queue yet, so the removal
                    // does not affect it.
                    playerView.handler.removeMessages(5);
                    playerView.handler.sendMessageDelayed(message, 3000L);
                } else {
                    // Hiding by hand also cancels the pending timed message, so it cannot fire
                    // later.
                    playerView.handler.removeMessages(5);
                    playerView.hideControls();
                }
            } else if (playerView.getControlVisibility() == View.VISIBLE) {
                playerView.hideControls();
            } else {
                playerView.showWithDefaultTimeout();
            }
        }
    }

    /**
     * scale becomes the video scale. The label shows it as a truncated percentage, e.g. 1.257 gives
     * "125%".
     */
    @Override
    public void setVideoScale(float scale) {
        PlayerControllerView playerView = controlView;
        // The label is made visible and opaque unless it is visible but already faded to alpha 0.
        // In that case it is left as it is, while its text still updates.
        if (playerView.zoomSizeText.getVisibility() == View.GONE || playerView.zoomSizeText.getAlpha() != 0.0F) {
            playerView.zoomSizeText.setVisibility(View.VISIBLE);
            playerView.zoomSizeText.setAlpha(1.0F);
        }
        playerView.presenter.videoScale = scale;
        playerView.updateScaleMode();
        playerView.zoomSizeText.setText((int) (playerView.presenter.videoScale * 100.0F) + "%");
    }

    @Override
    public void showVolumeLevel(float volume) {
        // The raw volume is cast to int and sent through percentToVolume and back through
        // volumeToPercent. Both the display and the mute decision use this converted gain, not the
        // argument.
        float gain = VolumeUtils.volumeToPercent(VolumeUtils.percentToVolume((int) volume));
        PlayerControllerView playerView = controlView;
        playerView.getVolumeBrightnessView().setVisibility(View.VISIBLE);
        playerView.getVolumeBrightnessView().setAlpha(1.0F);
        // level is gain divided by ten and truncated; for example a gain of 1257 gives 125.
        int level = (int) (gain / 10.0F);
        playerView.volumeBrightnessIcon.setImageResource(R.drawable.player_ic_volume);
        playerView.brightnessText.setVisibility(View.GONE);
        playerView.volumeText.setVisibility(View.VISIBLE);
        playerView.volumeText.setText("" + level);
        // level 125 sets progress 25, while level 100 or less is shown as it is.
        playerView.volumeBrightnessBar.setProgress(level > 100 ? level - 100 : level);
        if (level > 100) {
            // above 100 the boosted part is drawn with the enhancer drawable
            LayerDrawable enhancer = (LayerDrawable) playerView.mContext.getResources().getDrawable(R.drawable.volume_enhancer);
            // The progress layer is tinted with the primary colour only from API 23 up; earlier
            // versions keep the drawable's own colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((GradientDrawable) ((ClipDrawable) enhancer.findDrawableByLayerId(android.R.id.progress))
                        .getDrawable()).setColor(ContextCompat.getColor(playerView.mContext, R.color.player_ui_colorPrimary));
            }
            playerView.volumeBrightnessBar.setProgressDrawable(enhancer);
        } else {
            playerView.volumeBrightnessBar.setProgressDrawable(
                    playerView.mContext.getResources().getDrawable(R.drawable.volume_brightness_normol));
        }
        // Removing the pending hide before reposting it restarts the 800 ms timer, so the overlay
        // stays up while the volume keeps changing.
        playerView.loadingLayout.removeCallbacks(playerView.hideVolumeBrightnessRunnable);
        playerView.loadingLayout.postDelayed(playerView.hideVolumeBrightnessRunnable, 800L);
        // Without a controller only the overlay updates, and the mute state is not synchronised.
        if (controller == null) {
            return;
        }
        // Mute follows the gain exactly: zero mutes both the view icon and the controller, and any
        // other value unmutes them.
        if (gain == 0.0f) {
            controlView.setMuteState(true);
            controller.setMute(true);
        } else {
            controlView.setMuteState(false);
            controller.setMute(false);
        }
    }

    @Override
    public void updateProgress(int position, long currentPos, long duration) {
        PlayerControllerView playerView = controlView;
        // currentPos is stored on the view before anything else, so later reads such as the one in
        // mute see it even if the seek-bar update throws.
        playerView.currentPosition = currentPos;
        try {
            // The seek bar takes currentPos truncated to int. A failure here or while hiding the
            // loading layout is printed and does not stop the time texts below.
            playerView.seekBar.setProgress((int) currentPos);
            if (playerView.loadingLayout != null) {
                playerView.loadingLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String positionText = playerView.formatTime((int) currentPos);
        playerView.formatTime(position);
        String durationText = playerView.formatTime((int) duration);
        SeekPreviewController seekPreview = playerView.seekPreview;
        // The preview gets the raw currentPos, its formatted text and the formatted duration; it
        // is skipped when the view has no seek preview.
        if (seekPreview != null) {
            seekPreview.showSeekPreview(currentPos, positionText, durationText);
        }
    }

    @Override
    public void setControlsVisibility(boolean hideControlsOnTouch, boolean showControlsOnTouch, boolean gestureDetection) {
        super.setControlsVisibility(hideControlsOnTouch, showControlsOnTouch, gestureDetection);
        // The base reports the gesture event first, and onGestureEnd then runs even when no event
        // was sent.
        controlView.onGestureEnd();
    }
}
