package ext.app.core.music

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

/**
 * The file manager's music page to the permission page, for sending (type, state).
 */
data class ActionToSenderPermission(val type: String, val state: String) : NavDirections {

    override val actionId: Int
        get() = R.id.action_file_man_music_to_permission

    override val arguments: Bundle
        get() = Bundle().apply {
            putString("type", type)
            putString("state", state)
        }
}
