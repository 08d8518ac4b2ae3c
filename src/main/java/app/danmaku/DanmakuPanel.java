/*
 * Drives the on-screen danmaku layer and its text input for the player. The lifecycle methods
 * switch rendering on the view's ZGDanmakuController and its DefaultDanmakuRenderer. onClick
 * either opens the input (pausing playback and showing the keyboard) or sends the typed text as a
 * DanmakuEntity. onGlobalLayout watches the visible window height to notice when the keyboard
 * closes, then resumes playback and restores full screen. playerState is saved when the input
 * opens and read when the keyboard closes. onStart registers the layout listener and onStop
 * removes it, so layout tracking only runs between those calls.
 */
package app.danmaku;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer.ext.feature.R;
import com.elvino.transfer.library.player.MediaPlayerCore;
import com.elvino.transfer.library.player.danmaku.view.ZGDanmakuView;

import app.core.media.lib.base.util.FileUtility;
import app.danmaku.core.DanmakuListener;
import app.danmaku.core.DelayedStartTask;
import app.danmaku.core.ZGDanmakuController;
import app.danmaku.entity.DanmakuEntity;
import app.base.lib.media.danmaku.engine.surface.DanmakuRenderer;
import app.base.lib.media.danmaku.engine.surface.DefaultDanmakuRenderer;
import app.danmaku.timer.DanmakuTimer;
import app.activation.state.Logger2;
import app.player.state.StateMachine;
import app.play.stats.MediaPlayerManager;
import app.util.AppUtils;
import app.stats.event.EventBuilder;

public class DanmakuPanel implements ViewTreeObserver.OnGlobalLayoutListener {
    public final String TAG = DanmakuPanel.class.getSimpleName();
    public ZGDanmakuView danmakuView;
    public Context context;
    public View rootView;
    /**
     * Only ever set to false here; onGlobalLayout returns early only while this is true and
     * isAppVisable is false.
     */
    public boolean pendingClose = false;
    public boolean isAccessibility = false;
    public DanmakuSink listener;
    public ImageView iconView;
    public ImageView toggleImage;
    public EditText inputEditText;
    public MediaPlayerCore mediaPlayerCore;
    /**
     * Shared by every panel instance and used for the 200 ms delayed UI steps after opening and
     * closing the input.
     */
    public static Handler handler = new Handler();
    public boolean imeShow;
    /**
     * Player state captured when the input opens; onGlobalLayout reads it when the keyboard closes
     * to decide whether to resume, then resets it to 0.
     */
    public int playerState;
    /**
     * Last visible window height in pixels; 0 means no baseline yet, so the first layout pass only
     * records it.
     */
    public int lastHeight;
    public View controlSa;
    /**
     * False from the moment the input opens until the first text change, so the add-text event is
     * sent once per input session.
     */
    public boolean hasEdit = false;
    public boolean isAppVisable = false;
    // set by MediaPlayerManager's danmaku setup, start and stop
    public boolean initialized, started, stopped;

    /**
     * Clears the renderer's hidden flag but asks for a redraw only when the renderer is already
     * running; the toggle icon switches to open either way, so toggleImage must be set.
     */
    public void onOpen() {
        Logger2.debug(TAG, "onOpen");
        if (danmakuView != null) {
            Log.i("ZGDanmaku", "ZGDanmakuView show");
            ZGDanmakuController danmakuController = (ZGDanmakuController) danmakuView.controller;
            ((DefaultDanmakuRenderer) danmakuController.listener).hidden = false;
            if (danmakuController.renderer.isRunning()) {
                danmakuView.requestRender();
            }
        }

        toggleImage.setImageResource(R.drawable.player_danmaku_btn_open);
    }

    public void onPause() {
        Logger2.debug(TAG, "onPause");
        // Does nothing unless the controller is running, so pausing a stopped or not-yet-started
        // layer is a no-op.
        if (danmakuView != null && ((ZGDanmakuController) danmakuView.controller).isRunning()) {
            Log.i("ZGDanmaku", "ZGDanmakuView pause");
            danmakuView.setRenderMode(0);
            ZGDanmakuController danmakuController = (ZGDanmakuController) danmakuView.controller;
            if (danmakuController.isRunning()) {
                Log.i("ZGDanmaku", "ZGDanmakuController pause now.");
                // Pauses the renderer and marks the renderer listener as paused, keeping the two
                // in step for onResume.
                danmakuController.renderer.pause();
                ((DefaultDanmakuRenderer) danmakuController.listener).paused = true;
            }
        }
    }

    public void onResume() {
        Logger2.debug(TAG, "onResume");
        // Like onPause, resumes only a running controller; the render mode is switched back after
        // the resume call.
        if (danmakuView != null && ((ZGDanmakuController) danmakuView.controller).isRunning()) {
            Log.i("ZGDanmaku", "ZGDanmakuView resume");
            ((ZGDanmakuController) danmakuView.controller).resume();
            danmakuView.setRenderMode(1);
        }
    }

