package app.log.watch;

import android.os.FileObserver;

import java.util.ArrayList;
import java.util.List;

/** Watches a log file (WatcherInitTask creates it and its observer) and runs the listeners when it changes. */
public class LogFileWatcher {
    public String filePath;
    public LogFileObserver observer;
    public final List<Runnable> listeners = new ArrayList<>();

    public class LogFileObserver extends FileObserver {
        public LogFileObserver(String path, int mask) {
            super(path, mask);
        }

        @Override
        public void onEvent(int event, String path) {
            for (Runnable listener : listeners) {
                listener.run();
            }
        }
    }
}
