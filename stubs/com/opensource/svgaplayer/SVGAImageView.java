// Stand-in for SVGAPlayer's SVGAImageView (not served here; a renderer): an ImageView that "plays"
// its SVGADrawable in passes of a fixed length, looping until stopped and reporting each repeat to
// its callback, as the library does with its default endless loop count.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private static final long PASS_MS = 1000L;

    private SVGACallback callback;
    private boolean clearsAfterStop = true;
    private boolean animating;
    private final Runnable pass = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onRepeat();
            }
            if (animating) {
                postDelayed(this, PASS_MS);
            }
        }
    };

    public SVGAImageView(Context context) {
        this(context, null, 0);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean getClearsAfterStop() {
        return clearsAfterStop;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        removeCallbacks(pass);
        animating = true;
        postDelayed(pass, PASS_MS);
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    public void stopAnimation(boolean clear) {
        removeCallbacks(pass);
        animating = false;
        if (clear) {
            setImageDrawable(null);
        }
    }
}
