/*
 * Each click selects the tab at the stored index in the layout, along with the target view.
 */
package e.a.a.tabs.click

import android.view.View
import com.elvino.transfer.widget.TabLayoutFrameLayout

class TabClickListener(val layout: TabLayoutFrameLayout, val index: Int, val target: View) :
    View.OnClickListener {
    override fun onClick(v: View) {
        layout.selectTab(index, target)
    }
}
