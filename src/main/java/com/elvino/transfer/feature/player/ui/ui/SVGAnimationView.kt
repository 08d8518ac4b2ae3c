/*
 * Loads a named SVGA asset through the view's parser, wraps the parsed entity in a drawable with
 * empty dynamic options and shows it. playAnimation also starts playback and reports loading and
 * finishing through optional lambdas. Each successful parse replaces svgaDrawable, and a parse
 * error changes nothing. Detaching from the window drops the callback, then stops the animation.
 */
package com.elvino.transfer.feature.player.ui.ui

import android.content.Context
import android.util.AttributeSet
import app.common.util.lazyValue
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class SVGAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SVGAImageView(context, attrs, defStyleAttr)  {


    private val svgaParser by lazyValue { SVGAParser(context) }

    /**
     * Drawable from the latest successful parse; null until one completes.
     */
    var svgaDrawable: SVGADrawable? = null

    /**
     * Adapts SVGACallback so only the finished event reaches onEnd; repeat, pause and step events
     * are ignored.
     */
    class EndCallback(private val onEnd: () -> Unit) : SVGACallback {
        override fun onFinished() {
            onEnd()
        }

        override fun onRepeat() {
        }

        override fun onPause() {
        }

        override fun onStep(frame: Int, percentage: Double) {
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cleared before stopping, so no onEnd from an earlier playAnimation runs through this
        // callback once the view has left the window.
        callback = null
        stopAnimation(clearsAfterStop)
    }

    /**
     * Displays the named asset without starting playback or touching the callback.
     */
    fun setAssets(name: String) {
        try {
            // Exceptions thrown by the parse call are only printed, and failures reported through
            // onError are dropped silently.
            svgaParser.parse(name, object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val options = SVGADynamicEntity()
                    svgaDrawable = SVGADrawable(videoItem, options)
                    setImageDrawable(svgaDrawable)
                }

                override fun onError() {
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun playAnimation(name: String, onEnd: (() -> Unit)? = null, onLoaded: (() -> Unit)? = null) {
        try {
            svgaParser.parse(name, object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val options = SVGADynamicEntity()
                    svgaDrawable = SVGADrawable(videoItem, options)
                    setImageDrawable(svgaDrawable)
                    // onLoaded runs right after playback starts.
                    startAnimation()
                    onLoaded?.invoke()
                    // The callback is replaced only when onEnd is given, so with a null onEnd any
                    // callback from an earlier call stays installed.
                    if (onEnd != null) {
                        callback = EndCallback(onEnd)
                    }
                }

                override fun onError() {
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
