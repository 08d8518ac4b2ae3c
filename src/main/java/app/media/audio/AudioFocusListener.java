/*
 * Relays audio-focus changes from AudioManager to the callback held weakly by an AudioFocusHolder,
 * always on the main thread: a call on another thread is posted to a main-looper Handler, a
 * main-thread call is passed on at once.
 */
package app.media.audio;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final AudioFocusHolder holder;

    public AudioFocusListener(AudioFocusHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onAudioFocusChange(final int focusChange) {
        // 这个接口回调是在主线程
        if (Looper.getMainLooper() != Looper.myLooper()) {
            // The callback is fetched only when the posted Runnable runs, so if it was
            // garbage-collected in the meantime the change is dropped.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (null != holder.callback) {
                        final AudioFocusHolder.AudioFocusCallback callback = holder.callback.get();
                        if (null != callback) {
                            callback.focusChanged(focusChange);
                        }
                    }
                }
            });
        } else {
            if (null != holder.callback) {
                // get() yields null once the weakly held callback is collected; the change is then
                // ignored.
                final AudioFocusHolder.AudioFocusCallback callback = holder.callback.get();
                if (null != callback) {
                    callback.focusChanged(focusChange);
                }
            }
        }
    }
}
