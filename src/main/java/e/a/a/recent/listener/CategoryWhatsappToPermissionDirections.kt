/*
 * Describes the navigation action from the WhatsApp category to the permission screen, carrying a
 * type and a state string. The controller uses actionId to find the action and arguments to pass
 * the values. equals and hashCode both compare the two strings, so directions holding the same
 * values are treated as equal.
 */
package e.a.a.recent.listener

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R
import java.util.Objects

/**
 * whatsapp 2 Permission
 */
class CategoryWhatsappToPermissionDirections(
    type: String,
    state: String
) : NavDirections {
    val type: String
    val state: String

    /**
     * A new Bundle is created on every access, keyed "type" and "state".
     */
    override val arguments: Bundle get() {
        val result = Bundle()
        result.putString("type", type)
        result.putString("state", state)
        return result
    }

    override val actionId: Int get() {
        return R.id.action_category_whatsapp_to_permission
    }

    override fun equals(`object`: Any?): Boolean {
        if (this === `object`) {
            return true
        }
        // The runtime classes must be identical, so no subclass instance ever matches.
        if (`object` == null || javaClass != `object`.javaClass) {
            return false
        }
        val that: CategoryWhatsappToPermissionDirections =
            `object` as CategoryWhatsappToPermissionDirections
        return if (type != that.type) {
            false
        } else state == that.state
    }

    override fun hashCode(): Int {
        var result: Int = Objects.hashCode(type)
        // Combines both hashes; type hash 1 and state hash 2 give 31*1+2 = 33.
        result = 31 * result + Objects.hashCode(state)
        return result
    }

    override fun toString(): String {
        return ("ActionCategoryWhatsappToPermission(" + "type=" + type
                ) + ", state=" + state
    }

    init {
        this.type = type
        this.state = state
    }
}
