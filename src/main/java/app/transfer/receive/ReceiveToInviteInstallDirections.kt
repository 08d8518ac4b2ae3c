/*
 * Carries the navigation action from the receive screen to the invite install screen, with the
 * single from argument put into a fresh Bundle on each read.
 */
package app.transfer.receive

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

class ReceiveToInviteInstallDirections(val from: String) : NavDirections {
    override val actionId = R.id.action_receive_to_invite_install

    override val arguments: Bundle
        get() {
            val result = Bundle()
            result.putString("from", this.from)
            return result
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReceiveToInviteInstallDirections) return false

        if (from != other.from) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is just the hash of from, matching equals, which compares only from; "a" gives
        // 97.
        var result = from.hashCode()
        return result
    }

    override fun toString(): String {
        return "ActionReceiveToInviteInstall(from=$from"
    }
}
