/*
 * Navigation directions for the home-to-invite action, carrying from as a string argument under
 * the key "from".
 */
package app.transfer.navigation3

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

data class HomeToInviteAction(val from: String) : NavDirections {

    override val actionId: Int get() = R.id.action_home_to_invite

    override val arguments: Bundle
        get() {
            // A new Bundle is built on every read.
            val result = Bundle()
            result.putString("from", from)
            return result
        }

    override fun toString(): String = "ActionHomeToInvite(from=$from"
}
