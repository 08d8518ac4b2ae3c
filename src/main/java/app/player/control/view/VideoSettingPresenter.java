package app.player.control.view;

import android.view.View;

import app.activation.state.Logger2;
import com.elvino.transfer.feature.player.ui.subtitle.ui.AudioTrackDialogFragment;
import com.elvino.transfer.feature.player.ui.ui.dialog.VideoSettingDialogFragment;

/**
 * Bridges the "more" settings dialog of one player session to its controller view: item clicks go
 * to the controller's menu handling, the audio track item opens the audio track dialog, and a
 * changed sleep timer refreshes the controller's timer label.
 */
public class VideoSettingPresenter implements VideoSettingDialogFragment.VideoSettingListener {
    public final String sessionTag;
    public final View contentView;
    public VideoSettingDialogFragment dialog;
    public PlayerControllerView listener;

    public VideoSettingPresenter(String sessionTag, View contentView) {
        this.sessionTag = sessionTag;
        this.contentView = contentView;
    }

    @Override
    public void onSettingItemClick(View view) {
        if (listener != null && view != null) {
            listener.onChildClick(view);
        }
    }

    /**
     * The audio track dialog opens as a child of the settings dialog, which closes behind it.
     */
    @Override
    public void onAudioTrackClick(View view) {
        AudioTrackDialogFragment fragment = AudioTrackDialogFragment.newInstance(sessionTag);
        VideoSettingDialogFragment settings = dialog;
        if (settings != null) {
            fragment.setFullScreen(settings.getFullScreen());
        }
        Logger2.showDialog(fragment, contentView.getContext());
        if (settings != null) {
            settings.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onSleepTimerChanged() {
        if (listener != null) {
            listener.updateSleepTimer();
        }
    }
}
