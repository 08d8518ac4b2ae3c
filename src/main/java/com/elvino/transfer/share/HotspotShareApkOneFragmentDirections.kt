package com.elvino.transfer.share

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

class HotspotShareApkOneFragmentDirections private constructor() {
    companion object {
        fun actionHotspotShareApkOneToTwo(): NavDirections =
            ActionOnlyNavDirections(R.id.action_hotspot_share_apk_one_to_two)
    }
}
