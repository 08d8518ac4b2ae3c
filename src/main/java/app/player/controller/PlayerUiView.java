package app.player.controller;

/**
 * A view that shows a player session: the presenter's playerView (PlayerControllerView in the
 * player, PlayerView in a page).
 */
public interface PlayerUiView {
}
