package app.player.page.state

/** Set while the player page hands over to another page of the app, so its stop is no "switch_outside". */
object PageSwitchState {
    @JvmField
    var isSwitching = false
}
