package app.media.player;

/**
 * Player core types as PlayerStrategy assigns them: 1001 the system MediaPlayer, 1003 Apollo,
 * 1004/1008 ExoMediaPlayer.
 */
public class PlayerTypeUtils {

    public static boolean isSystemPlayer(int playerType) {
        return playerType == 1001;
    }
}
