/*
 * Carries type and state as navigation arguments for a fixed action id, and rebuilds the Bundle
 * each time arguments is read.
 */
package app.search.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

data class SearchToPermissionAction(
  val type: String,
  val state: String
) : NavDirections {
  override val actionId: Int = R.id.action_search_to_permission

  override val arguments: Bundle
     get() {
      // A fresh Bundle on each access means a receiver that changes it never alters this object's
      // fields.
      val bundle = Bundle()
      bundle.putString("type", this.type)
      bundle.putString("state", this.state)
      return bundle
    }

  override fun toString(): String =
    "ActionSearchToPermission(type=" + type + ", state=" + state + ""
}
