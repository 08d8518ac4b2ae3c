/*
 * Sizes and scales the player's surface view inside its FrameLayout parent according to an integer
 * video mode, using the player's video dimensions and the parent, measure-spec or screen size.
 * measureVideo takes a pair of measure specs and picks a target size per mode, falling back to
 * measureKeepAspectRatio; both end in setVideoScale, which resizes the holder, rewrites the view's
 * layout params centred and re-applies the scale factor. setVideoLayout is a second path that sets
 * layout params straight from the container size; updateVideoLayout and onConfigurationChanged
 * re-run it. The player, surfaceHolder and surfaceReady fields gate every sizing step, while
 * videoMode, scale and the configuration-derived screen size persist between calls.
 */
package app.player.surface;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.elvino.transfer.library.player.surface.VideoTextureView;

import app.common.util.CommonUtilsKt;
import app.log2.Logger2;
import app.player.qt.QtMediaPlayer;
import app.player.qt.BufferingSource;

public class SurfaceProvider implements SurfaceCallback {
    public Context context;
    /**
     * Every method casts this to QtMediaPlayer before calling it, so any other VideoPlayer throws
     * ClassCastException; null makes sizing return false and getState return -1.
     */
    public VideoPlayer player;
    public String tag = "QT_SurfaceProvider";
    public SurfaceHost surfaceHolder = null;
    /**
     * measureVideo and setVideoLayout do nothing until this is true; measureKeepAspectRatio does
     * not check it.
     */
    public boolean surfaceReady;
    /**
     * Mode 0 keeps the original size, 2 fits the width, 3 fills the screen, 4, 5 and 6 use fixed
     * ratios, and 7 uses the video's ratio to cover the surface; any other value, including this
     * default of 1, keeps the aspect ratio.
     */
    public int videoMode =  1;
    /**
     * Multiplied onto the view through setScaleX and setScaleY after every resize, so it sits on
     * top of the laid-out size.
     */
    public float scale;
    /**
     * Pixel size taken from the last configuration change on API 26 and above, 0 before that;
     * setVideoLayout uses it only in picture-in-picture.
     */
    public int screenWidth;
    public int screenHeight;

    public SurfaceProvider( Context context) {
        // Holds the application context rather than the one passed in.
        this.context = context.getApplicationContext();
        scale = 1f;
    }


    /**
     * Returns the player's state code, or -1 when no player is attached.
     */
    public int getState() {
        if (this.player != null) {
            QtMediaPlayer player = (QtMediaPlayer) (this.player);
            return player.getPlayerState();
        } else {
            return -1;
        }
    }

