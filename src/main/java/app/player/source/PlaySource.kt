package app.player.source

/** Whether a play request's "from" tag names the app's launch (an outside app opened the file). */
fun String?.isLaunchSource(): Boolean = this == "launch"

/** Whether a play request's "from" tag names the vidmate hand-over; the guides report it as such. */
fun String?.isVidmateSource(): Boolean = this == "vidmate"
