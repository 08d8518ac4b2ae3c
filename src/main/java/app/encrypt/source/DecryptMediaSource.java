package app.encrypt.source;

import android.media.MediaDataSource;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.io.RandomAccessFile;

import media.encrypt.EncryptInfo;

/**
 * Hands MediaPlayer the video part of an encrypted download: the first videoLen bytes of the
 * file, which is a playable stream on its own. The file stays open until close.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class DecryptMediaSource extends MediaDataSource {
    public final EncryptInfo info;
    public final RandomAccessFile file;

    public DecryptMediaSource(EncryptInfo info, RandomAccessFile file) {
        this.info = info;
        this.file = file;
    }

    @Override
    public synchronized int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (position >= info.videoLen) {
            return -1;
        }
        file.seek(position);
        return file.read(buffer, offset, (int) Math.min(size, info.videoLen - position));
    }

    @Override
    public long getSize() {
        return info.videoLen;
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
