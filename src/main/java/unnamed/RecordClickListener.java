/*
 * Handles the cancel and confirm buttons of a VideoRepeatView's recording mode. Each logs a
 * recorder_action event before it leaves repeat mode. Kind 0 logs cancel and exits with code 0.
 * Kind 1 logs confirm and exits with code 1. It then reads the checked radio button and starts a
 * video (type 0) or GIF (type 1) recording over the chosen start and end positions.
 */
package unnamed;

import android.view.View;
import android.widget.RadioGroup;

import com.player.ui.R;
import com.elvino.transfer.feature.player.ui.controller.views.VideoRepeatView;

import app.activation.state.Logger2;
import app.stats.event.EventBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class RecordClickListener implements View.OnClickListener {
  // selects which of the merged click handlers this instance acts as
  public final int kind;
  public final Object target;

  public RecordClickListener(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onClick(View view) {
    switch(this.kind) {
      case 0: {
        // The event carries the action, the recorder type string from the view and a from value of
        // not_start, and is sent before the mode is exited.
        EventBuilder builder = Logger2.newEvent("recorder_action");
        builder.put("act", "cancel");
        builder.put("type", ((VideoRepeatView)this.target).getRecorderTypeStr());
        builder.put("from", "not_start");
        builder.send();
        ((VideoRepeatView)this.target).exitRepeatMode(0);
        break;
      }
      case 1:
        // A position of -1 means unset. If either position is unset or videoInfo is null, the
        // click does nothing at all, not even logging.
        if (((VideoRepeatView)this.target).getStartPosition() != -1L && ((VideoRepeatView)this.target).getEndPosition() != -1L && ((VideoRepeatView)this.target).mPlayerPresenter.videoInfo != null) {
          EventBuilder builder = Logger2.newEvent("recorder_action");
          builder.put("act", "confirm");
          builder.put("type", ((VideoRepeatView)this.target).getRecorderTypeStr());
          builder.put("from", "not_start");
          builder.send();
          ((VideoRepeatView)this.target).exitRepeatMode(1);
          RadioGroup rg = (RadioGroup)((VideoRepeatView)this.target).findViewById(R.id.rg);
          // Throws NullPointerException naming rg if the layout has no view with that id.
          Intrinsics.checkNotNullExpressionValue(rg, "rg");
          int i = rg.getCheckedRadioButtonId();
          Function3<Integer, Long, Long, Unit> recordStartCallback;
          // If neither rbVideo nor rbGif is checked, no recording starts, although repeat mode has
          // already been exited.
          if (i == R.id.rbVideo) {
            recordStartCallback = ((VideoRepeatView)this.target).getRecordStartCallback();
            // The start callback is optional; when it is null, confirming only exits the mode.
            if (recordStartCallback != null) {
              recordStartCallback.invoke(0, ((VideoRepeatView)this.target).getStartPosition(), ((VideoRepeatView)this.target).getEndPosition());
            }
          } else if (i == R.id.rbGif) {
            recordStartCallback = ((VideoRepeatView)this.target).getRecordStartCallback();
            if (recordStartCallback != null) {
              recordStartCallback.invoke(1, ((VideoRepeatView)this.target).getStartPosition(), ((VideoRepeatView)this.target).getEndPosition());
            }
          }
        }
        break;
      default:
        // Kinds other than 0 and 1 throw NullPointerException.
        throw null;
    }

  }
}
