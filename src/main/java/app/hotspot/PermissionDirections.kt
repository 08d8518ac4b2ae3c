package app.hotspot

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

/** Invite page -> permission page, for sending the app over a hotspot (type, state as the page reads them). */
data class PermissionDirections(
    val type: String,
    val state: String
) : NavDirections {
    override val actionId: Int get() = R.id.action_invite_install_to_permission

    override val arguments: Bundle
        get() {
            val result = Bundle()
            result.putString("type", type)
            result.putString("state", state)
            return result
        }
}
