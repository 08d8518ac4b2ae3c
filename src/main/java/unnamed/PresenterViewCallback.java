package unnamed;

import com.elvino.transfer.feature.player.ui.subtitle.ui.SubtitleOnlineDialog;

/** The online-subtitle search's callback as PresenterShowAction's target: this$0 is its dialog. */
public final class PresenterViewCallback {
  public final SubtitleOnlineDialog this$0;

  public PresenterViewCallback(SubtitleOnlineDialog this$0) {
    this.this$0 = this$0;
  }
}
