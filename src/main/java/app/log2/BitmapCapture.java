package app.log2;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Player helpers around frames and tracks: a frame grabbed from the media file, whether a player
 * type reports its first rendered frame itself, and track language names.
 */
public final class BitmapCapture {

    private BitmapCapture() {
    }

    /**
     * The frame nearest timeMs of the file at path (a path or a URI), or null when it can't be
     * read.
     */
    public static Bitmap captureFrame(String path, long timeMs, Context context) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Uri uri = Uri.parse(path);
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(context, uri);
            }
            return retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            Logger2.error("QT_BitmapCapture", "captureFrame error=" + e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing more to free
            }
        }
    }

    /**
     * Whether the player type reports its first rendered frame: the ExoPlayer cores (1004, 1008)
     * always, the system player (1001) from API 17 on.
     */
    public static boolean isFrameCaptureSupported(int playerType) {
        if (playerType == 1004 || playerType == 1008) {
            return true;
        }
        return playerType == 1001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * The display name of a track's language code ("en" gives "English"); the code itself when
     * Java does not know it, and "" for none or "und".
     */
    public static String languageName(String code) {
        if (TextUtils.isEmpty(code) || "und".equals(code)) {
            return "";
        }
        String name = new Locale(code).getDisplayLanguage();
        return TextUtils.isEmpty(name) ? code : name;
    }
}
