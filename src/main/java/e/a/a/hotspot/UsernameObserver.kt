/*
 * Copies each newly observed string into the helper's username.
 */
package e.a.a.hotspot

import androidx.lifecycle.Observer

class UsernameObserver(private val helper: ManualCreateHotspotHelper) : Observer<String> {
    override fun onChanged(t: String) {
        helper.username = t
    }
}
