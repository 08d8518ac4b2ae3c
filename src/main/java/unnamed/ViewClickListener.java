/*
 * Click listener for a SettingOptHelper. Kinds 0 and 2 pass the helper to the static
 * handleLocationClick, and kind 1 opens the location settings with its locationLauncher.
 */
package unnamed;

import android.view.View;

import app.connectivity.LocationSettings;
import app.core.base.setting.SettingOptHelper;

public final class ViewClickListener implements View.OnClickListener {
  // selects which of the merged click handlers this instance acts as
  public final int kind;
  public final Object target;

  public ViewClickListener(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onClick(View v) {
    switch(this.kind) {
      case 0:
        SettingOptHelper.handleLocationClick((SettingOptHelper)this.target);
        break;
      case 1:
        LocationSettings.openLocationSettings(((SettingOptHelper)this.target).locationLauncher);
        break;
      case 2:
        SettingOptHelper.handleLocationClick((SettingOptHelper)this.target);
        break;
      default:
        // Other kinds throw NullPointerException.
        throw null;
    }

  }
}
