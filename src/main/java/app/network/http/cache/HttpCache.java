package app.network.http.cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.activation.state.Logger2;

/**
 * Response bodies on disk, one file per key (named by the key's MD5): the store time, then the
 * body.
 */
public class HttpCache {
    public final File dir;
    public boolean opened;

    public HttpCache(File dir) {
        this.dir = dir;
    }

    public void open() {
        opened = dir.isDirectory() || dir.mkdirs();
    }

    private File file(String key) {
        return new File(dir, Logger2.digest(key.getBytes()));
    }

    public synchronized CacheEntry get(String key) {
        File file = file(key);
        if (!opened || !file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long time = in.readLong();
            byte[] data = new byte[(int) file.length() - 8];
            in.readFully(data);
            return new CacheEntry(data, time);
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void put(String key, byte[] data) {
        if (!opened) {
            return;
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)))) {
            out.writeLong(System.currentTimeMillis());
            out.write(data);
        } catch (IOException e) {
            Logger2.warn("HttpCache", "put " + key + ": " + e);
        }
    }

    public synchronized void remove(String key) {
        file(key).delete();
    }
}
