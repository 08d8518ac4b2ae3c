package app.core.media.ui.service.facade;

import app.activation.state.PlayerHelper;
import app.stats.event.EventBuilder;
import player.core.logging.LogSink;

/**
 * The player's services for a conversion: its events and the FFmpeg extension (one command at a
 * time), as PlayerHelper gives them.
 */
public final class MediaServices {

    private MediaServices() {
    }

    public static boolean isFfmpegRunning() {
        return PlayerHelper.isFfmpegRunning();
    }

    public static EventBuilder newEvent(String action) {
        return PlayerHelper.newEvent(action);
    }

    /** Runs the FFmpeg command for the task ([inputSize] bytes of input); returns its exit code. */
    public static int runFfmpeg(LogSink task, String[] command, long inputSize) {
        return PlayerHelper.execFfmpeg(task, command, inputSize);
    }
}
