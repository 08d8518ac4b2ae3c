/*
 * Reports a click on a whole list item, passing its view, position and item.
 */
package app.transfer.permission

import android.view.View

interface ItemClickListener<T> {
    fun onItemClick(view: View, position: Int, item: T)
}
