/*
 * Carries the navigation action from the receive screen to the permission screen, passing type and
 * state as string arguments, as ReceivePermissionNavigation does with fixed values.
 */
package app.transfer.receive

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

class ReceiveToPermissionDirections(val type: String, val state: String) : NavDirections {
    override val actionId = R.id.action_receive_to_permission

    override val arguments: Bundle
        get() {
            val result = Bundle()
            result.putString("type", this.type)
            result.putString("state", this.state)
            return result
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReceiveToPermissionDirections) return false

        if (type != other.type) return false
        if (state != other.state) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines both fields, so type "a" with state "b" gives 97*31+98=3105.
        var result = type.hashCode()
        result =
            31 * result + state.hashCode()
        return result
    }

    override fun toString(): String {
        return "ActionReceiveToPermission(type=$type, state=$state"
    }
}
