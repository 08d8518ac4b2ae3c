package app.webview;

import player.core.VideoPlayer;

/**
 * Joins all VideoPlayer listener types so a single object can receive every callback.
 */
public interface WebPlayerListener
        extends VideoPlayer.ListenerD, VideoPlayer.ListenerF, VideoPlayer.ListenerA, VideoPlayer.ListenerE, VideoPlayer.ListenerC, VideoPlayer.ListenerB {

}
