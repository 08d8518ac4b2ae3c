/*
 * Empty marker interface; FrameWorker casts its decoder field to MediaCodecDecoder.
 */
package app.video.frame;

public interface FrameDecoder {}
