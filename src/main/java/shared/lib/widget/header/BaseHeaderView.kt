package shared.lib.widget.header

import android.view.View
import android.view.ViewGroup

/**
 * A header row of a bound list (RecyclerViewBinding): it makes its view once, binds it each time
 * the row shows, and takes no row while it is not visible.
 */
abstract class BaseHeaderView {

    var isVisible = true
        private set

    abstract fun onCreateView(parent: ViewGroup): View

    abstract fun onBindView(view: View)

    fun setVisible(visible: Boolean) {
        isVisible = visible
    }
}
