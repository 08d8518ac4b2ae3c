/*
 * Directions for action_permission_to_hotspot_share_apk_one that pass only from; arguments returns
 * a new Bundle on each access.
 */
package app.nav.permission

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

data class ActionPermissionToHotspotShareApkOne(
  val from: String
) : NavDirections {
  override val actionId: Int = R.id.action_permission_to_hotspot_share_apk_one

  override val arguments: Bundle
    get() {
      val result = Bundle()
      result.putString("from", this.from)
      return result
    }
}
