package app.player.control.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.elvino.transfer.feature.player.ui.controller.views.AdComingView;

/** The ad badge's slide-in: the badge shows from its start, with the count it slides in with. */
public class AdComingAnimListener extends AnimatorListenerAdapter {

    private final AdComingView comingView;
    private final int countDown;

    public AdComingAnimListener(AdComingView comingView, int countDown) {
        this.comingView = comingView;
        this.countDown = countDown;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        comingView.setVisibility(View.VISIBLE);
        comingView.setText(String.valueOf(countDown));
    }
}
