/*
 * Contract for attempting an action with an optional Context, returning a Boolean.
 */
package app.player.model

import android.content.Context

interface ActionGate {
    fun tryRunAction(context: Context?, action: () -> Unit): Boolean
}
