/*
 * Re-places the guide's bubble against the listener's target, and does nothing after
 * disableOrientation has cleared bubbleLayout.
 */
package app.guide.step

class BubbleLayoutRunnable(private val listener: BubbleOrientationListener) : Runnable {
    override fun run() {
        listener.run {
            listener.guide.bubbleLayout?.let {
                listener.guide.positionBubble(targetView, contentView, it)
            }
        }
    }

}
