/*
 * Stand-in for the app's FFmpeg extension (its command handler), which no registry serves. It hands
 * each command line to the system's ffmpeg (Debian's package ffmpeg) and returns its exit code.
 */
package com.google.android.exoplayer2.ext.ffmpeg.convert;

import java.io.File;
import java.io.IOException;

public final class FFmpegHandler {
    private static final FFmpegHandler INSTANCE = new FFmpegHandler();

    public static FFmpegHandler getInstance() {
        return INSTANCE;
    }

    /** Runs the command line (its first word "ffmpeg", one argument an element); gives ffmpeg's exit code, 0 on success. */
    public int execute(String[] command) throws IOException, InterruptedException {
        File none = new File("/dev/null");
        return new ProcessBuilder(command).redirectInput(none).redirectOutput(none).redirectError(none).start().waitFor();
    }
}
