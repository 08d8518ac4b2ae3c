/*
 * Directions with a single from string for the invite-install action, where arguments wraps that
 * string in a freshly built Bundle each time it is read.
 */
package app.sender.nav

import android.os.Bundle
import androidx.navigation.NavDirections

public data class SenderScanToInviteInstallAction(public val from: String) : NavDirections {
  public override val actionId: Int = com.elvino.share.transfer.R.id.action_sender_scan_to_invite_install

  public override val arguments: Bundle
    get() {
        val bundle = Bundle()
        bundle.putString("from", this.from)
        return bundle
    }

  public override fun toString(): String =
      "ActionSenderScanToInviteInstall(from=" + from + ""
}