    public void onStart() {
        Logger2.debug(TAG, "onStart");
        if (danmakuView != null) {
            Log.i("ZGDanmaku", "ZGDanmakuView start");
            // Clears what is already on screen before rendering starts again.
            danmakuView.clear();
            danmakuView.setRenderMode(1);
            danmakuView.requestRender();
            ZGDanmakuController danmakuController = (ZGDanmakuController) danmakuView.controller;
            // A new renderer thread is started only when the renderer is initialized; otherwise a
            // DelayedStartTask is stored as the init callback so the start happens once
            // initialization completes.
            if (((DefaultDanmakuRenderer) danmakuController.listener).initialized) {
                Log.i("ZGDanmaku", "ZGDanmakuController start now.");
                // Each call on this path creates and starts a new Thread for the same renderer.
                new Thread(danmakuController.renderer).start();
            } else {
                Log.i("ZGDanmaku", "ZGDanmakuController start after render inited!");
                // start once the renderer has been initialized
                DanmakuRenderer renderer = danmakuController.listener;
                DelayedStartTask startTask = new DelayedStartTask(danmakuController);
                ((DefaultDanmakuRenderer) renderer).initCallback = startTask;
            }
        }

        toggleImage.setImageResource(R.drawable.player_danmaku_btn_open);

        try {
            // Keyboard tracking starts here; the exceptions are only printed, so a missing
            // rootView leaves onGlobalLayout unregistered without failing onStart.
            if (rootView.getViewTreeObserver().isAlive()) rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
        // Set last, so layout callbacks that arrive during onStart still see the panel as not
        // visible.
        isAppVisable = true;
    }

    public void onStop() {
        Logger2.debug(TAG, "onStop");

        // Cleared first so that layout passes from this point on see the panel as hidden.
        isAppVisable = false;
        if (danmakuView != null) {
            danmakuView.clear();
        }
        toggleImage.setImageResource(R.drawable.player_danmaku_btn_close);
        if (rootView != null) {
            try {
                // Undoes the registration from onStart; rootView is null-checked here, unlike in
                // onStart.
                if (rootView.getViewTreeObserver().isAlive()) rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Reused by every layout pass to receive the visible display frame, so each pass needs no new
     * Rect.
     */
    public final Rect visibleFrame = new Rect();

    @Override
    public void onGlobalLayout() {
        if (pendingClose && !isAppVisable) {
            return;
        }

        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int visibleHeight = visibleFrame.height();

        // The first pass after the baseline is cleared only stores the height; no keyboard
        // decision is made from a single sample.
        if (lastHeight == 0) {
            lastHeight = visibleHeight;
            return;
        }
        // A drop of more than 100 px means the keyboard opened; for example, lastHeight 1920 and
        // visibleHeight 1100 gives 1920 > 1200, so imeShow becomes true and the soft_show event is
        // sent.
        if (lastHeight > visibleHeight + 100) {
            imeShow = true;
            EventBuilder event = AppUtils.newEvent("danmaku_soft_show");
            event.put("type", "soft_show");
            event.send();
            Logger2.debug(TAG, "onGlobalLayout show imeShow = " + imeShow);
            rootView.getHeight();
            int softHeight = visibleFrame.bottom;
            lastHeight = visibleHeight;
        } else {
            // Changes of 100 px or less in either direction only move the baseline; only growth of
            // more than 100 px counts as the keyboard closing, e.g. lastHeight 1100 and
            // visibleHeight 1920 gives 1200 < 1920.
            if (lastHeight + 100 >= visibleHeight) {
                lastHeight = visibleHeight;
                return;
            }
            lastHeight = visibleHeight;

            imeShow = false;
            Logger2.debug(TAG, "onGlobalLayout hide imeShow = " + imeShow);
            FileUtility.hideSoftInput(context, inputEditText);

            // the player was playing before the input was opened
            if (playerState == 3) {
                // The player is resumed only when the controller has a play callback and is not
                // locked; listener must be a DanmakuController for this cast.
                if (listener != null) {
                    DanmakuController danmakuController = (DanmakuController) listener;
                    DanmakuPlayCallback playCallback = danmakuController.playCallback;
                    if (playCallback != null && !danmakuController.locked) {
                        playCallback.resume();
                    }
                }
                // Restarts danmaku rendering that onClick paused when the input opened.
                onResume();
                if (listener != null) {
                    DanmakuUiHost eventListener = ((DanmakuController) listener).tipsHost;
                    if (eventListener != null) {
                        // The tips host is treated as the MediaPlayerManager, and its playback is
                        // started as well.
                        MediaPlayerManager playerManager = (MediaPlayerManager) eventListener;
                        Logger2.debug("QT_MediaPlayerManager", "onDanmakuContinue");
                        playerManager.startPlayback();
                    }
                }
            }
            // Reset so that a later keyboard close does not resume playback a second time.
            playerState = 0;

            // Runs 200 ms later, after the keyboard has gone, to hide the input bar and return to
            // full screen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger2.debug(TAG, "onGlobalLayout hide postDelayed imeShow = " + imeShow);
                    controlSa.setVisibility(View.GONE);
                    setFullScreen(true);
                    if (!isAccessibility) {
                        // Detects and toggles immersive mode (also known as "hidey bar" mode).
                        final Activity activity = (Activity) context;
                        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
                        Logger2.debug("toggleHideyBar", "uiOptions = " + uiOptions);
                        boolean isImmersiveModeEnabled =
                                ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
                        if (isImmersiveModeEnabled) {
                            Logger2.debug("toggleHideyBar", "Turning immersive mode mode off. ");
                        } else {
                            Logger2.debug("toggleHideyBar", "Turning immersive mode mode on.");
                        }

                        // Navigation bar, status bar and sticky immersive mode are toggled together.
                        int newUiOptions = uiOptions ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                ^ View.SYSTEM_UI_FLAG_FULLSCREEN ^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
                    }
                }
            }, 200);
        }
    }

    public void onClick(View paramView) {
        Logger2.debug(TAG, "onClick");

        int id = paramView.getId();
        // Opening the input saves the current player state before pausing, so onGlobalLayout can
        // later tell whether playback must resume.
        if (id == R.id.danmaku_input) {
            imeShow = true;
            pendingClose = false;
            setFullScreen(false);
            playerState = mediaPlayerCore != null ? mediaPlayerCore.getCurrState() : 0;
            // Pauses danmaku rendering together with the player while the user types.
            onPause();
            if (mediaPlayerCore != null) {
                Logger2.debug("QT_MediaPlayerCore", "pause");
                StateMachine stateMachine = mediaPlayerCore.stateMachine;
                if (stateMachine != null) {
                    stateMachine.dispatch(12291);
                }
            }


            // Delayed 200 ms after leaving full screen before the input bar is shown, focused and
            // given the soft keyboard.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	Logger2.debug(TAG, "onClick player_danmaku_input");
                    controlSa.setVisibility(View.VISIBLE);
                    inputEditText.requestFocus();
                    // show soft input manual
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(inputEditText, 0);
                    }
                    // Reset so that the next text change sends the add-text event again.
                    hasEdit = false;
                }
            }, 200);


        } else if (id == R.id.damaku_send) {
            imeShow = false;

            FileUtility.hideSoftInput(context, inputEditText);
            // Blank or whitespace-only text sends nothing, but the field is still cleared below.
            String editValue = inputEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(editValue)) {
                // Trimmed text is cut to 50 characters; a 60-character entry keeps its first 50.
                if (editValue.length() > 50) editValue = editValue.substring(0, 50);
                // Makes the layer visible so the user's own item can be seen.
                onOpen();
                // Aligns the danmaku timer with the current playback position; mediaPlayerCore is
                // used here without a null check.
                long positionMillis = mediaPlayerCore.getCurrentPosition();
                DanmakuTimer timer = DanmakuTimer.getInstance();
                timer.seek(positionMillis);

                long time = System.currentTimeMillis();
                // The item is stamped with wall-clock time, not the playback position.
                DanmakuEntity danmakuItem = new DanmakuEntity(time, editValue);
                danmakuItem.setTextSize(18.0f);
                if (danmakuItem.textPaint == null) danmakuItem.initTextPaint();
                danmakuItem.textPaint.setColor(0xFF3CDDF0);
                danmakuItem.backgroundResId = R.drawable.player_danmaku_oneself_bg;
                danmakuItem.paddingLeft = 4.0f;
                danmakuItem.paddingTop = 4.0f;
                danmakuItem.paddingRight = 4.0f;
                danmakuItem.paddingBottom = 4.0f;

                danmakuItem.isOwn = true;
                danmakuItem.onSend = true;
                ZGDanmakuController danmakuController = (ZGDanmakuController) danmakuView.controller;
                // The item is queued only while the controller is running; otherwise it is
                // dropped.
                if (danmakuController.isRunning()) {
                    danmakuController.danmakuQueue.add(danmakuItem);
                }
            }

            inputEditText.setText("");
        }
    }

    /**
     * context must be an Activity; true sets FLAG_FULLSCREEN on the window and false clears it.
     */
    public void setFullScreen(boolean value) {
        if (value) {
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Sends one add-text event per input session; hasEdit stays true until onClick opens
            // the input again.
            if (!hasEdit) {
                Logger2.debug(TAG, "textWatcher afterTextChanged add log");
                EventBuilder event = AppUtils.newEvent("danmaku_add_text");
                event.put("type", "add_text");
                event.send();

            }
            hasEdit = true;
        }
    };

    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The IME Send action or an Enter key event is routed through the controller's onClick
            // with the send button found in the controller's Activity.
            if (actionId == EditorInfo.IME_ACTION_SEND || (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (listener != null) {
                    DanmakuController danmakuController = (DanmakuController) listener;
                    Context controllerContext = danmakuController.context;
                    if (controllerContext != null) {
                        View sendView = ((Activity) controllerContext).findViewById(R.id.damaku_send);
                        if (sendView != null) {
                            danmakuController.onClick(sendView);
                        }
                    }
                }
                // The action is consumed once it matches, even if listener, its context or the
                // send view is missing.
                return true;
            }
            return false;
        }
    };

    public DanmakuListener danmakuCallback = new DanmakuListener() {
    };
}
