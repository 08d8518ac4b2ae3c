package com.elvino.transfer.share

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

class HotspotShareApkTwoFragmentDirections private constructor() {

    /** Done on the hotspot page: back to the invite page, from = "receive" or "sender". */
    data class ActionHotspotShareApkTwoToShareApk(val from: String) : NavDirections {
        override val actionId: Int get() = R.id.action_hotspot_share_apk_two_to_invite

        override val arguments: Bundle
            get() = Bundle().also { it.putString("from", from) }
    }

    companion object {
        fun actionHotspotShareApkTwoToShareApk(from: String): NavDirections = ActionHotspotShareApkTwoToShareApk(from)
    }
}
