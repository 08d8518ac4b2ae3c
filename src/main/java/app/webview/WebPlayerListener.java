/*
 * One interface combining the VideoPlayer control, error, prepared, buffer, completion and kernel
 * listener callbacks.
 */
package app.webview;

import player.core.VideoPlayer;

public interface WebPlayerListener
        extends VideoPlayer.OnControlListener, VideoPlayer.OnErrorListener, VideoPlayer.OnPreparedListener,
        VideoPlayer.OnBufferListener, VideoPlayer.OnCompletionListener, VideoPlayer.OnKernelListener {

}
