package app.player.service;

import android.content.Context;
import android.content.Intent;

import app.activation.state.Logger2;
import app.common.CommonEnv;
import app.common.util.CommonUtilsKt;
import com.elvino.transfer.feature.feedback.activity.FeedbackActivity;
import com.elvino.transfer.feature.player.ui.model.SiteInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The player's switches and host hooks, looked up through ServiceLocator / Logger2.getService.
 * The switches are the player's preferences ("QuantumPlayer"); the hooks for web sites serve a
 * local-files app: it has no site guide, exit guide or link page to show.
 */
public class PlayerFunctionService {

    /** 0 follows the video, 1 starts in landscape, 2 follows the system's auto-rotate setting. */
    public int getRotateMode() {
        return CommonUtilsKt.getIntPref("player_rotate_mode", 0);
    }

    public boolean isAutoResume() {
        return CommonUtilsKt.getIntPref("player_auto_resume", 0) == 1;
    }

    /** The decoder for videos that chose none (decoderType 0): software unless set to hardware. */
    public boolean useSoftDecoder() {
        return CommonUtilsKt.getIntPref("player_default_decoder", 1) == 1;
    }

    public boolean isRememberBrightness() {
        return CommonUtilsKt.getIntPref("player_remember_brightness", 1) == 1;
    }

    public boolean isFloatEnabled() {
        return CommonUtilsKt.getIntPref("player_float_enabled", 1) == 1;
    }

    public boolean isMusicEnabled() {
        return CommonUtilsKt.getIntPref("player_music_enabled", 1) == 1;
    }

    public boolean isEqualizerEnabled() {
        return CommonUtilsKt.getIntPref("player_equalizer_enabled", 1) == 1;
    }

    public boolean isFeedbackEnabled() {
        return CommonUtilsKt.getIntPref("player_feedback_enabled", 1) == 1;
    }

    /** Shows the guide of a video's web site; true when one was shown. */
    public boolean showSiteGuide(Context context, SiteInfo siteInfo, Function0<Unit> onClose) {
        return false;
    }

    /** Shows a guide when the user leaves the player; true when one was shown. */
    public boolean showExitGuide(Context context, String from, Function0<Unit> onClose) {
        return false;
    }

    /** Opens the page of a video whose link failed; true when it was handled. */
    public boolean handleLinkError(Context context, String pageUrl, String referrer, Function0<Unit> onClose) {
        return false;
    }

    /** Looks up a video's web site; tells the caller while it is loading. */
    public void checkSite(String url, Function1<Boolean, Unit> onLoading) {
        onLoading.invoke(false);
    }

    /** Remembers the last file played, for the player's "continue" entry. */
    public void onVideoPlayed(String path) {
        if (path != null) {
            Logger2.putString("player_last_played", path);
        }
    }

    /** Opens the feedback page with the file that failed to play attached, for the user to send. */
    public void uploadErrorFile(String path, long position) {
        Context context = CommonEnv.getContext();
        context.startActivity(new Intent(context, FeedbackActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("from", "playback_error")
                .putExtra("file_path", path));
    }

    /** The folder the user keeps subtitle files in ("player_subtitle_dir"), or null for none. */
    public String getRecordedFilePath() {
        return Logger2.getString("player_subtitle_dir", null);
    }
}
