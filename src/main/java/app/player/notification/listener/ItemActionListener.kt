/*
 * Reports an action on one item, with its view, position and data.
 */
package app.player.notification.listener

import android.view.View

interface ItemActionListener<T> {
    fun onItemAction(view: View, position: Int, item:T)
}
