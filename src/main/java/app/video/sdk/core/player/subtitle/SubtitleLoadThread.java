package app.video.sdk.core.player.subtitle;

import android.os.SystemClock;

import com.google.android.exoplayer2.util.MimeTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.subtitle.SubtitleParser;
import app.subtitle.microdvd.MicroDvdParser;
import app.subtitle.srt.SrtParser;
import media.library.player.kit.core.subtitle.SubtitleInfo;
import media.library.player.kit.core.subtitle.SubtitleListener;

/**
 * Loads one subtitle file off the main thread and hands the outcome to the listener, the
 * MediaPlayerCore that started it. SubRip (.srt) and MicroDVD (.sub) files are read; any other
 * kind, or a file that cannot be read, is reported with status STATUS_FAILED and its reason. An
 * interrupted loader reports nothing.
 */
public class SubtitleLoadThread extends Thread {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = -1;

    public final String path;
    public final SubtitleListener listener;

    public SubtitleLoadThread(String path, SubtitleListener listener) {
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void run() {
        long start = SystemClock.elapsedRealtime();
        SubtitleInfo info = new SubtitleInfo();
        info.sourcePath = path;
        String name = new File(path).getName();
        String suffix = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        SubtitleParser parser = null;
        if ("srt".equals(suffix)) {
            parser = new SrtParser();
            info.mimeType = MimeTypes.APPLICATION_SUBRIP;
        } else if ("sub".equals(suffix)) {
            parser = new MicroDvdParser();
        }
        if (parser == null) {
            info.status = STATUS_FAILED;
            info.msg = "unsupported subtitle: " + suffix;
        } else {
            try (InputStream data = new FileInputStream(path)) {
                info.subtitle = parser.parse(data, null, name);
                info.status = STATUS_OK;
            } catch (Exception e) {
                info.status = STATUS_FAILED;
                info.msg = String.valueOf(e.getMessage());
            }
        }
        info.usedTime = SystemClock.elapsedRealtime() - start;
        if (!isInterrupted()) {
            listener.onSubtitleInfo(info);
        }
    }
}
