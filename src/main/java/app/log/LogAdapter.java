/*
 * Forwards each PlayerLogger call to the Logger2 method for the same level, passing tag and
 * message through unchanged.
 */
package app.log;

import app.activation.state.Logger2;
import player.core.logging.PlayerLogger;

public class LogAdapter implements PlayerLogger {

    @Override
    public void verbose(String tag, String msg) {
        Logger2.logVerbose(tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        Logger2.logWarn(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {

        Logger2.logDebug(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        Logger2.logInfo(tag, msg);
    }

    @Override
    public void error(String tag, Throwable throwable) {
        // The error callback has no message text, so an empty string goes with the throwable.
        Logger2.logError(tag, "", throwable);
    }


}
