/*
 * Directions for action_permission_to_receive; state is the single argument, placed in a new
 * Bundle on every access.
 */
package app.nav.permission

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

data class ActionPermissionToReceive(
  val state: String
) : NavDirections {
  override val actionId: Int = R.id.action_permission_to_receive

  override val arguments: Bundle
    get() {
      val result = Bundle()
      result.putString("state", this.state)
      return result
    }
}
