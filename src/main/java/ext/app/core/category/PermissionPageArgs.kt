package ext.app.core.category

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

/** From the partner downloader's category to the send permission page, with its type and state. */
class PermissionPageArgs(val type: String, val state: String) : NavDirections {

    override val actionId: Int get() = R.id.action_category_other01_to_permission

    override val arguments: Bundle get() = Bundle().apply {
        putString("type", type)
        putString("state", state)
    }
}
