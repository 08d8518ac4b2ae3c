package app.player.control;

import app.player.config.PlayerVideoInfo;

/**
 * The controller view as the player wrapper and the presenter see it (PlayerControllerView).
 */
public interface PlayerController {
    /** Shows the "next video" card for the item about to play at position index. */
    void showVideoSwitchView(PlayerVideoInfo info, int index);

    /** Redraws the subtitle after a new subtitle source was added. */
    void refreshSubtitle();
}
