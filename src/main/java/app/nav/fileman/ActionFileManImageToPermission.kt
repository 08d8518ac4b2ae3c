/*
 * Navigation directions for action_file_man_image_to_permission; each read of arguments builds a
 * fresh Bundle that holds type and state under those same keys.
 */
package app.nav.fileman

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

data class ActionFileManImageToPermission(
    val type: String,
    val state: String
) : NavDirections {
    override val actionId = R.id.action_file_man_image_to_permission
    override val arguments
        get() = Bundle()
            .also{
                it.putString("type", this.type)
                it.putString("state", this.state)
            }
}
