/*
 * Filters log calls by level, builds text from a message and its arguments, passes it through an
 * optional formatter and sends it to every printer. Each sink from createLogSink reads the outer
 * printers, formatter and level fields.
 */
package app.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

/**
 * 按级别过滤日志，格式化后分发给各 Printer
 */
public class Logger2 implements LoggerProvider {

    public List<Printer> printers;
    public Formatter2 formatter;
    public int level;


    @Override
    public LogSink createLogSink() {
        return new LoggerImpl();
    }

    public class LoggerImpl implements LogSink {

        /**
         * Synchronized per LoggerImpl instance, so sinks from separate createLogSink calls are not
         * serialized against each other.
         */
        public final synchronized void write(int level, @NonNull String tag, @NonNull String msg, Throwable t, Object... argv) {
            // Continues only when the call level is at least the configured level and a printer
            // exists; with level 3, a call at 2 is dropped.
            if (!(Logger2.this.level <= level && printers.size() > 0)) {
                return;
            }

            StringBuilder sb = new StringBuilder();

            if (argv == null || argv.length == 0) {
                sb.append(msg);

            } else if (msg.contains("%")) {
                try {
                    // Example: "id=%d" with argument 5 gives "id=5"; on a format mismatch the raw
                    // message is kept and each argument is appended after a space.
                    sb.append(String.format(Locale.ENGLISH, msg, argv));
                } catch (IllegalFormatException e) {
                    sb.append(msg);
                    for (Object arg : argv) {
                        sb.append(" ").append(arg);
                    }
                }

            } else {
                sb.append(msg);

                for (Object arg : argv) {
                    // Only in this branch, the first Throwable argument becomes t when none was
                    // passed; later ones are appended as text.
                    if (t == null && arg instanceof Throwable) {
                        t = (Throwable) arg;
                    } else {
                        sb.append(" ").append(arg);
                    }
                }
            }

            String format;

            if (formatter != null) {
                final CharSequence ss = formatter.format(sb);
                // A formatter returning null suppresses the message for all printers.
                if (ss == null) {
                    return;
                }
                format = ss.toString().trim();
            } else {
                format = sb.toString().trim();
            }

            for (Printer p : printers) {
                p.print(level, tag, format, t);
            }
        }
    }

    public interface Formatter2 {
        CharSequence format(StringBuilder sb);
    }

    public interface Printer {
        void print(int level, @NonNull String tag, @NonNull String msg, @Nullable Throwable t);
    }
}
