/*
 * Draws subtitles for several languages into a LinearLayout. Each language gets a TextView tagged
 * with the language, a SubtitleThread that times its cues and a SubtitleHandler that updates the
 * view. The thread calls onDisplay, which posts message 16. The handler sets the text and posts
 * message 17 after the cue's duration, waking the thread for the next cue. trackSet must be set
 * before showTracks, and resume then starts or wakes the threads. release stops everything and
 * empties the container.
 */
package app.player.subtitle2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer.ext.feature.R;
import com.elvino.transfer.feature.player.ui.model.SubtitleCustomization;

import app.common.util.CommonUtilsKt;

import player.core.subtitle.Cue;
import player.core.subtitle.Subtitle;
import player.core.subtitle.SubtitleEntity;
import app.subtitle.SubtitleTrack;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class SubtitleView implements SubtitlePlaybackSource {
    public Context context;
    public SubtitleCustomization customization;
    /**
     * Keyed by language; filled in showTracks and emptied in release.
     */
    public LinkedHashMap<String, SubtitleHandler> handlersByLang;
    /**
     * Only read here: the threads stop, and the handler skips text and wake-ups, for a language
     * that is absent or false.
     */
    public HashMap<String, Boolean> enabledLanguages;
    public SubtitlePlaybackSource parentSource;
    public LinearLayout container;
    public LayoutInflater inflater;
    public SubtitleEntity trackSet;
    public LinkedHashMap<String, SubtitleThread> threadsByLang;
    /**
     * Added to cue start times; it reaches threads through setTimeOffset and when resume starts a
     * thread.
     */
    public long timeOffset;

    public SubtitleView(final Context context, final SubtitlePlaybackSource parentSource, final LinearLayout container) {
        super();
        this.enabledLanguages = new HashMap<>();
        this.threadsByLang = new LinkedHashMap<>();
        this.handlersByLang = new LinkedHashMap<>();
        this.timeOffset = 0L;
        this.context = context;
        this.parentSource = parentSource;
        this.container = container;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Removes queued display (16) and wake (17) messages for every language; a thread waiting for
     * a wake stays blocked until something else wakes it.
     */
    public final void cancelPendingMessages() {
        final LinkedHashMap<String, SubtitleHandler> handlersByLang = this.handlersByLang;
        if (handlersByLang != null && !handlersByLang.isEmpty()) {
            final Iterator iterator = this.handlersByLang.keySet().iterator();
            while (iterator.hasNext()) {
                final SubtitleHandler subtitleHandler = this.handlersByLang.get(iterator.next());
                if (subtitleHandler != null) {
                    subtitleHandler.removeMessages(16);
                    subtitleHandler.removeMessages(17);
                }
            }
        }
    }

    /**
     * Threads are flagged to end and interrupted first, so a thread blocked in wait leaves its
     * loop. Queued messages are then dropped, so no late 16 writes text and no late 17 wakes
     * anything.
     */
    public void release() {
        final LinkedHashMap<String, SubtitleThread> threadsByLang = this.threadsByLang;
        if (threadsByLang != null && !threadsByLang.isEmpty()) {
            final Iterator iterator = this.threadsByLang.keySet().iterator();
            while (iterator.hasNext()) {
                final SubtitleThread subtitleThread = this.threadsByLang.get(iterator.next());
                if (subtitleThread != null) {
                    subtitleThread.running = false;
                    subtitleThread.state = 1;
                    subtitleThread.interrupt();
                }
            }
            // Threads are flagged and interrupted but not joined, so release returns without
            // waiting for them to finish.
            this.threadsByLang.clear();
        }
        this.cancelPendingMessages();
        final LinkedHashMap<String, SubtitleHandler> handlersByLang = this.handlersByLang;
        if (handlersByLang != null) {
            handlersByLang.clear();
        }
        final LinearLayout container = this.container;
        if (container != null) {
            container.removeAllViews();
        }
        this.trackSet = null;
    }

    /**
     * Creates one TextView, thread and handler for each enabled track that has a non-empty
     * language and at least one cue; other tracks are skipped silently. The threads are created
     * but not started; resume starts them. A repeated language adds another TextView and replaces
     * the earlier thread and handler in the maps.
     */
    public void showTracks() {
        if (this.context != null) {
            final SubtitleEntity trackSet = this.trackSet;
            if (trackSet != null && this.container != null) {
                final List<SubtitleTrack> tracks = trackSet.tracks;
                if (tracks != null && !tracks.isEmpty()) {
                    final HashMap<String, List<Cue>> cuesByLang = this.trackSet.cueMap;
                    if (cuesByLang != null && !cuesByLang.isEmpty()) {
                        for (int i = 0; i < tracks.size(); ++i) {
                            final SubtitleTrack track = tracks.get(i);
                            final String language = track.language;
                            if (!TextUtils.isEmpty(language) && track.enabled) {
                                final List<Cue> list = cuesByLang.get(language);
                                if (list != null && !list.isEmpty()) {
                                    if (this.inflater == null) {
                                        this.inflater = LayoutInflater.from(this.context);
                                    }
                                    // With a null parent, the root layout parameters of the
                                    // inflated layout are not applied; addView gives the view the
                                    // container's default parameters.
                                    final TextView textView = (TextView) this.inflater.inflate(R.layout.player_subtitle_tv_layout, null);
                                    // The text is 20sp until applyTextStyle runs.
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                    // The handler finds this view again through findViewWithTag
                                    // with this tag.
                                    textView.setTag (language);
                                    this.container.addView(textView);
                                    final SubtitleThread subtitleThread = new SubtitleThread(list, this, this.enabledLanguages, language);
                                    this.threadsByLang.put(language, subtitleThread);
                                    // Handler() with no looper argument binds to the calling
                                    // thread's looper, so showTracks must run on a thread that has
                                    // one, and messages are handled there.
                                    final SubtitleHandler subtitleHandler = new SubtitleHandler(this);
                                    this.handlersByLang.put(language, subtitleHandler);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Queued messages are dropped first, so a wake scheduled for an earlier cue cannot reach a
     * thread after this resume. Threads that have never run are then started, and every thread is
     * woken to re-check the playback position.
     */
    public void resume() {
        this.cancelPendingMessages();
        final LinkedHashMap<String, SubtitleThread> threadsByLang = this.threadsByLang;
        if (threadsByLang != null && !threadsByLang.isEmpty()) {
            final Iterator iterator = this.threadsByLang.keySet().iterator();
            while (iterator.hasNext()) {
                final SubtitleThread subtitleThread = this.threadsByLang.get(iterator.next());
                if (subtitleThread != null) {
                    if (!subtitleThread.isAlive()) {
                        try {
                            // The offset is set first, so the thread's first cue already has it.
                            subtitleThread.timeOffset = this.timeOffset;
                            // Calling start on a thread that has already run throws
                            // IllegalThreadStateException, which is only printed.
                            subtitleThread.start();
                        }
                        catch (IllegalThreadStateException ex) {
                            ex.printStackTrace();
                        }
                    }
                    subtitleThread.resumeLoop();
                }
            }
        }
    }

    /**
     * Every query goes to the parent source. Without one, position and duration are 0, playback
     * counts as stopped and the subtitle is null.
     */
    @Override
    public Subtitle getCC() {
        final SubtitlePlaybackSource parentSource = this.parentSource;
        if (parentSource != null) {
            return parentSource.getCC();
        }
        return null;
    }

    @Override
    public long getCurrPosition() {
        final SubtitlePlaybackSource parentSource = this.parentSource;
        if (parentSource != null) {
            return parentSource.getCurrPosition();
        }
        return 0L;
    }

    @Override
    public long getDuration() {
        final SubtitlePlaybackSource parentSource = this.parentSource;
        if (parentSource != null) {
            return parentSource.getDuration();
        }
        return 0L;
    }

    @Override
    public boolean isInPlaybackState() {
        final SubtitlePlaybackSource parentSource = this.parentSource;
        return parentSource != null && parentSource.isInPlaybackState();
    }

    /**
     * Called from a subtitle thread. Any queued display or wake for this language is removed
     * before the new text is posted, so only one timer is pending per language. An unknown
     * language is ignored. sendMessage moves the view work onto the handler's thread.
     */
    @Override
    public void onDisplay(final String language, final long dur, final String text) {
        final LinkedHashMap<String, SubtitleHandler> handlersByLang = this.handlersByLang;
        if (handlersByLang != null && !handlersByLang.isEmpty()) {
            final SubtitleHandler handler = this.handlersByLang.get(language);
            if (handler != null) {
                if (this.handlersByLang != null && !this.handlersByLang.isEmpty() && this.handlersByLang.containsKey(language)) {
                    final SubtitleHandler subtitleHandler = this.handlersByLang.get(language);
                    if (subtitleHandler != null) {
                        subtitleHandler.removeMessages(16);
                        subtitleHandler.removeMessages(17);
                    }
                }
                final Message message = handler.obtainMessage();
                message.what = 16;
                final Bundle bundle = new Bundle();
                bundle.putString("lang", language);
                bundle.putString("text", text);
                // dur becomes the delay of the wake message; for example, 1500 wakes the thread
                // 1500 ms after the text is set.
                bundle.putLong("dur", dur);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Without a customization, the view keeps the 20sp set in showTracks and the color from its
     * layout.
     */
    public final void applyTextStyle(final TextView textView) {
        if (this.customization != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.customization.getTextSize());
            textView.setTextColor(this.customization.getColor());
        }
    }

    /**
     * Threads that already exist are updated. this.timeOffset is also stored, and resume
     * copies that field into threads it starts.
     */
    public void setTimeOffset(final long timeOffset) {
        this.timeOffset = timeOffset;
        final LinkedHashMap<String, SubtitleThread> threadsByLang = this.threadsByLang;
        if (threadsByLang != null && !threadsByLang.isEmpty()) {
            final Iterator iterator = this.threadsByLang.keySet().iterator();
            while (iterator.hasNext()) {
                final SubtitleThread subtitleThread = this.threadsByLang.get(iterator.next());
                if (subtitleThread != null) {
                    subtitleThread.timeOffset = timeOffset;
                }
            }
        }
    }

    /**
     * Saves the size and color to preferences, then restyles at once only the first view with id
     * player_ui_subtitle in the container. Other subtitle views get the style on their next
     * message 16, which calls applyTextStyle. A null customization throws on getTextSize before
     * anything is saved.
     */
    public void setCustomization(final SubtitleCustomization customization) {
        CommonUtilsKt.putIntPref("key_subtitle_text_size", customization.getTextSize());
        CommonUtilsKt.putIntPref("key_subtitle_text_color", customization.getColor());
        this.customization = customization;
        final LinearLayout container = this.container;
        if (container != null) {
            final TextView ui = container.findViewById(R.id.player_ui_subtitle);
            if (ui != null) {
                this.applyTextStyle(ui);
            }
        }
    }

    /**
     * Holds the view weakly, so a message that arrives after the view has been collected does
     * nothing.
     */
    public static class SubtitleHandler extends Handler {
        public WeakReference<SubtitleView> viewRef;

        public SubtitleHandler(final SubtitleView referent) {
            super();
            this.viewRef = new WeakReference<SubtitleView>(referent);
        }

        @Override
        public void handleMessage(final Message message) {
            final SubtitleView subtitleView = this.viewRef.get();
            if (subtitleView == null) {
                return;
            }
            final int what = message.what;
            // Message 16 shows text. When the language is empty, absent or off, both the text and
            // the follow-up wake are skipped, and the thread stays blocked until resume or
            // release.
            if (what == 16) {
                final LinearLayout container = subtitleView.container;
                if (container == null) {
                    return;
                }
                final String language = message.getData().getString("lang");
                final String text = message.getData().getString("text");
                final long duration = message.getData().getLong("dur");
                if (!TextUtils.isEmpty(language) && subtitleView.enabledLanguages.containsKey(language) && (subtitleView.enabledLanguages.get(language))) {
                    final View view = container.findViewWithTag(language);
                    // If no TextView carries the tag, the wake is still scheduled, so timing goes
                    // on without any display.
                    if (view instanceof TextView) {
                        final TextView textView = (TextView) view;
                        textView.setText(text);
                        subtitleView.applyTextStyle(textView);
                    }
                    final LinkedHashMap<String, SubtitleHandler> handlersByLang = subtitleView.handlersByLang;
                    if (handlersByLang != null) {
                        if (handlersByLang.isEmpty() == false) {
                            final SubtitleHandler subtitleHandler = subtitleView.handlersByLang.get(language);
                            if (subtitleHandler != null) {
                                final Message wakeMessage = subtitleHandler.obtainMessage(17);
                                final Bundle bundle = new Bundle();
                                bundle.putString("lang", language);
                                wakeMessage.setData(bundle);
                                // Example: dur 3000 wakes the thread 3000 ms after the text is
                                // set, when the next cue is due.
                                subtitleHandler.sendMessageDelayed(wakeMessage, duration);
                            }
                        }
                    }
                }
            }
            else if (what == 17) {
                // Message 17 wakes the thread for this language from its post-display wait so it
                // moves to the next cue; a disabled language is not woken.
                final String language = message.getData().getString("lang");
                if (!TextUtils.isEmpty(language) && subtitleView.enabledLanguages.containsKey(language) && subtitleView.enabledLanguages.get(language)
                        && !TextUtils.isEmpty(language)) {
                    final LinkedHashMap<String, SubtitleThread> threadsByLang = subtitleView.threadsByLang;
                    if (threadsByLang != null) {
                        final SubtitleThread subtitleThread = threadsByLang.get(language);
                        if (subtitleThread != null) {
                            subtitleThread.notifyWaiters();
                        }
                    }
                }
            }
        }
    }
}
