package app.player.ui.callback

/**
 * The player UI's callback type that PlayerUiListener implements. No code of the tree calls a member
 * of it, so it declares none.
 */
interface UiCallback
