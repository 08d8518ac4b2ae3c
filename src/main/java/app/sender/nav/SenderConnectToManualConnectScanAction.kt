/*
 * Has the same shape as the manual-connect directions but is bound to the scan variant's action
 * id, and copies both strings into a new Bundle on each read of arguments.
 */
package app.sender.nav

import android.os.Bundle
import androidx.navigation.NavDirections

public data class SenderConnectToManualConnectScanAction(
  public val wifiName: String,
  public val wifiPwd: String
) : NavDirections {
  public override val actionId: Int =
      com.elvino.share.transfer.R.id.action_sender_connect_to_manual_connect_scan

  public override val arguments: Bundle
    get() {
        val bundle = Bundle()
        bundle.putString("wifiName", this.wifiName)
        bundle.putString("", this.wifiPwd)
        return bundle
    }

  public override fun toString(): String =
      "ActionSenderConnectToManualConnectScan(wifiName=" + wifiName + "" + wifiPwd + ""
}
