/*
 * Mutable holder for the current FrameExtractor, shared by FrameWorker and MediaCodecDecoder.
 */
package app.video.frame;

public class FrameSource {
	public FrameExtractor extractor;
}
