/*
 * When run, creates the owner's watched file if it is missing. It then assigns a LogFileObserver
 * for MODIFY events on that path, and starts watching only when listeners exist.
 */
package app.log.watch;

import android.os.FileObserver;

import java.io.File;

public class WatcherInitTask  implements Runnable {

		public final LogFileWatcher owner;

		public WatcherInitTask(LogFileWatcher owner) {
			this.owner = owner;
		}

		public void run() {
			try {
				File file = new File(owner.filePath);
				if (!file.exists()) {
					file.createNewFile();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			owner.observer = owner. new LogFileObserver(owner.filePath, FileObserver.MODIFY);
			if (owner.listeners.size() > 0) {
				owner.observer.startWatching();
			}

		}
	}
