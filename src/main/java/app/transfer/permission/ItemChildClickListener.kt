/*
 * Reports a click on a child view inside a list item, with position and item.
 */
package app.transfer.permission

import android.view.View

interface ItemChildClickListener<T> {
    fun onItemChildClick(view: View, position: Int, item: T)
}
