package unnamed;

import u.o_2;
import u.v.b.a;
import u.v.c.i;

public final class PresenterShowAction extends i implements a {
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
        // An active presenter is stopped before show() is called.
        if (((PresenterViewCallback)this.target).this$0.getMPresenter().isActive()) {
          ((PresenterViewCallback)this.target).this$0.getMPresenter().stop();
        }

        ((PresenterViewCallback)this.target).this$0.show();
        return o_2.a;
      // Kind 1 runs exactly the same steps as kind 0.
      case 1:
        if (((PresenterViewCallback)this.target).this$0.getMPresenter().isActive()) {
          ((PresenterViewCallback)this.target).this$0.getMPresenter().stop();
        }

        ((PresenterViewCallback)this.target).this$0.show();
        return o_2.a;
      default:
        // Any kind other than 0 or 1 throws a NullPointerException.
        throw null;
    }
  }
}
