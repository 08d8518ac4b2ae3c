/*
 * Downloads one URL to a file as a Task: a GET with 4-second connect and read timeouts, where only
 * an HTTP 200 body is saved, through DownloadManager.saveStream into fileName plus .temp in the
 * directory, then renamed to fileName after a successful write. Every outcome ends by removing the
 * url key from the manager's activeTasks.
 */
package download;

import app.log2.Logger2;
import app.thread.Task;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends Task {

    public final DownloadManager manager;
    public final String url;
    public final String directory;
    public final String fileName;

    public DownloadTask(DownloadManager manager, final String url, final String directory, final String fileName) {
        this.manager = manager;
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        try {
            URL realUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
            conn.setConnectTimeout(4 * 1000);
            conn.setReadTimeout(4 * 1000);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            try {
                int statusCode = conn.getResponseCode();

                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    try {
                        File fileCache = new File(directory, fileName + ".temp");
                        if (DownloadManager.saveStream(manager, fileCache, inputStream)) {
                            // Renaming only after saveStream succeeds keeps a half-written body
                            // from appearing under the final name; a failed save has already
                            // deleted the temp file.
                            fileCache.renameTo(new File(directory, fileName));
                        }
                    } finally {
                        inputStream.close();
                    }
                }
            } finally {
                conn.disconnect();
            }
        } catch (OutOfMemoryError e) {
            // 内存不足时直接放弃本次下载
        } catch (Exception e) {
            Logger2.error("DownloadAdapter", e.toString());
        } finally {
            // Runs after success, a non-200 status, exceptions and OutOfMemoryError alike, so an
            // entry keyed by this url does not outlive the task.
            manager.activeTasks.remove(url);
        }
    }
}
