package app.hotspot

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

/** Invite page -> install help page. */
data class Service2(
    val isHasInviteButton: Boolean,
    val from: String
) : NavDirections {
    override val actionId: Int get() = R.id.action_invite_install_to_help

    override val arguments: Bundle
        get() {
            val result = Bundle()
            result.putBoolean("isHasInviteButton", isHasInviteButton)
            result.putString("from", from)
            return result
        }
}
