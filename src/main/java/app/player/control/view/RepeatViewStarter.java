package app.player.control.view;

import com.elvino.transfer.feature.player.ui.controller.views.VideoRepeatView;

/** Posted once the repeat panel has its type: fades the panel in (AB mode then hides it after a while). */
public class RepeatViewStarter implements Runnable {

    private final VideoRepeatView repeatView;

    public RepeatViewStarter(VideoRepeatView repeatView) {
        this.repeatView = repeatView;
    }

    @Override
    public void run() {
        repeatView.showWithFade();
    }
}
