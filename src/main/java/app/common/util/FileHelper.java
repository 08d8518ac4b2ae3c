package app.common.util;

import java.io.Closeable;

/** File and stream helpers. */
public final class FileHelper {
    private FileHelper() {
    }

    /** True when a file or folder stands at the path. */
    public static boolean exists(String path) {
        return path != null && new java.io.File(path).exists();
    }

    /** The last part of the path, the file's name with its extension. */
    public static String fileName(String path) {
        return new java.io.File(path).getName();
    }

    /** A file's name for display: the last part of the path without its extension ("" for null). */
    public static String getDisplayName(String path) {
        if (path == null) {
            return "";
        }
        String name = fileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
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
    /** True for a path on this device's storage, plain or as a file:// URI. */
    public static boolean isLocalFile(String path) {
        return path != null && (path.startsWith("/") || path.startsWith("file://"));
    }

    public static long getFileSize(String path) {
        if (path == null) return 0L;
        java.io.File file = new java.io.File(path);
        return file.isFile() ? file.length() : 0L;
    }

    /** Copies the folder's files and subfolders into dest, which is created when missing. */
    public static void copyFolder(String src, String dest) throws java.io.IOException {
        java.io.File from = new java.io.File(src);
        java.io.File to = new java.io.File(dest);
        to.mkdirs();
        java.io.File[] children = from.listFiles();
        if (children == null) return;
        for (java.io.File child : children) {
            java.io.File target = new java.io.File(to, child.getName());
            if (child.isDirectory()) {
                copyFolder(child.getAbsolutePath(), target.getAbsolutePath());
            } else {
                try (java.io.InputStream in = new java.io.FileInputStream(child);
                     java.io.OutputStream out = new java.io.FileOutputStream(target)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
            }
        }
    }

    /** Deletes the folder at the path with everything in it. */
    public static boolean deleteDir(String path) {
        java.io.File dir = new java.io.File(path);
        java.io.File[] children = dir.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                deleteDir(child.getAbsolutePath());
            }
        }
        return dir.delete();
    }

    /** Copies the stream into the file and closes it; false when there is none or it fails. */
    public static boolean copyStreamToFile(java.io.InputStream in, java.io.File file) {
        if (in == null) return false;
        try (java.io.InputStream input = in; java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = input.read(buf)) > 0; ) out.write(buf, 0, n);
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** True for an existing file (not a folder) in a folder that can be written. */
    public static boolean isDeletable(java.io.File file) {
        java.io.File parent = file.getParentFile();
        return file.isFile() && (parent == null || parent.canWrite());
    }
}
