/*
 * Printer that appends each log line to a file through the static helpers of
 * app.log.file.FileLogger. Writes run on a single background thread owned by each instance. Every
 * print reschedules one flush five seconds ahead, so a burst of prints ends in a single flush.
 */
package app.logging.file;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.logging.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 文件日志输出器
 */
public class FileLogger implements Logger2.Printer {

    public final ScheduledExecutorService executor;
    public File logFile;
    public ScheduledFuture pendingFlush;

    public FileLogger(File file) {
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.logFile = file;
        // The log directory comes from the file's parent and is stored in the helper's static
        // state; later writes pass logDir with this file's name.
        app.log.file.FileLogger.setLogDir(file.getParent());
    }

    @Override
    public void print(int level, @NonNull String tag, @NonNull String message, @Nullable Throwable throwable) {
        final String tags = tag;
        final String messages = message;
        final Throwable throwables = throwable;
        // The timestamp is taken on the calling thread, so the written time is when print was
        // called, not when the queued task runs.
        final long now = System.currentTimeMillis();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Line format: tag, colon, message, then " error=" and the failure text when a
                // throwable is present.
                StringBuilder builder = new StringBuilder(tags);
                builder.append(":");
                builder.append(messages);

                if (throwables != null) {
                    builder.append(" error=");
                    String stackTrace = "";

                    // Check whether it's a network error
                    Throwable current = throwables;
                    boolean isNetworkError = false;

                    // Check for UnknownHostException in the exception chain
                    while (current != null) {
                        // Walks the cause chain; an UnknownHostException anywhere in it logs only
                        // the outer throwable's toString instead of a full stack trace.
                        if (current instanceof UnknownHostException) {
                            isNetworkError = true;
                            break;
                        }
                        current = current.getCause();
                    }

                    // Skip stack trace for network errors
                    if (!isNetworkError) {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        throwables.printStackTrace(pw);
                        pw.flush();
                        stackTrace = sw.toString();
                    } else {
                        stackTrace = throwables.toString();
                    }

                    builder.append(stackTrace);
                }

                try {
                    app.log.file.FileLogger.writeLog(
                            app.log.file.FileLogger.logDir,
                            logFile.getName(),
                            builder.toString(),
                            false,
                            now
                    );
                } catch (IOException e) {
                    // A write failure is reported to Logcat and that line is lost.
                    Log.e("LoggerPrinter", e.toString());
                }
            }
        });

        // Debounce: cancels the previous flush without interrupting it and schedules a new one, so
        // prints at 0, 2 and 3 seconds give one flush near 8 seconds. Because the executor has one
        // thread, a flush never runs at the same time as a write.
        if (pendingFlush != null) {
            pendingFlush.cancel(false);
        }
        pendingFlush = executor.schedule(new Runnable() {
            @Override
            public void run() {
                app.log.file.FileLogger.flush();
            }
        }, 5_000, TimeUnit.MILLISECONDS);
    }
}
