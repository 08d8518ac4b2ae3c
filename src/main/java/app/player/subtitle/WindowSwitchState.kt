package app.player.subtitle

/** Set while the player switches between its full-screen and float windows, so its stop is no "switch_outside". */
object WindowSwitchState {
    @JvmField
    var isSwitching = false
}
