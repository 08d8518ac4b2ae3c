/*
 * Contract for a component that creates, attaches, releases and toggles visibility of its view.
 */
package app.view.visibility

import android.view.View
import android.view.ViewGroup

interface ViewComponent {

    fun createView(parent: ViewGroup) :View?

    fun release()

    fun attach(view: View?)

    fun isVisible(): Boolean

    fun setVisible(visible:Boolean)
}
