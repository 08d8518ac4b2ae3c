/*
 * Click listener for a VideoRepeatView. Kind 0 toggles the tip, and kinds 1 and 2 leave repeat
 * mode with codes 0 and 2.
 */
package unnamed;

import android.view.View;

import com.elvino.transfer.feature.player.ui.controller.views.VideoRepeatView;

public final class RepeatClickListener implements View.OnClickListener {
  // selects which of the merged click handlers this instance acts as
  public final int kind;
  public final Object target;

  public RepeatClickListener(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onClick(View v) {
    switch(this.kind) {
      case 0:
        View view = ((VideoRepeatView)this.target).rootView;
        // Only a non-null rootView with alpha exactly 1.0 fades the tip out. A null view or any
        // lower alpha, such as 0.5 mid-fade, takes the show branch.
        if (view != null && view.getAlpha() == 1.0F) {
          ((VideoRepeatView)this.target).fadeOutTip();
        } else {
          ((VideoRepeatView)this.target).showWithFade();
        }
        break;
      case 1:
        ((VideoRepeatView)this.target).exitRepeatMode(0);
        break;
      case 2:
        ((VideoRepeatView)this.target).exitRepeatMode(2);
        break;
      default:
        throw null;
    }

  }
}
