package player.exo.source;

import android.os.Handler;

import app.player.qt.BufferingSource;

/**
 * Measures the network transfer rate of ExoMediaPlayer: once started by the first network
 * transfer it ticks every second on the player's handler, hands the bytes of the last second to
 * the listener and starts counting again, until release sets running to false.
 */
public class ProgressTimer {
    public final Handler handler;
    public boolean running = false;
    public long startTime;
    public long transferredBytes;
    public BufferingSource.MetadataListener listener;
    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long now = System.currentTimeMillis();
            long elapsed = Math.max(1L, now - startTime);
            long bytesPerSecond = transferredBytes * 1000L / elapsed;
            transferredBytes = 0L;
            startTime = now;
            if (listener != null) {
                listener.onTransferRate(bytesPerSecond);
            }
            handler.postDelayed(this, 1000L);
        }
    };

    public ProgressTimer(Handler handler) {
        this.handler = handler;
    }
}
