package app.common.util;

import java.io.Closeable;

/** File and stream helpers. */
public final class FileHelper {
    private FileHelper() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** The size of the file at the path in bytes; 0 when there is none. */
    public static long getFileSize(String path) {
        if (path == null) return 0L;
        java.io.File file = new java.io.File(path);
        return file.isFile() ? file.length() : 0L;
    }
}
