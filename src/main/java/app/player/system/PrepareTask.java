/*
 * Runnable that fills a SystemTrackProvider's cached audio and then subtitle track groups,
 * discarding the returned groups.
 */
package app.player.system;

public class PrepareTask implements Runnable{
    public final SystemTrackProvider player;
    public PrepareTask(SystemTrackProvider player){
        this.player = player;
    }
    @Override
    public void run() {
        player.getAudioTracks();
        player.getSubtitleTracks();
    }
}
