package app.transfer.core

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

/** The global action to the one-time permission explanation page of a send or receive page. */
data class PermissionDescAction(
    val pageType: String,
) : NavDirections {

    override val actionId: Int get() = R.id.action_global_to_permission_desc

    override val arguments: Bundle
        get() {
            val result = Bundle()
            result.putString("pageType", pageType)
            return result
        }
}
