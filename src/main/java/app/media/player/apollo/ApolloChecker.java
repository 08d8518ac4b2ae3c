/*
 * Reports whether the Apollo player class can be loaded, logging a warning and returning false
 * when Class.forName cannot find it.
 */
package app.media.player.apollo;

import app.util.AppUtils;

public class ApolloChecker {

    /**
     * 是否存在Apollo
     */
    public static boolean isApolloAvailable() {
        try {
            Class.forName("com.google.android.exoplayer.ext.apollo.ApolloMediaPlayer");
        } catch (ClassNotFoundException e) {
            AppUtils.logWarn(ApolloChecker.class.getSimpleName(), "Apollo is not install!");
            return false;
        }
        return true;
    }
}
