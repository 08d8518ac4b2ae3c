/*
 * Directions that carry a Boolean flag and a from string, and define their own hashCode, which
 * stays consistent with the data-class equals because it uses both fields.
 */
package app.sender.nav

import android.os.Bundle
import androidx.navigation.NavDirections

public data class SenderScanToInstallHelpAction(
  public val isHasInviteButton: Boolean,
  public val from: String
) : NavDirections {
  public override val actionId: Int = com.elvino.share.transfer.R.id.action_sender_scan_to_install_help

  public override val arguments: Bundle
    get() {
        val bundle = Bundle()
        bundle.putBoolean("isHasInviteButton", this.isHasInviteButton)
        bundle.putString("from", this.from)
        return bundle
    }

  /**
   * For example, isHasInviteButton=true and from="a" give 1*31 + 97 = 128.
   */
  public override fun hashCode(): Int {
      // The flag contributes 1 or 0 to the hash
      return (if (isHasInviteButton) 1 else 0) * 31 + from.hashCode()
  }

  public override fun toString(): String =
      "ActionSenderScanToInstallHelp(isHasInviteButton=" + isHasInviteButton + ", from=" + from + ""
}
