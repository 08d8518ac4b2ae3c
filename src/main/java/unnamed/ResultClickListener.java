/*
 * Click listener for a SettingOptHelper, with kind fixed at construction. Kinds 0 and 2 run its
 * location permission check. Kind 1 opens the write-settings page through
 * ConnectivityHelper.INSTANCE.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import app.connectivity2.ConnectivityHelper;
import app.core.base.setting.SettingOptHelper;

public final class ResultClickListener implements View.OnClickListener {
  // selects which of the merged click handlers this instance acts as
  public final int kind;
  public final Object target;

  public ResultClickListener(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onClick(View v) {
    switch(this.kind) {
      case 0:
        ((SettingOptHelper)this.target).checkLocationPermission();
        break;
      case 1:
        ActivityResultLauncher<Intent> launcher = ((SettingOptHelper)this.target).writeSettingLauncher;
        // Opens the write-settings page with the target's own writeSettingLauncher.
        ConnectivityHelper.INSTANCE.openWriteSettings(launcher);
        break;
      case 2:
        ((SettingOptHelper)this.target).checkLocationPermission();
        break;
      default:
        // Any kind outside 0 to 2 throws NullPointerException when the view is clicked.
        throw null;
    }

  }
}