    /**
     * Returns true when a size was applied. Returns false when the surface, player or holder is
     * missing, or in modes 4 to 7 when either video dimension is 0.
     */
    public boolean measureVideo(int widthMeasureSpec, int heightMeasureSpec) {
        if (surfaceReady && player != null && surfaceHolder != null) {

            Logger2.debug(tag,"onMeasure widthMeasureSpec = " + widthMeasureSpec +
                    " heightMeasureSpec = " + heightMeasureSpec + " mVideoMode=" + (videoMode));

            // Fit width. A 1280x720 video in a 1920x1080 spec gives 720*1920/1280 = 1080, so
            // 1920x1080. A 640x480 video gives 1440, which is capped to 1080 while the width stays
            // 1920.
            if (2 == videoMode) {
                // With Integer.MIN_VALUE as the default, an UNSPECIFIED spec yields a negative
                // size. The check below then skips resizing, but the method still returns true.
                int defaultWidth = View.getDefaultSize(Integer.MIN_VALUE, widthMeasureSpec);
                int defaultHeight = View.getDefaultSize(Integer.MIN_VALUE, heightMeasureSpec);

                int width = ((QtMediaPlayer) player).getVideoWidth();
                int height = ((QtMediaPlayer) player).getVideoHeight();
                if (defaultWidth > 0 && defaultHeight > 0 && width > 0 && height > 0) {
                    int scaledHeight = (int) (height * defaultWidth * 1.0f / width);
                    if (scaledHeight > defaultHeight) {
                        scaledHeight = defaultHeight;
                    }
                    setVideoScale(defaultWidth, scaledHeight);
                }
                return true;
            } else if (3 == videoMode) {
                // Fills the full screen size reported by CommonUtilsKt. The measure specs and the
                // video's aspect ratio do not affect the result.
                if (surfaceReady && player != null && surfaceHolder != null) {
                    Logger2.debug(tag,"onMeasureFitXY");
                    int mVideoWidth = ((QtMediaPlayer) player).getVideoWidth();
                    int mVideoHeight = ((QtMediaPlayer) player).getVideoHeight();

                    int screenWidth = View.getDefaultSize(mVideoWidth, widthMeasureSpec);
                    int screenHeight = View.getDefaultSize(mVideoHeight, heightMeasureSpec);

                    screenWidth = CommonUtilsKt.getScreenWidth(context);
                    screenHeight = CommonUtilsKt.getScreenHeight(context);

                    refreshSurface();
                    if (screenWidth > 0 && screenHeight > 0) {
                        setVideoScale(screenWidth, screenHeight);
                    }
                    return true;
                }
            } else if (0 == videoMode) {
                Logger2.debug(tag,"measureKeepOrigin");
                int mVideoWidth = ((QtMediaPlayer) player).getVideoWidth();
                int mVideoHeight = ((QtMediaPlayer) player).getVideoHeight();
                if (context != null) {
                    int screenWidth = CommonUtilsKt.getScreenWidth(context);
                    int screenHeight = CommonUtilsKt.getScreenHeight(context);
                    ViewGroup parent;
                    // The parent's laid-out size replaces the screen size when it is a ViewGroup.
                    // Before the first layout that size is 0, so any positive video size takes the
                    // aspect-ratio path.
                    if (surfaceHolder != null && surfaceHolder.getSurfaceView() != null
                            && surfaceHolder.getSurfaceView().getParent() instanceof ViewGroup) {
                        parent = (ViewGroup) surfaceHolder.getSurfaceView().getParent();
                        screenWidth = parent.getWidth();
                        screenHeight = parent.getHeight();
                    }

                    // Example: a 3840x2160 video in a 1920x1080 parent goes to
                    // measureKeepAspectRatio, while a 1280x720 video is set to 1280x720 below.
                    if (mVideoWidth > screenWidth
                            || mVideoHeight > screenHeight) {
                        return measureKeepAspectRatio(widthMeasureSpec, heightMeasureSpec);
                    }
                }

                refreshSurface();
                // When context is null, the original video size is applied with no cap.
                setVideoScale(mVideoWidth, mVideoHeight);
                return true;
            } else if (4 == videoMode || 5 == videoMode || 6 == videoMode || 7 == videoMode) {
                if (surfaceReady && player != null && surfaceHolder != null) {
                    int mVideoWidth = ((QtMediaPlayer) player).getVideoWidth();
                    int mVideoHeight = ((QtMediaPlayer) player).getVideoHeight();

                    if (mVideoWidth > 0 && mVideoHeight > 0) {
                        // The spec sizes are used whatever the spec modes are.
                        int surfaceWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                        int surfaceHeight = View.MeasureSpec.getSize(heightMeasureSpec);
                        // A surface height of 0 makes this ratio infinite or NaN, so useHorizontal
                        // is false and the height-driven branch runs.
                        float surfaceScale = surfaceWidth / (surfaceHeight * 1.0f);
                        float videoScale = mVideoWidth / (mVideoHeight * 1.0f);
                        float ratio;
                        int resultWidth = 0;
                        int resultHeight = 0;

                        switch (videoMode) {
                            case 4:
                                ratio = 1.7777778f;
                                break;
                            case 5:
                                ratio = 1.3333334f;
                                break;
                            case 6:
                                ratio = 2.0f;
                                break;
                            default:
                                ratio = videoScale;
                                break;
                        }

                        // True when the target shape is wider than the surface, so the width is
                        // the binding side when the picture must fit inside.
                        boolean useHorizontal = ratio > surfaceScale;

                        switch (videoMode) {
                            case 4:
                            case 5:
                            case 6:
                                // Example for mode 4 in a 1080x1920 spec: 1.778 > 0.5625, so the
                                // result is 1080 by (int)(1080/1.778) = 607.
                                if (useHorizontal) {
                                    resultWidth = surfaceWidth;
                                    resultHeight = (int) (surfaceWidth / ratio);
                                } else {
                                    resultWidth = (int) (surfaceHeight * ratio);
                                    resultHeight = surfaceHeight;
                                }
                                break;
                            // Mode 7 swaps the branches so the picture covers the surface. A
                            // 1920x1080 video in a 1080x1920 spec gives (int)(1920*1.778) = 3413
                            // by 1920, which is larger than the spec and centred by setVideoScale.
                            case 7:
                                if (useHorizontal) {
                                    resultWidth = (int) (surfaceHeight * ratio);
                                    resultHeight = surfaceHeight;
                                } else {
                                    resultWidth = surfaceWidth;
                                    resultHeight = (int) (surfaceWidth / ratio);
                                }
                                refreshSurface();
                                break;
                            default:
                                if (useHorizontal) {
                                    resultWidth = Math.min(mVideoWidth, surfaceWidth);
                                    resultHeight = (int) (resultWidth / ratio);
                                } else {
                                    resultHeight = Math.min(mVideoHeight, surfaceHeight);
                                    resultWidth = (int) (resultHeight * ratio);
                                }
                                break;
                        }
                        refreshSurface();

                        Logger2.debug(tag,"width=" + resultWidth + "--height=" + resultHeight + "--videoMode=" + videoMode);
                        setVideoScale(resultWidth, resultHeight);
                        return true;
                    }
                }
            } else {
                // Covers every other mode, including the default of 1.
                return measureKeepAspectRatio(widthMeasureSpec, heightMeasureSpec);
            }
        }
        return false;
    }


