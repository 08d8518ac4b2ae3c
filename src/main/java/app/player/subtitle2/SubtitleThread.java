/*
 * Each thread steps through one language's cues, in list order, and hands their text to a
 * SubtitlePlaybackSource. It sets each cue's display time from the next cue's start and the
 * playback position. After each hand-off it blocks on lock until notifyWaiters or resumeLoop wakes
 * it. Setting state to 1 parks it at the top of the loop, and clearing running ends it.
 */
package app.player.subtitle2;

import player.core.subtitle.Cue;

import java.util.HashMap;
import java.util.List;

public class SubtitleThread extends Thread {
    /**
     * The index of the next cue to read; once a cue is read, it already points past that cue.
     */
    public int cueIndex;
    public List<Cue> cues;
    public HashMap<String, Boolean> enabledLanguages;
    public String language;
    /**
     * A zero-length array used only as the monitor for wait and notify.
     */
    public final Byte[] lock;
    public SubtitlePlaybackSource listener;
    public boolean running;
    /**
     * A value of 1 makes the loop wait before reading the next cue; resumeLoop sets it back to 0.
     */
    public int state;
    public long timeOffset;

    public SubtitleThread(final List<Cue> cues, final SubtitlePlaybackSource subtitlePlaybackSource, final HashMap<String, Boolean> enabledLanguages, final String language) {
        super();
        this.lock = new Byte[0];
        this.cueIndex = 0;
        this.timeOffset = 0L;
        this.cues = cues;
        this.listener = subtitlePlaybackSource;
        this.running = true;
        this.state = 0;
        this.enabledLanguages = enabledLanguages;
        this.language = language;
    }

    /**
     * A null cue counts as starting at 0. Example: startTime 5000 with timeOffset -500 gives 4500.
     */
    public final long cueStartTime(final Cue cue) {
        long startTime;
        if (cue == null) {
            startTime = 0L;
        }
        else {
            startTime = cue.startTime + this.timeOffset;
        }
        return startTime;
    }

    public void notifyWaiters() {
        synchronized(this.lock) {
            this.lock.notifyAll();
        }
    }

    /**
     * Clears the parked state and wakes the thread, whether it waits at the top of the loop or
     * after a display.
     */
    public void resumeLoop() {
        this.running = true;
        this.state = 0;
        synchronized(this.lock) {
            this.lock.notifyAll();
        }
    }

    @Override
    public void run() {
        super.run();
        List<Cue> cues = this.cues;
        // A null or empty cue list ends the thread at once.
        if (cues != null && !cues.isEmpty()) {
            loop:
            while (this.running) {
                synchronized(this.lock) {
                    if (!this.running) {
                        return;
                    }
                    if (this.state == 1) {
                        try {
                            this.lock.wait();
                        }
                        catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // The thread ends when the cues run out or there is no listener.
                if (this.cueIndex < this.cues.size() && this.listener != null) {
                    int index = this.cueIndex;
                    if (index < 0) {
                        index = 0;
                    }
                    this.cueIndex = index;
                    Cue cue;
                    try {
                        cue = this.cues.get(index);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        cue = null;
                    }
                    // A failed lookup ends the thread.
                    if (cue == null) {
                        this.running = false;
                        return;
                    }
                    this.cueIndex++;
                    long cueStart = this.cueStartTime(cue);
                    int nextIndex = this.cueIndex;
                    long showDuration;
                    Cue nextCue;
                    // Example: a cue at 1000 and the next at 4000 give showDuration 3000 and
                    // cueEnd 4000. If there is no next cue, or its shifted start is not positive,
                    // the media duration is used instead.
                    if (nextIndex > 0 && nextIndex < this.cues.size() && (nextCue = this.cues.get(nextIndex)) != null && this.cueStartTime(nextCue) > 0L) {
                        showDuration = this.cueStartTime(nextCue) - cueStart;
                    }
                    else {
                        showDuration = -1L;
                    }
                    if (showDuration == -1L) {
                        showDuration = this.listener.getDuration() - cueStart;
                    }
                    final long cueEnd = cueStart + showDuration;
                    long currPosition = this.listener.getCurrPosition();
                    // Playback is already past this cue, so the loop moves to the next one without
                    // showing it.
                    if (currPosition >= cueEnd) {
                        continue;
                    }
                    if (cueStart > currPosition) {
                        // Playback is behind this cue: step back to the cue that starts at or before the position
                        while (true) {
                            // Example: cues start at 0, 1000 and 2000, and cueIndex is 3 after
                            // reading the 2000 cue, with the position at 500. Index 3 is past the
                            // end and counts as no cue, and 2000 and 1000 start after 500.
                            // cueIndex drops to 0, and the next pass reads the cue at 0.
                            int sub = this.cueIndex;
                            if (sub <= 0) {
                                continue loop;
                            }
                            Cue previous;
                            try {
                                previous = this.cues.get(sub);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                                previous = null;
                            }
                            if (previous != null && this.cueStartTime(previous) <= currPosition) {
                                continue loop;
                            }
                            this.cueIndex--;
                        }
                    }
                    if (this.cueIndex == 0) {
                        continue;
                    }
                    // A language that is absent or false in enabledLanguages ends the thread
                    // rather than skipping the cue.
                    if (this.enabledLanguages.containsKey(this.language) && this.enabledLanguages.get(this.language).booleanValue()) {
                        // Joining mid-cue shortens the display: for a cue from 1000 to 4000 at
                        // position 2500, the text stays up for 1500.
                        if (cueStart < currPosition && currPosition < cueEnd) {
                            showDuration = cueEnd - currPosition;
                        }
                        if (this.running) {
                            final SubtitlePlaybackSource listener = this.listener;
                            if (listener != null) {
                                final String text = cue.text;
                                synchronized(this.lock) {
                                    // Shown while holding the lock, so the wake-up the display
                                    // schedules (message 17) can only come once this thread waits.
                                    listener.onDisplay(this.language, showDuration, text);
                                    // The thread is woken by notifyWaiters from message 17 or by
                                    // resumeLoop. After an interrupt from release, running is
                                    // false, so the loop exits.
                                    try {
                                        this.lock.wait();
                                    }
                                    catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                    continue;
                                }
                            }
                        }
                        this.running = false;
                        return;
                    }
                    this.running = false;
                    return;
                }
                this.running = false;
                return;
            }
        }
    }
}
