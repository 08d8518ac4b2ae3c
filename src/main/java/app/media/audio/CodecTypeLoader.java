/*
 * Scans the device's media codecs for the distinct video and audio MIME types its decoders support
 * and caches them in the static Logger2.codecTypes. A non-null cached value skips the scan, and a
 * failed scan stores null so a later run retries.
 */
package app.media.audio;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Pair;

import app.activation.state.Logger2;
import app.thread.Task;

import java.util.ArrayList;

public final class CodecTypeLoader extends Task {

    @Override
    public void run() {
        Pair<String, String> mimetype = Logger2.codecTypes;
        if (mimetype == null) {
            try {
                ArrayList<String> video = new ArrayList<>();
                ArrayList<String> audio = new ArrayList<>();
                int codecCount = MediaCodecList.getCodecCount();
                for (int i = 0; i < codecCount; i++) {
                    MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                    // Encoders are skipped, so the lists name only formats the device can decode.
                    if (codecInfo.isEncoder()) continue;
                    String[] supportedTypes = codecInfo.getSupportedTypes();
                    if (supportedTypes != null && supportedTypes.length != 0) {
                        for (String type : supportedTypes) {
                            // Types are sorted by prefix and deduplicated in first-seen order; a
                            // type with neither prefix is dropped.
                            if (type.startsWith("video") && !video.contains(type)) {
                                video.add(type);
                            }
                            if (type.startsWith("audio") && !audio.contains(type)) {
                                audio.add(type);
                            }
                        }
                    }
                }
                // Each list's toString is stripped of spaces, e.g. "[video/avc, video/hevc]"
                // becomes "[video/avc,video/hevc]"; first holds video, second audio.
                mimetype = Pair.create(video.toString().replace(" ", ""), audio.toString().replace(" ", ""));
                Logger2.codecTypes = mimetype;
            } catch (Exception e) {
                e.printStackTrace();
                mimetype = null;
            }
        }
        Logger2.codecTypes = mimetype;
    }
}
