/*
 * Navigation directions for the main-to-personal action, passing needOpenReceive as a boolean
 * argument that defaults to false.
 */
package app.transfer.navigation3

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

data class MainToPersonalAction(val needOpenReceive: Boolean = false) : NavDirections {

    override val actionId: Int get() = R.id.action_main_to_personal

    override val arguments: Bundle
        get() {
            val result = Bundle()
            result.putBoolean("needOpenReceive", needOpenReceive)
            return result
        }

    /**
     * Equal instances differ only by this flag and hash to 1 when it is true and 0 when it is
     * false.
     */
    override fun hashCode(): Int = if (needOpenReceive) 1 else 0

    override fun toString(): String = "ActionMainToPersonal(needOpenReceive=$needOpenReceive"
}
