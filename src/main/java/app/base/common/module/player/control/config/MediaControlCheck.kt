package app.base.common.module.player.control.config

/**
 * A switch the host may register (Logger2.getService) to say whether media-button failures are
 * swallowed; CatchMediaButtonReceiver treats "none registered" as enabled.
 */
interface MediaControlCheck {
    val isEnabled: Boolean
}
