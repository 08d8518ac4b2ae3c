/*
 * Reacts to Boolean values for a ManualCreateHotspotHelper, with kind picking the reaction; null
 * and false are ignored by both kinds. Kind 0 clears isRunning and calls markStop. Kind 1 sets
 * isRunning, calls markStop and starts the protocol in GlobalScope.
 */
package unnamed;

import androidx.lifecycle.Observer;

import e.a.a.hotspot.ManualCreateHotspotHelper;

public final class BooleanObserver<T> implements Observer {
  // selects which of the merged observers this instance acts as
  public final int kind;
  public final Object target;

  public BooleanObserver(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onChanged(Object value) {
    switch(this.kind) {
      case 0:
        // The null check comes first because unboxing a null Boolean throws NullPointerException.
        if (value != null && (Boolean)value) {
          ((ManualCreateHotspotHelper)this.target).isRunning = false;
          ((ManualCreateHotspotHelper)this.target).markStop();
        }
        break;
      case 1:
        // Because isRunning is set before handleStartProtocol, a repeated true value is ignored
        // until kind 0 clears the flag.
        if (value != null && (Boolean)value && !((ManualCreateHotspotHelper)this.target).isRunning) {
          ((ManualCreateHotspotHelper)this.target).isRunning = true;
          ((ManualCreateHotspotHelper)this.target).markStop();
          ((ManualCreateHotspotHelper)this.target).handleStartProtocol(kotlinx.coroutines.GlobalScope.INSTANCE);
        }
        break;
      default:
        throw null;
    }

  }
}
