/*
 * Drives danmaku (scrolling comment) display for a video player. It reacts to seeks, to start and
 * to button clicks, and it starts or stops a DanmakuModel whose request runnable runs on a shared
 * static handler. It turns fetched payloads into DanmakuEntity objects and appends them to the
 * rendering engine's queue. When onStartModel finds no network, it sets pendingStart and loads
 * cached data for videoPath instead, and later seeks follow that cache path rather than restarting
 * the model. The static danmakuEnabled flag gates most of this work for every instance, and the
 * danmaku button keeps it equal to danmakuOn.
 */
package app.danmaku;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.android.exoplayer.ext.feature.R;
import com.elvino.transfer.library.player.MediaPlayerCore;
import com.elvino.transfer.library.player.danmaku.view.ZGDanmakuView;

import app.common.util.CommonUtilsKt;
import app.danmaku.core.ZGDanmakuController;
import app.danmaku.entity.DanmakuEntity;
import app.stats.event.EventBuilder;
import app.log2.Logger2;
import app.movie.request.MovieRequest;
import util.text.StringFormatter;
import app.danmaku.timer.DanmakuTimer;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DanmakuController implements DanmakuListener, DanmakuSink {

    public final String TAG = DanmakuController.class.getSimpleName();

    public Context context;

    public DanmakuPanel danmakuView;
    public DanmakuModel model;
    public DanmakuUiHost tipsHost;
    public DanmakuPlayCallback playCallback;
    public boolean locked;

    public MediaPlayerCore player;
    /**
     * Whether the panel is showing; flipped by the danmaku button and by the tips close button.
     */
    public boolean danmakuOn = false;
    /**
     * True after onStartModel found no network; seeks then reload cached data instead of
     * restarting the model, and input clicks leave the model unpaused.
     */
    public boolean pendingStart = false;
    public String videoPath;

    /**
     * Static, so one value is shared by every controller; when false, onSeek only moves the
     * renderer and timer, and onStartModel returns at once.
     */
    public static boolean danmakuEnabled = true;

    /**
     * Counts cached-data loads; the offline start makes it 1, which the next seek uses to skip one
     * reload.
     */
    public int cacheCount = 0;


    /**
     * The renderer and DanmakuTimer are moved to the new position before the enabled check, so
     * on-screen items follow the seek even while danmaku is disabled; only the data reload below
     * depends on danmakuEnabled.
     */
    public void onSeek(int msec, boolean successful) {
        Logger2.debug(TAG, "onSeek");
        if (danmakuView != null) {
            Logger2.debug(danmakuView.TAG, "onSeek");
            ZGDanmakuView zgDanmakuView = danmakuView.danmakuView;
            if (zgDanmakuView != null) {
                long position = msec;
                ZGDanmakuController engine = zgDanmakuView.controller;
                DanmakuTimer.getInstance().seek(position);
                engine.renderer.seekTo(position);
            }
        }

        if (!danmakuEnabled) {
            return;
        }

        if (pendingStart) {
            StringFormatter.appendAndLog(StringFormatter.newBuilder("onSeek gtDanmakuCacheCount = "), cacheCount, TAG);
            // With cacheCount at 1 (the load done by onStartModel), the first seek skips reloading
            // and raises the count to 2; every later seek reloads the whole cache.
            if (cacheCount != 1) {
            	DanmakuModel.cacheAllDanmakuData(videoPath, this);
            }
            cacheCount++;
        } else {
            if (model != null) {
                Logger2.debug("QT_PlayerDanmakuModel", "onSeek mesc = " + msec);
                Handler handler = DanmakuModel.handler;
                // Removes any pending request so that only the one posted below runs after the
                // seek.
                if (handler != null) {
                    handler.removeCallbacks(model.requestRunnable);
                }
                // Read before reset() so the check below sees the pre-seek value; a state of 2 is
                // kept and any other state becomes 1.
                int oldState = model.requestState;
                model.reset();
                model.prevData = null;
                // The restarted requests begin from the seek target rather than from the old
                // position.
                model.startKeepTimePos = msec;
                StringFormatter.appendLongAndLog(StringFormatter.newBuilder("onSeek startKeepTimePos = "), model.startKeepTimePos, "QT_PlayerDanmakuModel");
                DanmakuModel.handler.postDelayed(model.requestRunnable, 200L);
                if (oldState != 2) {
                    model.requestState = 1;
                }
            }
        }
    }

    /**
     * With network, clears pendingStart and restarts the model from the current position; without
     * network, marks pendingStart, loads cached data for videoPath and counts the load.
     */
    public final void onStartModel() {
        Logger2.debug(TAG, "onStartModel");
        if (!danmakuEnabled) {
            return;
        }

        boolean isNetWorkAvailable = CommonUtilsKt.isNetworkAvailable(context);
        if (isNetWorkAvailable) {
            pendingStart = false;
            if (model != null) {
                Logger2.debug("QT_PlayerDanmakuModel", "onStart");
                model.reset();
                model.prevData = null;
                // Reads the position back through the model's playerCallback, which must be a
                // DanmakuController or the cast throws ClassCastException.
                model.startKeepTimePos = ((DanmakuController) model.playerCallback).getCurrentPos();
                DanmakuModel.handler.post(model.requestRunnable);
                model.requestState = 1;
            }
        } else {
            pendingStart = true;
            if (true) {
                DanmakuModel.cacheAllDanmakuData(videoPath, this);
                cacheCount++;
            }
        }
    }

    public void onClick(View view) {
        int id = view.getId();

        // The panel is started or stopped based on the old danmakuOn; the flag is flipped
        // afterwards, and the model follows the new value.
        if (id == R.id.danmaku_btn) {
            if (!danmakuOn) {
                if (danmakuView != null) {
                    danmakuView.onStart();
                }
            } else {
                if (danmakuView != null) {
                    danmakuView.onStop();
                }
            }
            // The global flag follows danmakuOn on every press, so both stay equal.
            danmakuOn = !danmakuOn;
            danmakuEnabled = danmakuOn;
            if (danmakuEnabled) {
                onStartModel();
            } else {
                if (model != null) {
                    model.onStop();
                }
            }
            EventBuilder event = AppUtils.newEvent("danmaku_open");
            event.put("type", String.valueOf(danmakuOn));
            event.send();
        } else if (id == R.id.danmaku_tips_close) {
            // Turns danmaku off the same way the button does, but only while it is on; a press
            // while it is off does nothing and sends no event.
            if (danmakuOn) {
                if (danmakuView != null) {
                    danmakuView.onStop();
                }
                danmakuOn = !danmakuOn;
                danmakuEnabled = !danmakuEnabled;

                if (!danmakuEnabled) {
                    if (model != null) {
                        model.onStop();
                    }
                }
                EventBuilder event = AppUtils.newEvent("danmaku_open");
                event.put("type", String.valueOf(danmakuOn));
                event.send();
            }
        } else if (id == R.id.danmaku_input) { //开始输入
            if (player == null) {
                return;
            }

            // The model is paused only for player state 3 and only on the live path; after an
            // offline start it is left alone.
            if (player.getCurrState() == 3) {
                if (model != null && !pendingStart) {
                    model.onPause();
                }
            }


            if (danmakuView != null) {
                danmakuView.onClick(view);
            }

            EventBuilder event = AppUtils.newEvent("danmaku_input");
            event.put("type", "input");
            event.send();
        } else if (id == R.id.damaku_send) { //发送
            // The edit text is looked up in the hosting Activity, so context must be an Activity.
            EditText editText = ((Activity) context).findViewById(R.id.damaku_et);

            if (model != null && player != null) {
                String msg = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(msg)) {
                    // Text is trimmed and then capped at 50 characters; a 60-character message
                    // sends only its first 50.
                    if (msg.length() > 50) {
                        msg = msg.substring(0, 50);
                    }
                    long currPos = player.getCurrentPosition();
                    Logger2.debug("QT_PlayerDanmakuModel", "sendDanmakuData msg = " + msg + " currPos = " + currPos);
                    MovieRequest.createCommentRequest(msg, model.movieId, String.valueOf(currPos), String.valueOf(0), model.requestKey, new DanmakuSendCallback(model, msg)).sendRequest();

                    StringFormatter.addParams(AppUtils.newEvent("danmaku_send"), "type", "start", "content", msg);
                }
            }

            // The panel receives the click even when nothing was sent because the text was empty
            // or no model or player was set.
            if (danmakuView != null) {
                danmakuView.onClick(view);
            }
        }
    }

    /**
     * Same send path as the damaku_send branch of onClick, with the stats event built and sent
     * inline.
     */
    public final void sendDanmaku(View view) {
        EditText editText = ((Activity) context).findViewById(R.id.damaku_et);

        if (model != null && player != null) {
            String msg = editText.getText().toString().trim();
            if (!TextUtils.isEmpty(msg)) {
                if (msg.length() > 50) {
                    msg = msg.substring(0, 50);
                }
                long currPos = player.getCurrentPosition();
                Logger2.debug("QT_PlayerDanmakuModel", "sendDanmakuData msg = " + msg + " currPos = " + currPos);
                MovieRequest.createCommentRequest(msg, model.movieId, String.valueOf(currPos), String.valueOf(0), model.requestKey, new DanmakuSendCallback(model, msg)).sendRequest();

                EventBuilder event = AppUtils.newEvent("danmaku_send");
                event.put("type", "start");
                event.put("content", msg);
                event.send();
            }
        }

        if (danmakuView != null) {
            danmakuView.onClick(view);
        }
    }

    /**
     * Builds one DanmakuEntity per payload entry, queues them on the engine, then re-seeks the
     * timer to the player's position. Type 5 entries get an icon, a background, padding and a
     * fixed, non-scrolling position; other types get only timing, size and color.
     */
    public void setDanmakuData(DanmakuPayload danmakuEntry) {
        Logger2.debug(TAG, "getDanmakuData");

        DanmakuPanel danmakuView = this.danmakuView;
        if (danmakuView != null && danmakuEntry != null) {
            Logger2.debug(danmakuView.TAG, "setData");
            HashMap<String, DanmakuItem> entries = danmakuEntry.entries;
            if (entries != null && !entries.isEmpty() && danmakuView.danmakuView != null) {
                ArrayList<DanmakuEntity> list = new ArrayList<>();
                for (Map.Entry<String, DanmakuItem> entry : danmakuEntry.entries.entrySet()) {
                    DanmakuItem item = entry.getValue();
                    int type = item.type;
                    int textColor;
                    // Type 3 gets the color int -12788240, and every other type gets -1, which as
                    // an ARGB int is opaque white.
                    if (type != 3) {
                        textColor = -1;
                    } else {
                        textColor = -12788240;
                    }
                    try {
                        // A null or non-numeric userId throws NumberFormatException; the catch
                        // below skips only that entry, and the loop goes on.
                        long id = Long.valueOf(item.userId);
                        if (type == 5) {
                            // 公告弹幕
                            DanmakuEntity entity = new DanmakuEntity(id, item.text);
                            entity.iconResId = R.drawable.player_danmaku_admin_icon;
                            entity.iconWidth = 60.0F;
                            entity.iconHeight = 60.0F;
                            entity.setTextSize(18.0F);
                            if (entity.textPaint == null) {
                                entity.initTextPaint();
                            }
                            entity.textPaint.setColor(textColor);
                            entity.startTime = item.time;
                            // Each item lasts 5000 past its time in the same unit; a time of 12000
                            // gives an endTime of 17000.
                            entity.endTime = item.time + 5000L;
                            entity.backgroundResId = R.drawable.player_danmaku_admin_bg;
                            entity.iconOffsetX = 0.0F;
                            entity.iconOffsetY = 0.0F;
                            entity.paddingLeft = 5.0F;
                            entity.paddingTop = 4.0F;
                            entity.paddingRight = 4.0F;
                            entity.paddingBottom = 4.0F;
                            entity.scrollable = false;
                            entity.fixedPosition = true;
                            Context entityContext = entity.context;
                            if (entityContext != null) {
                                // The minimum width is set only when the entity has a context to
                                // convert dp to pixels.
                                entity.minWidth = CommonUtilsKt.dp2px(entityContext, 100.0F);
                            }
                            list.add(entity);
                            // Skips the plain-entity construction below, so a type 5 item is added
                            // once.
                            continue;
                        }
                        DanmakuEntity entity = new DanmakuEntity(id, item.text);
                        entity.startTime = item.time;
                        entity.endTime = item.time + 5000L;
                        entity.setTextSize(18.0F);
                        if (entity.textPaint == null) {
                            entity.initTextPaint();
                        }
                        entity.textPaint.setColor(textColor);
                        list.add(entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ZGDanmakuView zgDanmakuView = danmakuView.danmakuView;
                // When every entry failed, the queue is left untouched, but the timer is still
                // re-seeked below.
                if (!list.isEmpty()) {
                    ZGDanmakuController engine = zgDanmakuView.controller;
                    Log.i("ZGDanmaku", StringFormatter.newBuilder("addDanmakus size:").append(list.size()).toString());
                    engine.danmakuQueue.addAll(list);
                }
                long currPos = danmakuView.mediaPlayerCore.getCurrentPosition();
                DanmakuTimer.getInstance().seek(currPos);
            }
        }
    }

    /**
     * Returns 0 when no player is attached; onStartModel reads this through the model's
     * playerCallback.
     */
    public long getCurrentPos() {
        Logger2.debug(TAG, "getCurrPos");
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

}
