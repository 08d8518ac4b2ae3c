/*
 * Feeds buffering progress to a MediaPlayerManager. updateProgress accepts only non-decreasing
 * values, and between updates progressTicker adds 1 each second until progress passes 98. For core
 * types 1001 and 2001, bufferTicker also polls the manager's checkBufferState every 300 ms and
 * keeps reposting itself. All ticks run on the supplied Handler, and listener must be a
 * MediaPlayerManager, since each report casts it.
 */
package app.progress;

import android.os.Handler;

import app.log2.Logger2;
import app.play.stats.MediaPlayerManager;
import util.text.StringFormatter;

public class BufferedProgressHandler {

    public float progress = 0.0f; //带有小数精度的进度百分比
    public long startTime;
    public long elapsedMs = 0;
    public boolean stopped = false;
    public boolean paused = false;
    public ProgressCallback listener;
    public Handler handler;
    // the manager's download state: moov size once known, bytes since the last buffering end
    public long moovSize;
    public boolean moovKnown;
    public long transferredBytes;
    public boolean bufferingEnded;

    public BufferedProgressHandler(Handler handler, ProgressCallback listener, int playerCoreType) {
        Logger2.info("QT_SDKBufferedProgressHandler", "init coreType=" + playerCoreType);
        this.handler = handler;
        this.listener = listener;

        // Only these two core types start the 300 ms buffer polling; other types rely on
        // updateProgress and the one-second ticker.
        if (playerCoreType == 1001 || playerCoreType == 2001) {
            handler.removeCallbacks(bufferTicker);
            handler.postDelayed(bufferTicker, 300);
        }
    }

    public final void updateProgress(float newProgress) {
        // A lower value is dropped so the reported progress never goes back; 40 arriving after 45
        // is ignored.
        if ((newProgress == 0.0f && progress == 0.0f) || newProgress >= progress) {
            this.progress = newProgress;
            if (listener != null) {
                ((MediaPlayerManager) listener).onBufferingUpdate((int) progress);
            }
            scheduleNext();
        }
    }

    public final void reset() {
        Logger2.debug("QT_SDKBufferedProgressHandler", StringFormatter.newBuilder("end mLastProgress=").append(progress).toString());
        this.progress = 0.0f;
        // Only progressTicker is removed; bufferTicker keeps polling after a reset.
        handler.removeCallbacks(progressTicker);
    }

    public final void scheduleNext() {
        // Removing first keeps at most one pending progress tick.
        handler.removeCallbacks(progressTicker);
        // Auto-advance stops once progress exceeds 98: from 98 the ticker fires once more,
        // reaching 99, and then stops; from 98.5 nothing is scheduled.
        if (progress <= 98) {
            handler.postDelayed(progressTicker, 1000);
        }
    }

    public Runnable progressTicker = new Runnable() {

        @Override
        public void run() {
            // Each tick adds a whole point regardless of actual data received.
            progress += 1;

            if (listener != null) {
                ((MediaPlayerManager) listener).onBufferingUpdate((int) progress);
            }

            scheduleNext();
        }
    };

    public Runnable bufferTicker = new Runnable() {
        @Override
        public void run() {
            ((MediaPlayerManager) listener).checkBufferState();

            // Removing before reposting keeps a single pending poll on the handler.
            handler.removeCallbacks(bufferTicker);
            handler.postDelayed(bufferTicker, 300);
        }
    };
}
