/*
 * Navigation directions for the main-to-permission action; type and state go into the bundle as
 * strings under keys matching their names.
 */
package app.transfer.navigation3

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

data class MainToPermissionAction(
    val type: String,
    val state: String,
) : NavDirections {

    override val actionId: Int get() = R.id.action_main_to_permission

    override val arguments: Bundle
        get() {
            // A new Bundle is built on every read.
            val result = Bundle()
            result.putString("type", type)
            result.putString("state", state)
            return result
        }

    override fun toString(): String = "ActionMainToPermission(type=$type, state=$state"
}
