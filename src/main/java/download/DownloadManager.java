/*
 * Keeps in-flight download tasks in a concurrent map, which DownloadTask clears by url, and copies
 * a stream into a file for DownloadTask's .temp writes.
 */
package download;

import app.common.util.CommonUtilsKt;
import app.thread.Task;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {
    public ConcurrentHashMap<String, Task> activeTasks = new ConcurrentHashMap<>();

    /**
     * Replaces any existing file, then copies in 2048-byte chunks until read returns -1; on an
     * IOException, including createNewFile failing for a missing directory, it closes the output
     * quietly, deletes the partial file and returns false. The input stream is left for the caller
     * to close.
     */
    public static boolean saveStream(DownloadManager manager, final File file, final InputStream inputStream) {
        BufferedOutputStream outStream = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outStream = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[2048];
            while (true) {
                int len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                outStream.write(buffer, 0, len);
            }
            outStream.flush();
            outStream.close();
        } catch (IOException e) {
            if (outStream != null) {
                CommonUtilsKt.closeQuietly(outStream);
            }
            if (file.exists()) {
                file.delete();
            }
            return false;
        }
        return CommonUtilsKt.closeQuietly(outStream);
    }
}
