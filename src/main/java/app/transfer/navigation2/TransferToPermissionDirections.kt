/*
 * Describes a navigation action that carries a type string and a state string, so the navigation
 * component can find the target through actionId and pass both values along.
 */
package app.transfer.navigation2

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

public data class TransferToPermissionDirections(
  public val `type`: String,
  public val state: String
) : NavDirections {
  public override val actionId: Int = R.id.action_transfer_to_permission

  /**
   * A new Bundle is built on each read, under the keys "type" and "state".
   */
  public override val arguments: Bundle
    get() = Bundle().apply {
       putString("type", this@TransferToPermissionDirections.`type`)
       putString("state", this@TransferToPermissionDirections.state)
    }

  public override fun toString(): String =
    "ActionTransferToPermission(type=" + `type` + ", state=" + state
}
