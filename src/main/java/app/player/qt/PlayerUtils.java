package app.player.qt;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.common.util.MediaFilesKt;
import app.play.stats.MediaPlayerManager;
import app.play.stats.PlayRequest;
import app.play.stats.PlayStatInfo;
import app.stream.server.MediaServer;
import media.encrypt.EncryptInfo;
import media.metadata.MediaTrackInfo;

/**
 * The track-info helpers return null and the listener helpers register nothing, so callers must
 * handle a null MediaTrackInfo.
 */
public final class PlayerUtils {

    public static MediaTrackInfo getVideoInfo(BufferingSource $this$videoInfo) {
        return null;
    }

    public static void addErrorListener(BufferingSource $this$addErrorListener, BufferingSource.CacheFactory listener) {
    }

    public static void addInfoListener(BufferingSource $this$addInfoListener, BufferingSource.MetadataListener listener) {
    }

    public static MediaTrackInfo getLastVideoInfo(BufferingSource $this$lastVideoInfo) {
        return null;
    }

    public static boolean isPlaying(BufferingSource $this$isPlaying) {
        return $this$isPlaying.isPlaying();
    }

    /**
     * The layout of the request's one local file when it is an encrypted partner download, else
     * null. The request's own encryptInfo wins; with keep, a layout read from the file is stored
     * there for the next call.
     */
    public static EncryptInfo getEncryptInfo(PlayRequest.Request request, Context context, boolean keep) {
        if (request == null) {
            return null;
        }
        if (request.encryptInfo != null) {
            return request.encryptInfo;
        }
        if (request.urls == null || request.urls.length != 1) {
            return null;
        }
        EncryptInfo info = MediaFilesKt.loadMediaInfo(request.urls[0], context);
        if (keep) {
            request.encryptInfo = info;
        }
        return info;
    }

    /** The loopback MediaServer URL that serves the file decrypted (its video, or its audio part); the server serves it from now on. */
    public static String decryptUrl(String path, boolean pureAudioMode) {
        try {
            MediaServer.servedPaths.add(path);
            return "http://127.0.0.1:59999/?type=decrypt&path=" + URLEncoder.encode(path, "UTF-8")
                    + "&pure_audio_mode=" + (pureAudioMode ? 1 : 0);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the caller's play record to the manager's stats for the reporters. */
    public static void bindPlayStat(PlayStatInfo info, MediaPlayerManager manager) {
        if (manager.playStats != null) {
            manager.playStats.statInfo = info;
        }
    }

}
