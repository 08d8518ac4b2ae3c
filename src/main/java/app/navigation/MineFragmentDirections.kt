package app.navigation

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

/** The Me tab's actions that carry arguments: to the invite page and to the device-name page. */
class MineFragmentDirections private constructor() {

    data class MainNavigation(val from: String) : NavDirections {
        override val actionId = R.id.action_mine_to_invite

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("from", this.from)
                return result
            }
    }

    data class SettingNavigation(val needOpenReceive: Boolean) : NavDirections {
        override val actionId = R.id.action_mine_to_personal

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("needOpenReceive", this.needOpenReceive)
                return result
            }
    }
}
