/*
 * Describes the navigation action R.id.action_group_recent_to_permission with two string
 * arguments, type and state, as a NavDirections object that can be handed to a NavController.
 */
package app.transfer.navigation

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

class GroupRecentToPermissionDirections(
    type: String,
    state: String,
) : NavDirections {

    val type = type
    val state = state

    override val actionId: Int get() = R.id.action_group_recent_to_permission

    /**
     * A new Bundle is built on every read. The receiving side must read the keys "type" and
     * "state" under exactly these names.
     */
    override val arguments: Bundle get() {
        val result = Bundle()
        result.putString("type", this.type)
        result.putString("state", this.state)
        return result
    }

    /**
     * equals and hashCode both use type and then state, so two directions with the same pair
     * compare equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as GroupRecentToPermissionDirections

        return if (type != other.type) false
        else state == other.state
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + state.hashCode()
        return result
    }

    override fun toString(): String {
        return "ActionGroupRecentToPermission(type=$type, state=$state"
    }
}
