/*
 * Zero-argument Kotlin function acting on the outer object (this$0) of a PresenterViewCallback.
 * Both kinds pause the presenter if it is playing, then call show and return Unit. super(0)
 * declares the lambda's arity to match Function0.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PresenterShowAction extends Lambda<Object> implements Function0<Object> {
  // selects which of the merged actions this instance acts as
  public final int kind;
  public final Object target;

  public PresenterShowAction(int kind, Object target) {
    super(0);
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object invoke() {
    switch(this.kind) {
      case 0:
        // pausePlay is called only when isPlaying is true, so a stopped player is not paused
        // again.
        if (((PresenterViewCallback)this.target).this$0.getMPresenter().isPlaying()) {
          ((PresenterViewCallback)this.target).this$0.getMPresenter().pausePlay();
        }

        ((PresenterViewCallback)this.target).this$0.show();
        return Unit.INSTANCE;
      case 1:
        if (((PresenterViewCallback)this.target).this$0.getMPresenter().isPlaying()) {
          ((PresenterViewCallback)this.target).this$0.getMPresenter().pausePlay();
        }

        ((PresenterViewCallback)this.target).this$0.show();
        return Unit.INSTANCE;
      default:
        // Kinds other than 0 and 1 throw NullPointerException.
        throw null;
    }
  }
}
