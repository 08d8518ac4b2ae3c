/*
 * Produces a buffering percentage for a BufferingSource and reports it through its listener on the
 * given Handler. updateProgress accepts only values that keep the progress from going down, or a
 * repeated 0, and then schedules progressRunnable, which adds one point a second while the value
 * stays at 98 or below. Separately, bufferRunnable calls onBuffering every 300 ms once a listener
 * is set for player type 1001 or 2001. bufferingStart and seek report 0, and bufferingEnd,
 * stopProgress and release cancel the one-second tick; the last two also stop the 300 ms poll.
 */
package player.core.progress;

import android.os.Handler;

import app.player.qt.BufferingSource;
import app.log2.Logger2;

public class BufferedProgressHandler {
    public BufferingSource.BufferingListener progressListener;
    public BufferingSource player;
    public float lastProgress = 0.0f;
    public long lastUpdateTime;
    public Handler handler;
    public long updateDelay = 0;
    public boolean bufferingEnded = false;
    public boolean seeking = false;
    /**
     * Set once the progress reaches 100; the moov mapping of ExoMediaPlayer then stops.
     */
    public boolean completed = false;
    /**
     * Network playback: the size of the moov box once known, and the bytes loaded so far. Until
     * the moov box is in, its download drives the first 80%.
     */
    public boolean moovReaded = false;
    public long moovSize = 0L;
    public long transferredBytes = 0L;

    public BufferedProgressHandler(BufferingSource player, Handler handler) {
        this.player = player;
        this.handler = handler;
    }

    public void setProgressListener(BufferingSource.BufferingListener listener) {
        this.progressListener = listener;
        // The 300 ms buffering poll starts only while a listener is set and the player reports one of these two states.
        if (listener == null) {
            this.handler.removeCallbacks(this.bufferRunnable);
        } else if (this.player != null && (this.player.getPlayerType() == 1001 || this.player.getPlayerType() == 2001)) {
            // Removing before posting keeps at most one poll queued, even when a listener is set
            // repeatedly.
            this.handler.removeCallbacks(this.bufferRunnable);
            this.handler.postDelayed(this.bufferRunnable, 300L);
        }
    }

    public void bufferingStart() {
        Logger2.debug("QT_KernelBufferedProgressHandler", "bufferingStart mLastProgress=" + this.lastProgress);
        // updateProgress accepts 0 only when lastProgress is already 0. With lastProgress at 40
        // this call is ignored, so a buffering start mid-count does not restart it.
        float progress = 0.0f;
        Logger2.debug("QT_KernelBufferedProgressHandler", "start mLastProgress=" + this.lastProgress + "--progress=" + progress);
        updateProgress(progress);
    }

    public final void scheduleProgress() {
        this.handler.removeCallbacks(this.progressRunnable);
        // Counting up from 97, the ticks give 98 and then 99, and stop there because 99 > 98.
        if (this.lastProgress <= 98.0f) {
            this.handler.postDelayed(this.progressRunnable, 1000L);
        }
    }

    public final void resetProgress() {
        this.lastProgress = 0.0f;
        this.handler.removeCallbacks(this.progressRunnable);
    }

    public void stopProgress() {
        resetProgress();
        this.handler.removeCallbacks(this.bufferRunnable);
    }

    public void release() {
        resetProgress();
        this.handler.removeCallbacks(this.bufferRunnable);
    }

    public void seek() {
        Logger2.debug("QT_KernelBufferedProgressHandler", "seek mLastProgress=" + this.lastProgress);
        // resetProgress zeroes lastProgress first, so the following updateProgress(0) always
        // passes its check, reports 0 and restarts the tick.
        resetProgress();
        updateProgress(0.0f);
    }

    public void bufferingEnd() {
        Logger2.debug("QT_KernelBufferedProgressHandler", "bufferingEnd mLastProgress=" + this.lastProgress);
        this.bufferingEnded = true;
        this.lastUpdateTime = 0L;
        // Only the one-second tick is cancelled; the 300 ms poll keeps running.
        resetProgress();
    }

    public final void updateProgress(float f) {
        // For example, with lastProgress at 30, f = 25 is dropped, while f = 30 or f = 45 is
        // stored, reported and rescheduled.
        if ((f == 0.0f && this.lastProgress == 0.0f) || f >= this.lastProgress) {
            this.lastProgress = f;
            if (f >= 100.0f) {
                this.completed = true;
            }
            if (this.progressListener != null) {
                // The cast truncates, so 45.7 is reported as 45.
                this.progressListener.onBufferingUpdate(this.player, (int) f);
            }
            // Each accepted update restarts the one-second wait, so the tick advances only after a
            // full second without outside updates.
            scheduleProgress();
        }
    }

    // Advances the reported buffering progress by one percent each second
    public Runnable progressRunnable = new Runnable() {
        public void run() {
            // Adds one point without updateProgress's check and without setting completed. The
            // value cannot reach 100 here, because a tick is queued only while it is 98 or below.
            float progress = BufferedProgressHandler.this.lastProgress + 1.0f;
            BufferedProgressHandler.this.lastProgress = progress;
            if (BufferedProgressHandler.this.progressListener != null) {
                BufferedProgressHandler.this.progressListener.onBufferingUpdate(BufferedProgressHandler.this.player, (int) progress);
            }
            BufferedProgressHandler.this.scheduleProgress();
        }
    };
    public Runnable bufferRunnable = new Runnable() {
        public void run() {
            // Repeats every 300 ms until setProgressListener(null), stopProgress or release
            // removes it.
            BufferedProgressHandler.this.progressListener.onBuffering();
            // Removing before re-posting keeps a single pending copy of the poll.
            BufferedProgressHandler.this.handler.removeCallbacks(BufferedProgressHandler.this.bufferRunnable);
            BufferedProgressHandler.this.handler.postDelayed(BufferedProgressHandler.this.bufferRunnable, 300);
        }
    };
}
