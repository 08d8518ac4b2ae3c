/*
 * Click listener for a PermissionHelper's buttons. Kinds 0 and 2 dismiss it, kind 1 opens the
 * location settings through its locationLauncher, and any other kind throws NullPointerException.
 */
package unnamed;

import android.view.View;

import app.connectivity.LocationSettings;
import app.connectivity.PermissionHelper;

public final class DismissClickListener implements View.OnClickListener {
  // selects which of the merged click handlers this instance acts as
  public final int kind;
  public final Object target;

  public DismissClickListener(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onClick(View v) {
    switch(this.kind) {
      case 0:
        ((PermissionHelper)this.target).dismiss();
        break;
      case 1:
        LocationSettings.openLocationSettings(((PermissionHelper)this.target).locationLauncher);
        break;
      case 2:
        ((PermissionHelper)this.target).dismiss();
        break;
      default:
        throw null;
    }

  }
}
