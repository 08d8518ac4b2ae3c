/*
 * Navigation directions for action_help_to_invite_install; every read of arguments builds a new
 * Bundle with from stored under the key "from".
 */
package app.nav.help

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

data class ActionHelpToInviteInstall(
    val from: String
) : NavDirections {
    override val actionId = R.id.action_help_to_invite_install
    override val arguments
        get() = Bundle()
            .also{
                it.putString("from", this.from)
            }
}
