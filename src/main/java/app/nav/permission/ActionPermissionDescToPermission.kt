/*
 * Directions for action_permission_desc_to_permission with type and state, which arguments copies
 * into a new Bundle on every access.
 */
package app.nav.permission

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

data class ActionPermissionDescToPermission(
  val type: String,
  val state: String
) : NavDirections {
  override val actionId: Int = R.id.action_permission_desc_to_permission

  override val arguments: Bundle
    get() {
      val result = Bundle()
      result.putString("type", this.type)
      result.putString("state", this.state)
      return result
    }
}
