package app.connectivity

import android.view.View
import app.connectivity2.ConnectivityHelper

/**
 * The buttons of the receive "turn on location" dialog: 1 opens the location settings (the
 * check goes on when the user comes back), 0 (cancel) and 2 (negative) go on at once.
 */
class ActionClickListener(private val index: Int, private val helper: ReceiveSettingOptHelper) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (index == 1) {
            ConnectivityHelper.openLocationSettings(helper.locationLauncher)
        } else {
            helper.notifyLaunchSuccess()
        }
    }
}
