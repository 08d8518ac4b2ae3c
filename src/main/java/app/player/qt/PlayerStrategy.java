/*
 * Chooses and builds the playback engine: createMediaPlayer reads the public playerType, returns
 * an Apollo, ExoMediaPlayer or SystemMediaPlayer instance, and rewrites playerType to the kind it
 * actually built.
 */
package app.player.qt;

import android.content.Context;

import app.player.system.SystemMediaPlayer;
import util.text.StringFormatter;
import player.exo.source.ExoMediaPlayer;

import java.lang.reflect.Constructor;

public class PlayerStrategy {

    public Context context;
    public int playerType = 1000;
    public VideoPlayer listener;

    public interface VideoPlayer {
    }

    public PlayerStrategy(Context context, VideoPlayer listener) {
        // Keeps the application context, so the engines built later never hold the caller's own
        // context.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    // 1003: Apollo 播放器；1004/1008: ExoMediaPlayer；其余回退到 1001 系统播放器
    public BufferingSource createMediaPlayer(final boolean isLocal, final boolean useHW) {
        StringFormatter.appendAndLog(StringFormatter.builder("getMediaPlayer mPlayerType="), this.playerType, "QT_MediaPlayerStrategy");

        if (this.playerType == 1003) {
            this.playerType = 1003;
            BufferingSource player = null;
            try {
                // Loaded by name so this class links without Apollo present; any Throwable, from a
                // missing class to a failing constructor, leaves player null.
                Class<?> clazz = Class.forName("com.google.android.exoplayer.ext.apollo.ApolloMediaPlayer");
                Constructor<?> c = clazz.getConstructor(Context.class, boolean.class);
                player = (BufferingSource) c.newInstance(context, isLocal);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (player != null) {
                return player;
            }
        } else if (this.playerType == 1004) {
            this.playerType = 1004;
            return new ExoMediaPlayer(context, 1004, useHW);
        } else if (this.playerType == 1008) {
            this.playerType = 1008;
            return new ExoMediaPlayer(context, 1008, useHW);
        }

        // For example, playerType 1003 with the Apollo class absent logs the trace, lands here and
        // leaves playerType at 1001, so later calls build the system player until the field is set
        // again.
        this.playerType = 1001;
        return new SystemMediaPlayer(context, useHW);
    }
}
