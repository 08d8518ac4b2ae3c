/*
 * Carries type and state for the scan-to-permission action, matching the search-screen directions
 * except for the action id, and rebuilds the Bundle on each read.
 */
package app.sender.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

data class SenderScanToPermissionAction(
  val type: String,
  val state: String
) : NavDirections {
  override val actionId: Int = R.id.action_sender_scan_to_permission

  override val arguments: Bundle
    get() {
      val bundle = Bundle()
      bundle.putString("type", this.type)
      bundle.putString("state", this.state)
      return bundle
    }

  override fun toString(): String =
    "ActionSenderScanToPermission(type=" + type + ", state=" + state + ""
}
