/*
 * One click listener class serves several buttons of a ReceiveSettingOptHelper, with kind fixed at
 * construction picking the action. Kinds 0 and 2 report a successful launch, and kind 1 opens the
 * location settings with the helper's locationLauncher.
 */
package unnamed;

import android.view.View;

import app.connectivity.LocationSettings;
import app.connectivity.ReceiveSettingOptHelper;

public final class ActionClickListener implements View.OnClickListener {
  // selects which of the merged click handlers this instance acts as
  public final int kind;
  public final Object target;

  public ActionClickListener(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onClick(View v) {
    switch(this.kind) {
      case 0:
        ((ReceiveSettingOptHelper)this.target).notifyLaunchSuccess();
        break;
      case 1:
        LocationSettings.openLocationSettings(((ReceiveSettingOptHelper)this.target).locationLauncher);
        break;
      case 2:
        ((ReceiveSettingOptHelper)this.target).notifyLaunchSuccess();
        break;
      default:
        // Any kind other than 0, 1 or 2 throws NullPointerException when clicked.
        throw null;
    }

  }
}
