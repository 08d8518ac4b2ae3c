/*
 * Groups the objects of one audio-focus session: a weak reference to the callback that receives
 * focus changes, plus public slots for the AudioManager, focus request, listener and attributes
 * that other code fills in.
 */
package app.media.audio;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import java.lang.ref.WeakReference;

public class AudioFocusHolder {

    public WeakReference<AudioFocusCallback> callback;
    public AudioManager audioManager;
    public AudioFocusRequest focusRequest;
    public AudioManager.OnAudioFocusChangeListener focusListener;
    public AudioAttributes audioAttributes;

    public interface AudioFocusCallback {
        void focusChanged(final int focusState);
    }

    public AudioFocusHolder(AudioFocusCallback audioFocusCallback) {
        this.callback = new WeakReference<>(audioFocusCallback);
    }
}
