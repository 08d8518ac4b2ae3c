/*
 * Rebuilds the back-to-video hand for the listener's guide and content view.
 */
package app.guide.step

class BackToVideoRunnable(private val listener: BackToVideoOrientationListener) : Runnable {
    override fun run() {
        listener.guide.showBackToVideoGuide(listener.contentView)
    }
}
