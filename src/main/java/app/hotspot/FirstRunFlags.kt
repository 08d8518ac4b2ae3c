package app.hotspot

/** Whether the invite page's Bluetooth button is tapped for the first time in this run of the app. */
object FirstRunFlags {
    var isFirstRun = true
}
