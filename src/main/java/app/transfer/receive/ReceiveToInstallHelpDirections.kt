/*
 * Carries the navigation action from the receive screen to the install help screen, passing
 * isHasInviteButton and from as arguments. Equality and hashing use both values, so directions
 * with the same arguments compare equal.
 */
package app.transfer.receive

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

class ReceiveToInstallHelpDirections(val isHasInviteButton: Boolean, val from: String) :
    NavDirections {
    override val actionId = R.id.action_receive_to_install_help
    override val arguments: Bundle
        get() {
            // A fresh Bundle is built on every access, keyed by the argument names.
            val result = Bundle()
            result.putBoolean("isHasInviteButton", this.isHasInviteButton)
            result.putString("from", this.from)
            return result
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReceiveToInstallHelpDirections) return false

        if (isHasInviteButton != other.isHasInviteButton) return false
        if (from != other.from) return false
        return true
    }

    override fun hashCode(): Int {
        // For example, true with from "a" starts at 1 and then gives 31*1+97=128.
        var result = if (isHasInviteButton) 1 else 0
        result = 31 * result + from.hashCode()
        return result
    }

    override fun toString(): String {
        return "ActionReceiveToInstallHelp(isHasInviteButton=$isHasInviteButton, from=$from"
    }
}
