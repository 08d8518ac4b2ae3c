/*
 * Watches the user-profile LiveData held by a ManualCreateHotspotHelper, removes itself on the
 * first non-empty map, then calls the helper's callback reset if a callback is set.
 */
package com.elvino.transfer.receive.helper

import androidx.lifecycle.Observer
import app.transfer.user.UserProfile
import e.a.a.hotspot.ManualCreateHotspotHelper

class UserProfileObserver(private val manualHotspotHelper: ManualCreateHotspotHelper) : Observer<Map<String, UserProfile>> {

    // Once profiles arrive, stop observing and let the callback continue
    override fun onChanged(md5StringListMap: Map<String, UserProfile>) {
        // An empty map is ignored and the observer stays attached.
        if (md5StringListMap.isEmpty()) {
            return
        }
        manualHotspotHelper.userProfileViewModel.userProfileLiveData.removeObserver(this)
        if (manualHotspotHelper.callback != null) {
            manualHotspotHelper.callback!!.onReset()
        }
    }
}
