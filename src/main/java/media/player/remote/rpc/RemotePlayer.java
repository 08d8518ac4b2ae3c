/*
 * Operations a remote player exposes. PlayerProcessor decodes each incoming RPC and calls one of
 * these on its handler. Every method except addStatusCallback and removeStatusCallback declares
 * SimplePlayerException, which the processor returns to the client inside the call's result
 * struct.
 */
package media.player.remote.rpc;

import app.device.rpc.CallbackData;

public interface RemotePlayer {
    void setVolume(double newVolume) throws SimplePlayerException;
    /**
     * The processor calls this for the setPositionUpdateInterval RPC, passing the requested
     * interval in milliseconds.
     */
    void setPosition(long newPosition) throws SimplePlayerException;
    void seek(ToggleState newSeekMode, long position) throws SimplePlayerException;
    void setPlayerStyle(String styleJson) throws SimplePlayerException;
    void setMediaSource(String source, String title, boolean auto_start, boolean background, String info) throws SimplePlayerException;
    void setMute(boolean mute) throws SimplePlayerException;
    SimplePlayerStatus getStatus() throws SimplePlayerException;
    boolean isMimeTypeSupported(String mimeType) throws SimplePlayerException;
    SimplePlayerMediaInfo getMediaInfo() throws SimplePlayerException;
    void sendCommand(String command) throws SimplePlayerException;
    void addStatusCallback(CallbackData callback);
    void removeStatusCallback(CallbackData callback);
    long getDuration() throws SimplePlayerException;
    long getPosition() throws SimplePlayerException;
    double getVolume() throws SimplePlayerException;
    boolean isMute() throws SimplePlayerException;
    void pause() throws SimplePlayerException;
    void play() throws SimplePlayerException;
    void stop() throws SimplePlayerException;
}
