/*
 * Describes the navigation action R.id.action_receive_record_to_help. It carries a Boolean
 * isHasInviteButton and a string from, which the destination reads from the arguments Bundle.
 */
package app.transfer.record

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

class ReceiveRecordToHelpDirections(
    isHasInviteButton: Boolean,
    from: String
) : NavDirections {

    val isHasInviteButton = isHasInviteButton
    val from = from

    override val actionId: Int get() = R.id.action_receive_record_to_help

    /**
     * A new Bundle is built on every read. The keys "isHasInviteButton" and "from" must match the
     * names the destination reads.
     */
    override val arguments: Bundle get() {
        val result = Bundle()
        result.putBoolean("isHasInviteButton", this.isHasInviteButton)
        result.putString("from", this.from)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as ReceiveRecordToHelpDirections

        return if (isHasInviteButton != other.isHasInviteButton) false
        else from == other.from
    }

    override fun hashCode(): Int {
        // The Boolean is folded in as 1 or 0. For example, true with from hashing to h gives 31 *
        // 1 + h, which keeps hashCode consistent with equals on both fields.
        var result = if (isHasInviteButton) 1 else 0
        result = 31 * result + from.hashCode()
        return result
    }

    override fun toString(): String {
        return "ActionReceiveRecordToHelp(isHasInviteButton=$isHasInviteButton, from=$from"
    }
}
