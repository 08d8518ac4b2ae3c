/*
 * Declares PlayerUiListener, a UiCallback implementation that adds no members or state of its own.
 */
package app.player.config

import app.player.ui.callback.UiCallback

class PlayerUiListener : UiCallback
