package app.log.file;

/**
 * The log.file logger: formats the message and hands it to the app log
 * (app.activation.state.Logger2), tagged with the thread's local tag or "VLog".
 */
public class DefaultLogger implements Logger2 {
    public final ThreadLocal<String> localTag = new ThreadLocal<>();

    public void log(int level, Throwable t, String format, Object... args) {
        String tag = localTag.get();
        localTag.remove();
        String msg = format;
        if (args != null && args.length > 0) {
            StringBuilder sb = new StringBuilder(format == null ? "" : format);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            msg = sb.toString().trim();
        }
        app.activation.state.Logger2.write(level, tag == null ? "VLog" : tag, msg, t);
    }
}
