/*
 * Drives a double-tap seek overlay. Each showBackward or showForward call plays an arrow animation
 * with a ripple. When that animation ends with no further tap pending, it seeks by the accumulated
 * step through the presenter and refreshes the seek bar. Taps while an animation runs add 10 s to
 * that direction's step instead of restarting it. Positions and duration are read from the
 * ControllerHost given to setControllerListener, views are found under rootView, and the overlay
 * and title layouts are inflated lazily from view stubs.
 */
package app.player.control.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.player.ui.R;
import com.elvino.transfer.feature.player.ui.controller.views.ABSeekBar;
import com.elvino.transfer.feature.player.ui.controller.views.FastWardArrowView;
import com.elvino.transfer.feature.player.ui.controller.views.FastWardRippleView;
import com.elvino.transfer.feature.player.ui.controller.views.PlayerTouchView;

import app.activation.state.Logger2;
import app.common.util.CommonUtilsKt;
import app.player.control.ControllerHelper;
import app.player.control.PlayerCallback;
import app.player.control.PlayerControl;
import app.player.controller.VideoPlayerPresenter;

import player.core.controller.ControllerHost;

import java.util.Formatter;

/*
controller for adjusting
fast forward and backward
 */
public abstract class FastWardController implements PlayerCallback {

    /**
     * Base seek step and the increment per extra tap, in milliseconds; both step fields return to
     * it after each completed seek.
     */
    public static int SEEK_STEP_MS = 10000;
    public Context mContext;
    public ControllerHost host;
    public final VideoPlayerPresenter presenter;
    /**
     * Set by a tap during a running backward animation. The end callback then repeats the round
     * instead of seeking, and while it is set, a finishing forward round leaves the shared overlay
     * visible.
     */
    public boolean backwardPending;
    /**
     * Forward counterpart of backwardPending; while it is set, a finishing backward round leaves
     * the overlay visible.
     */
    public boolean forwardPending;
    /**
     * Accumulated jump in milliseconds, shown as whole seconds in the matching step label.
     */
    public int backwardStep = SEEK_STEP_MS;
    public int forwardStep = SEEK_STEP_MS;
    /**
     * When false, updateProgress leaves the secondary (buffered) progress untouched.
     */
    public boolean showSecondary = true;
    public PlayerControl playerControl;
    public TextView backwardText;
    public TextView forwardText;
    public PlayerTouchView touchView;
    public TextView durationText;
    public TextView playedText;
    public TextView centerTipText;
    public ImageView scaleButton;
    public View coverView;
    public boolean isLocked;
    public int videoMode;
    public int playerState;
    public int sourceType;
    public LinearLayout clickLayout;
    public ViewGroup backwardLayout;
    public ViewGroup forwardLayout;
    public View rootView;
    public FastWardRippleView backwardRipple;
    public FastWardRippleView forwardRipple;
    public LinearLayout titleLayout;
    public TextView titleText;
    public ABSeekBar seekBar;
    public TextView currentTimeText;
    public TextView backwardTimeText;
    /**
     * formatTime clears formatBuilder before each formatter call. Both must be set before the first
     * call.
     */
    public Formatter formatter;

    public StringBuilder formatBuilder;

    /**
     * Seeks go through this presenter, chosen by player type, while positions come from host.
     * rootView and the views used by the show and progress methods must be assigned before those
     * methods run.
     */
    public FastWardController(Context context, String playerType) {
        this.mContext = context;
        presenter = VideoPlayerPresenter.getOrCreate(playerType);
    }

    /*
    hide title
     */
    public abstract void hideTitle();