    /**
     * Only forwards to the player's onSurfaceChanged; does nothing when no player is attached.
     */
    public void startPlayback() {
        if (player != null) {
            ((QtMediaPlayer) player).onSurfaceChanged();
        }
    }

    /**
     * Releases the engine's display unless the player reports state 1004. Exceptions from the
     * release are printed and swallowed so teardown continues.
     */
    public void onSurfaceDestroyed() {
        if (player != null) {
            QtMediaPlayer qtPlayer = (QtMediaPlayer) player;
            Logger2.info(qtPlayer.tag, "surfaceDestroyed mSeekWhenPrepared1 = " + qtPlayer.seekWhenPrepared);
            if (qtPlayer.getPlayerState() != 1004) {
                BufferingSource engine = qtPlayer.player;
                if (engine != null) {
                    try {
                        engine.releaseDisplay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * setVideoLayout receives the current mode, so it also re-applies the current scale.
     */
    public void updateVideoLayout() {
        Logger2.debug(tag,"updateVideoLayout mVideoMode=" + (videoMode));
        setVideoLayout(videoMode);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Logger2.debug(tag,"onConfigurationChanged");
        // Converts dp to pixels with rounding, for example 360dp at density 3.0 gives
        // (int)(1080.5) = 1080. setVideoLayout applies the same API 26 check before using these
        // values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context != null) {
            screenWidth = (int) (newConfig.screenWidthDp * context.getResources().getDisplayMetrics().density + 0.5f);
            screenHeight = (int) (newConfig.screenHeightDp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
        // The player's controller gets the change first; the layout is recomputed only when it
        // returns false. No player means no relayout.
        if (player != null && !((QtMediaPlayer) player).controller.onConfigurationChanged(newConfig)) {
            updateVideoLayout();
        }
    }

    /**
     * Assumes the view's layout params are FrameLayout.LayoutParams, so any other params type
     * throws ClassCastException. The resize runs only when both the holder and its view exist.
     */
    public final void setVideoScale(int width, int height) {
        Logger2.debug(tag,"setVideoScale width = " + width + " height = " + height);
        if (surfaceHolder != null) {
            View view = surfaceHolder.getSurfaceView();
            if (view != null) {
                surfaceHolder.resize(width, height);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                params.height = height;
                params.width = width;
                params.gravity = Gravity.CENTER;
                view.setLayoutParams(params);
                setScale(scale);
            }
        }
    }

    /**
     * Standard aspect-preserving measure. Unlike measureVideo it does not check surfaceReady, and
     * it returns true whenever the player and holder exist, even for a zero-size video.
     */
    public final boolean measureKeepAspectRatio(int widthMeasureSpec, int heightMeasureSpec) {
        if (player != null && surfaceHolder != null) {

            int width;
            int height;
            int mVideoWidth = ((QtMediaPlayer) player).getVideoWidth();
            int mVideoHeight = ((QtMediaPlayer) player).getVideoHeight();
            refreshSurface();
            // These values are applied only when a video dimension is 0: an UNSPECIFIED spec then
            // gives the video's 0 and other specs give the spec size.
            width = View.getDefaultSize(mVideoWidth, widthMeasureSpec);
            height = View.getDefaultSize(mVideoHeight, heightMeasureSpec);
            Logger2.debug(tag,"measureKeepAspectRatio width = " + width + " height = " + height
                    + " mVideoWidth=" + mVideoWidth + " mVideoHeight=" + mVideoHeight);
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
                width = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
                height = View.MeasureSpec.getSize(heightMeasureSpec);
                refreshSurface();
                // Both sides fixed: the side with excess room is shrunk. Example: a 1920x1080 spec
                // and a 1280x960 video give 1382400 < 1843200, so width = 1080*1280/960 = 1440,
                // and the result is 1440x1080.
                if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                    if (mVideoWidth * height < width * mVideoHeight) {
                        width = height * mVideoWidth / mVideoHeight;
                    } else if (mVideoWidth * height > width * mVideoHeight) {
                        height = width * mVideoHeight / mVideoWidth;
                    }
                } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                    int heightSpecSize = height;
                    height = width * mVideoHeight / mVideoWidth;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                        height = heightSpecSize;
                    }
                } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                    int widthSpecSize = width;
                    width = mVideoWidth * height / mVideoHeight;
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                        width = widthSpecSize;
                    }
                } else {
                    int widthSpecSize = width;
                    int heightSpecSize = height;
                    width = mVideoWidth;
                    height = mVideoHeight;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                        height = heightSpecSize;
                        width = height * mVideoWidth / mVideoHeight;
                    }
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                        width = widthSpecSize;
                        height = width * mVideoHeight / mVideoWidth;
                    }
                }
            }
            Logger2.debug(tag,"measureKeepAspectRatio width = " + width + " height = " + height);
            setVideoScale(width, height);
            return true;
        }
        return false;
    }

    /**
     * Sets layout params straight from the container size instead of measure specs. Returns
     * silently until the surface, player, holder and view all exist.
     */
    public void setVideoLayout(int layout) {
        Logger2.debug(tag,"setVideoLayout mode=" + layout);
        if (surfaceReady && player != null && surfaceHolder != null) {
            // Only a repeat of the current mode re-applies the scale here; a new mode leaves the
            // view's scale unchanged.
            if (layout == videoMode) {
                setScale(scale);
            }
            videoMode = layout;
            View view = surfaceHolder.getSurfaceView();
            if (view == null) {
                return;
            }

            int mVideoWidth = ((QtMediaPlayer) player).getVideoWidth();
            int mVideoHeight = ((QtMediaPlayer) player).getVideoHeight();

            int lpWidth;
            int lpHeight;
            {
                int tvWidth;
                int tvHeight;
                // Casts the ViewParent to View, which throws if the parent is not a View.
                View parent = (View) view.getParent();

                // The screen size is kept only when there is no parent. Otherwise the parent's
                // measured size is used, which is 0 before its first measure.
                tvWidth = CommonUtilsKt.getScreenWidth(context);
                tvHeight = CommonUtilsKt.getScreenHeight(context);

                if (null != parent) {
                    tvWidth = parent.getMeasuredWidth();
                    tvHeight = parent.getMeasuredHeight();
                }
                // In picture-in-picture the configuration-derived size replaces the parent size.
                // This requires both values to be positive and API 26 or above.
                if (screenWidth > 0 && screenHeight > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean isInPip = false;
                    ViewParent parentView = view.getParent();
                    if (parentView != null && parentView instanceof ViewGroup) {
                        ViewGroup playContainer = (ViewGroup) parentView;
                        if (playContainer != null) {
                            Context parentContext = playContainer.getContext();
                            if (parentContext instanceof Activity) {
                                Activity activity = (Activity) parentContext;
                                isInPip = activity.isInPictureInPictureMode();
                            }
                        }
                    }

                    if (isInPip) {
                        tvWidth = screenWidth;
                        tvHeight = screenHeight;
                    }
                }


                // A zero video dimension is replaced by the container's, so the ratio maths below
                // has a non-zero divisor whenever the container size is non-zero.
                if (mVideoHeight == 0) {
                    mVideoHeight = tvHeight;
                }
                if (mVideoWidth == 0) {
                    mVideoWidth = tvWidth;
                }

                lpWidth = tvWidth;
                lpHeight = tvHeight;
            }

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            switch (layout) {
                case 0:
                    // Each side is capped on its own, so a video larger than the container in only
                    // one dimension changes shape.
                    lp.width = mVideoWidth < lpWidth ? mVideoWidth : lpWidth;
                    lp.height = mVideoHeight < lpHeight ? mVideoHeight : lpHeight;
                    break;
                case 2: {
                    // Example: a 1280x720 video in a 1920x1080 container gives
                    // (int)(720*1920*1.0f/1280) = 1080, so 1920x1080.
                    int scaledHeight = (int) (mVideoHeight * lpWidth * 1.0f / mVideoWidth);
                    lp.width = lpWidth;
                    lp.height = scaledHeight <= lpHeight ? scaledHeight : lpHeight;
                    break;
                }
                case 3:
                    lp.width = lpWidth;
                    lp.height = lpHeight;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    // Wrap content leaves the final size to measureVideo's modes 4 to 7.
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    break;
                default:
                    // Scale the video to the largest size that fits the container, keeping its aspect ratio
                    if (mVideoWidth * 1.0 / lpWidth <= mVideoHeight * 1.0 / lpHeight) {
                        lp.width = (int) (lpHeight / (1.0 * mVideoHeight) * mVideoWidth);
                        lp.height = lpHeight;
                    } else {
                        lp.width = lpWidth;
                        lp.height = (int) (lpWidth / (mVideoWidth * 1.0) * mVideoHeight);
                    }
                    break;
            }
            // Centering keeps a view smaller than its FrameLayout parent in the middle, with equal
            // bars on either side.
            lp.gravity = Gravity.CENTER;
            view.setLayoutParams(lp);
        }
    }

    // Polls the player state through the texture view's callback; always returns false.
    public final boolean refreshSurface() {
        if (surfaceHolder == null) {
            return false;
        }
        View view = surfaceHolder.getSurfaceView();
        if (view instanceof VideoTextureView) {
            VideoTextureView videoTextureView = (VideoTextureView) view;
            // Only a VideoTextureView whose hasCallback flag is set is queried. Its callback is
            // cast to SurfaceProvider, so any other SurfaceCallback throws, and the state that
            // getState returns is discarded.
            if (videoTextureView.hasCallback) {
                SurfaceCallback callback = videoTextureView.playerCallback;
                if (callback != null) {
                    ((SurfaceProvider) callback).getState();
                }
            }
        }
        return false;
    }


    /**
     * The value is stored even when no view exists yet, so the next setVideoScale or
     * setVideoLayout call applies it.
     */
    public void setScale(float scale) {
        this.scale = scale;

        View surfaceView = null;
        if (surfaceHolder != null) {
            surfaceView = surfaceHolder.getSurfaceView();
        }

        if (surfaceView != null) {
            surfaceView.setScaleX(scale);
            surfaceView.setScaleY(scale);
        }
    }
}
