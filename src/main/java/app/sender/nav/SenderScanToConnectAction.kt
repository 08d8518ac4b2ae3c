/*
 * Directions that carry one string argument, type, for the scan-to-connect action.
 */
package app.sender.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

data class SenderScanToConnectAction(
  val type: String
) : NavDirections {
  override val actionId: Int = R.id.action_sender_scan_to_connect

  override val arguments: Bundle
    get() {
      // A new Bundle that holds only "type" is built on every read.
      val bundle = Bundle()
      bundle.putString("type", this.type)
      return bundle
    }

  override fun toString(): String =
    "ActionSenderScanToConnect(type=" + type + ""
}