    /**
     * Splits milliseconds into whole hours, minutes and seconds, dropping the remainder. For
     * example, 3725000 gives 1:02:05 and 65000 gives 01:05; hours appear only when nonzero.
     */
    public String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The formatter appends to formatBuilder, so clearing it first keeps earlier output out of
        // this result.
        formatBuilder.setLength(0);
        return hours > 0 ?
                formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() :
                formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /* display UI for fast backward */
    @SuppressLint("SetTextI18n")
    public void showBackward() {
        ControllerHost hostController = this.host;
        int currentPosition;
        // Without a host there is no position to read, so nothing is shown.
        if (hostController == null) {
            return;
        }
        currentPosition = hostController.getCurrentPosition();
        // At position 0 there is nothing to rewind, so no overlay or animation starts.
        if (currentPosition == 0) {
            return;
        }

        hideTitle();
        if (this.titleLayout != null) {
            titleLayout.setVisibility(View.GONE);
        }

        // This call inflates the overlay on first use and assigns forwardLayout and
        // backwardLayout, so it must come before they are touched.
        View root = this.getBackwardLayout();
        root.setVisibility(View.VISIBLE);
        FastWardArrowView animatedBackward = this.rootView.findViewById(R.id.fwvStart);
        forwardLayout.setVisibility(View.INVISIBLE);
        backwardLayout.setVisibility(View.VISIBLE);
        // Only an idle animation starts a new round; a tap during a running one goes to the else
        // branch.
        if (!animatedBackward.getAnimator().isRunning()) {
            this.forwardPending = false;
            this.backwardPending = false;

            FastWardRippleView ripple = this.backwardRipple;
            // The backward ripple grows from the middle of the left edge up to half the screen
            // width.
            float centerY = this.rootView.getHeight() / 2;
            ripple.centerX = 0.0f;
            ripple.centerY = centerY;
            ripple.maxRadius = CommonUtilsKt.getScreenWidth(ripple.getContext()) / 2;

            // Each animation tick passes the same progress value to the ripple.
            animatedBackward.setOnAnimTimeUpdateCallback((Float progress) -> {
                FastWardRippleView backwardRipple = (FastWardRippleView) rootView.findViewById(R.id.player_fast_backward_ripple);
                backwardRipple.updateProgress(progress);
                return null;
            });
            // If another tap came in, showBackward runs again instead of seeking, and the
            // accumulated step carries into that round; otherwise the seek happens now.
            animatedBackward.setOnAnimEndCallback(() -> {
                if (backwardPending) {
                    showBackward();
                } else {
                    int backwardStep = this.backwardStep;
                    ControllerHost hostController_ = this.host;
                    if (hostController_ != null) {
                        int prevPosition = hostController_.getCurrentPosition();
                        if (prevPosition != 0) {
                            // Clamped at 0: from 25000 ms with a 30000 ms step, the seek goes to
                            // 0.
                            int playBackPosition = Math.max(prevPosition - backwardStep, 0);
                            // The seek bar is moved to the target right away rather than waiting
                            // for the next progress update.
                            this.presenter.seekTo(playBackPosition);
                            this.updateProgress(playBackPosition);
                        }
                    }
                    // The step resets once the seek is done, and the overlay stays up if a forward
                    // round is pending.
                    this.backwardStep = SEEK_STEP_MS;
                    if (!forwardPending) {
                        getBackwardLayout().setVisibility(View.GONE);
                    }
                }
                backwardPending = false;
                return null;
            });
            animatedBackward.getAnimator().start();
        } else {
            // For example, two extra taps during one animation raise the step from 10000 to 30000
            // and the label to "30 s".
            this.backwardPending = true;
            this.backwardStep += SEEK_STEP_MS;
        }

        // The label is set after any increment, so it shows the step the coming seek will use.
        backwardText.setText(backwardStep / 1000 + " s");
    }

    /* and displays UI for fast forward */
    @SuppressLint("SetTextI18n")
    public void showForward() {
        ControllerHost hostController = this.host;
        int currentPosition;
        int duration;

        if (hostController == null) {
            return;
        }
        currentPosition = hostController.getCurrentPosition();
        duration = hostController.getDuration();
        // At the end of the media there is nothing to skip forward to.
        if (currentPosition == duration) {
            return;
        }
        hideTitle();
        if (this.titleLayout != null) {
            titleLayout.setVisibility(View.GONE);
        }

        // Uses the same shared overlay as the backward path and, like it, inflates the layouts
        // before they are used.
        View root = this.getBackwardLayout();
        root.setVisibility(View.VISIBLE);
        FastWardArrowView animatedForward = this.rootView.findViewById(R.id.fwvEnd);
        forwardLayout.setVisibility(View.VISIBLE);
        backwardLayout.setVisibility(View.INVISIBLE);
        if (!animatedForward.getAnimator().isRunning()) {
            this.forwardPending = false;
            this.backwardPending = false;
            FastWardRippleView ripple = this.forwardRipple;
            // The forward ripple grows from the middle of the right edge.
            float centerX = this.rootView.getWidth();
            float centerY = this.rootView.getHeight() / 2;
            ripple.centerX = centerX;
            ripple.centerY = centerY;
            ripple.maxRadius = CommonUtilsKt.getScreenWidth(ripple.getContext()) / 2;
            animatedForward.setOnAnimTimeUpdateCallback((Float progress) -> {
                FastWardRippleView ripple2 = this.rootView.findViewById(R.id.player_fast_forward_ripple);
                ripple2.updateProgress(progress);
                return null;
            });
            animatedForward.setOnAnimEndCallback(() -> {
                if (this.forwardPending) {
                    this.showForward();
                } else {
                    int forwardStep = this.forwardStep;
                    ControllerHost hostController_ = this.host;
                    if (hostController_ != null) {
                        int prevPosition = hostController_.getCurrentPosition();
                        int duration_ = this.host.getDuration();
                        if (prevPosition != duration_) {
                            // Clamped at the duration: at 590000 ms of 600000 with a 20000 ms
                            // step, the seek goes to 600000.
                            int playBackPosition = Math.min(prevPosition + forwardStep, duration_);
                            this.presenter.seekTo(playBackPosition);
                            this.updateProgress(playBackPosition);
                        }
                    }
                    this.forwardStep = SEEK_STEP_MS;
                    if (!this.backwardPending) {
                        this.getBackwardLayout().setVisibility(View.GONE);
                    }
                }
                this.forwardPending = false;
                return null;
            });
            animatedForward.getAnimator().start();
        } else {
            this.forwardPending = true;
            this.forwardStep += SEEK_STEP_MS;
        }
        forwardText.setText(forwardStep / 1000 + " s");
    }

    /**
     * Returns the overlay that holds both direction layouts. It inflates the stub and looks up
     * both layouts and step labels only while clickLayout is null, so the stub is inflated at most
     * once.
     */
    public ViewGroup getBackwardLayout() {
        if (clickLayout == null) {
            ViewStub inflate = this.rootView.findViewById(R.id.viewStubFastWardClick);
            inflate.inflate();
            clickLayout = this.rootView.findViewById(R.id.player_fast_ward_click_layout);
            backwardLayout = this.rootView.findViewById(R.id.player_fast_backward_click_layout);
            forwardLayout = this.rootView.findViewById(R.id.player_fast_forward_click_layout);
            backwardText = this.rootView.findViewById(R.id.player_fast_backward_tx);
            forwardText = this.rootView.findViewById(R.id.player_fast_forward_tx);
        }
        return clickLayout;
    }

    /**
     * Inflates the title stub on first use, applies Logger2's inset handling and keeps the title
     * text view; later calls return the same layout.
     */
    public ViewGroup getTitleLayout() {
        if (titleLayout == null) {
            ViewStub inflate = this.rootView.findViewById(R.id.viewStubFastWardTitle);
            inflate.inflate();

            titleLayout = this.rootView.findViewById(R.id.player_fast_ward_title_layout);
            Logger2.applyInsets(titleLayout, 7);
            // Asks for a new inset dispatch so the view just inflated receives its insets.
            ViewCompat.requestApplyInsets(titleLayout);
            titleText = this.rootView.findViewById(R.id.player_fast_ward_title_tx);
        }
        return titleLayout;
    }

    /**
     * touchView must already be set, because the host is passed straight on to it.
     */
    @Override
    public void setControllerListener(ControllerHost controllerListener) {
        this.host = controllerListener;
        this.touchView.setMOnControllerListener(controllerListener);
    }

    // method to update playback progress
    public int updateProgress(int progress) {
        // Returns 0 and changes nothing unless the host, the seek bar and both time labels exist.
        if (this.host != null && this.seekBar != null && this.durationText != null && this.playedText != null) {
            ControllerHost hostController = this.host;
            int duration;

            duration = hostController.getDuration();
            // With no known duration (0 or less), the bar and labels are left as they are.
            if (duration <= 0) {
                return 0;
            }

            this.seekBar.setProgress(progress);
            if (this.host.isPlayerReady() && this.showSecondary) {
                int bufferedPercent = this.host.getBufferPercent();
                // A 99 percent buffer reading is rounded up so the buffered bar can reach the end.
                if (bufferedPercent == 99) {
                    bufferedPercent = 100;
                }
                // Buffered position in milliseconds: a duration of 600000 at 50 percent gives
                // 300000.
                this.seekBar.setSecondaryProgress(this.host.getDuration() * bufferedPercent / 100);
            }

            this.durationText.setText(this.formatTime(duration));
            this.playedText.setText(this.formatTime(progress));
            return progress;
        }
        return 0;
    }

    /**
     * Hiding goes through ControllerHelper.hide, whose body is empty, so this call changes
     * nothing.
     */
    @Override
    public void onRelease() {
        ControllerHelper.hide(this);
    }

    @Override
    public int getControllerId() {
        return 0;
    }
}
