/*
 * Runs a video frame preview on its own handler thread. Callers send numbered messages that set
 * the view, Format, extractor and requested time, and message 1 starts a pump that reposts itself.
 * Once previewing, a format and a view are all set, each pump opens the codec if needed and
 * renders every ready output buffer to the view's surface. It then seeks the extractor to the
 * requested time and queues that sample into free input buffers. The worker, decoder and extractor
 * share state through public fields, and errors reach the callback handler as message -1.
 */
package app.video.frame;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer2.Format;

import app.log2.Logger2;
import media.encrypt.EncryptInfo;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.Util;
import app.util.AndroidUtils;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;

/**
 * Callback for the work thread's handler, so every message, including the self-posted pump, runs
 * there one at a time in order.
 */
public class FrameWorker implements Handler.Callback {
	public HandlerThread               handlerThread;
	public Handler                     workHandler;
	/**
	 * Fallback source for encrypted files, read when message 6 builds an extractor.
	 */
	public String                      filePath;
	/**
	 * When non-null, message 6 treats the new file as encrypted and passes this on.
	 */
	public EncryptInfo                 videoInfo;

	public FrameDecoder                decoder;
	public FrameSource                 frameSource;
	public Handler                     callbackHandler;

	/**
	 * Gates all codec work in pumpFrames and chooses the 10 ms or 2000 ms pump delay.
	 */
	public boolean                     previewing;
	public boolean                     released;

	/**
	 * The work thread starts here; the decoder receives the callback handler as its event handler,
	 * which it uses for the -2 first-frame message.
	 */
	public FrameWorker(Handler callbackHandler) {
		this.callbackHandler = callbackHandler;

		handlerThread = new HandlerThread("FFPreview:HandlerThread",
				-10);
		handlerThread.start();
		workHandler = new Handler(handlerThread.getLooper(), this);

		decoder = new MediaCodecDecoder(callbackHandler);
	}

	/**
	 * One pump pass. Apart from rescheduling, it does nothing unless previewing is on and both a
	 * format and a view are set; otherwise it opens the codec on first use, drains output, feeds
	 * input, then reposts itself.
	 */
	public final void pumpFrames() throws MediaCodecUtil.DecoderQueryException, IOException {
		long startTime = SystemClock.uptimeMillis();
		if (previewing && decoder != null && ((MediaCodecDecoder) decoder).format != null &&
				((MediaCodecDecoder) decoder).view != null) {
			MediaCodecDecoder mediaCodecDecoder = (MediaCodecDecoder) decoder;
			if (mediaCodecDecoder.codec == null) {
				// The candidate list is rebuilt only when it is absent or empty, so a later reopen
				// after release reuses the kept entry.
				if (mediaCodecDecoder.decoderInfos == null || mediaCodecDecoder.decoderInfos.isEmpty()) {
					List<MediaCodecInfo> decoderInfos = MediaCodecUtil.getDecoderInfos(mediaCodecDecoder.format.sampleMimeType,
							false, false);
					// only the first decoder found for the mime type is tried
					mediaCodecDecoder.decoderInfos = new ArrayDeque<>(decoderInfos.isEmpty()
							? Collections.<MediaCodecInfo>emptyList()
							: Collections.singletonList(decoderInfos.get(0)));
				}
				if (mediaCodecDecoder.decoderInfos.isEmpty()) {
					throw new RuntimeException("No suitable decoder error!");
				}
				// With a single candidate, a failed openCodec removes it and rethrows; the next
				// pass finds the list empty, queries again and retries, and each failure reaches
				// the callback as message -1.
				while (true) {
					MediaCodecInfo decoderInfo = mediaCodecDecoder.decoderInfos.peekFirst();
					try {
						mediaCodecDecoder.openCodec(decoderInfo);
						break;
					} catch (Exception e) {
						mediaCodecDecoder.decoderInfos.removeFirst();
						if (mediaCodecDecoder.decoderInfos.isEmpty()) {
							throw e;
						}
					}
				}
				// A freshly opened codec holds no buffers yet, so both indices start at -1.
				mediaCodecDecoder.clearInput();
				mediaCodecDecoder.clearOutput();
			}
			if (mediaCodecDecoder.codec == null) {
				throw new RuntimeException("Codec is null error!");
			}

			// drain and render every output buffer that is ready
			boolean continueOutput;
			do {
				continueOutput = false;
				if (mediaCodecDecoder.codec == null) {
					break;
				}
				// A buffer still held from an earlier pass is rendered without dequeuing again.
				if (mediaCodecDecoder.outputIndex < 0) {
					int outputIndex = mediaCodecDecoder.codec.dequeueOutputBuffer
							(mediaCodecDecoder.bufferInfo, 0L);
					// With a zero timeout, format and buffer-set changes loop straight back to
					// dequeue, while any other negative result (nothing ready) ends draining.
					if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						mediaCodecDecoder.codec.setVideoScalingMode(1);
						continueOutput = true;
						continue;
					}
					if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						if (Util.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
							mediaCodecDecoder.outputBuffers = mediaCodecDecoder.codec.getOutputBuffers();
						}
						continueOutput = true;
						continue;
					}
					if (outputIndex < 0) {
						break;
					}
					// An empty buffer flagged end of stream stops draining without being rendered.
					if (mediaCodecDecoder.bufferInfo.size == 0 &&
							(mediaCodecDecoder.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						break;
					}
					mediaCodecDecoder.outputIndex = outputIndex;
					if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						mediaCodecDecoder.outputBuffer = mediaCodecDecoder.codec
								.getOutputBuffer(outputIndex);
					} else {
						mediaCodecDecoder.outputBuffer = mediaCodecDecoder
								.outputBuffers[outputIndex];
					}
					// Position and limit frame the valid bytes reported in bufferInfo; e.g. offset
					// 0 and size 4096 give position 0, limit 4096.
					if (mediaCodecDecoder.outputBuffer != null) {
						mediaCodecDecoder.outputBuffer.position(mediaCodecDecoder.bufferInfo.offset);
						mediaCodecDecoder.outputBuffer.limit(mediaCodecDecoder.bufferInfo
								.offset + mediaCodecDecoder.bufferInfo.size);
					}
				}

				// Passing true renders the buffer to the configured Surface as it is handed back
				// to the codec.
				if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					AndroidUtils.beginSection("releaseOutputBuffer");
					mediaCodecDecoder.codec.releaseOutputBuffer(mediaCodecDecoder.outputIndex, true);
					AndroidUtils.endSection();
				} else {
					mediaCodecDecoder.codec.releaseOutputBuffer(mediaCodecDecoder.outputIndex, true);
				}

				// Runs once per codec lifetime, because release resets the flag.
				if (!mediaCodecDecoder.firstFrameShown) {
					mediaCodecDecoder.firstFrameShown = true;
					if (mediaCodecDecoder.eventHandler != null) {
						//rendered first frame
						Message msg = mediaCodecDecoder.eventHandler.obtainMessage(-2);
						msg.sendToTarget();
					}
					if (mediaCodecDecoder != null && mediaCodecDecoder.view != null
							&& mediaCodecDecoder.view instanceof TextureView
							&& mediaCodecDecoder.format != null) {
						mediaCodecDecoder.view.post(() -> mediaCodecDecoder.onRenderUpdate());
					}
				}
				mediaCodecDecoder.clearOutput();
				// Draining stops once a buffer carries end of stream; otherwise the loop dequeues
				// again.
				if ((mediaCodecDecoder.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					continueOutput = false;
				} else {
					continueOutput = true;
				}
			} while (continueOutput);

			// feed the sample at the requested position into every free input buffer
			boolean continueInput;
			do {
				continueInput = false;
				// Every input buffer filled in this pass is stamped with the same requested time.
				long seekTimeUs = mediaCodecDecoder.timeUs;

				if (mediaCodecDecoder.codec == null) {
					break;
				}
				if (mediaCodecDecoder.inputIndex < 0) {
					mediaCodecDecoder.inputIndex = mediaCodecDecoder.codec
							.dequeueInputBuffer(0L);
					if (mediaCodecDecoder.inputIndex < 0) {
						break;
					}

					if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						mediaCodecDecoder.inputBuffer.data =
								mediaCodecDecoder.codec.getInputBuffer(
										mediaCodecDecoder.inputIndex);
					} else {
						mediaCodecDecoder.inputBuffer.data =
								mediaCodecDecoder.inputBuffers[mediaCodecDecoder.inputIndex];
					}
					// clear() then resets the flags and the freshly fetched codec buffer before
					// the extractor writes into it.
					mediaCodecDecoder.inputBuffer.timeUs = seekTimeUs;
					mediaCodecDecoder.inputBuffer.clear();
				}
				int size = 0;
				DecoderInputBuffer buffer = mediaCodecDecoder.inputBuffer;

				// True once 10 or more time requests have arrived without any frame being
				// rendered.
				boolean isRecycle = mediaCodecDecoder.frameCount >= 10 &&
						!mediaCodecDecoder.firstFrameShown;

				FrameExtractor extractor = mediaCodecDecoder.frameSource.extractor;
				// -3 marks a missing extractor, file or buffer, and it takes the same empty-queue
				// branch below as any non-positive size.
				if (extractor == null || buffer == null ||
						buffer.data == null || extractor.file == null) {
					size = -3;
				} else {
					if(isRecycle){
						extractor.dataSource = null;
					}
					MediaExtractor bufferSource = extractor.extractor;
					int tag = 0;
					if (bufferSource != null) {
						try {
							// Each read seeks again to the sync sample nearest the requested time,
							// so repeated passes for one time feed the same key frame; advance
							// only moves past it within this read.
							bufferSource.seekTo(buffer.timeUs, MediaExtractor
									.SEEK_TO_CLOSEST_SYNC);
							size = bufferSource.readSampleData(buffer.data, tag);
							if (size > 0) {
								bufferSource.advance();
							}
						}catch(Exception e){
							Logger2.info("QT_FrameExtractor","seek error="+e.toString());
							size = 0;
						}
					}
				}
				// With no data, an empty buffer without flags is queued so the slot goes back to
				// the codec, and input stops for this pass.
				if (size <= 0) {
					mediaCodecDecoder.codec.queueInputBuffer(mediaCodecDecoder.inputIndex,
							0, 0, 0L, 0);
					mediaCodecDecoder.clearInput();
					break;
				}

				// Queued with flag 4, MediaCodec's end-of-stream bit.
				if (mediaCodecDecoder.inputBuffer.isEndOfStream()) {
					mediaCodecDecoder.codec.queueInputBuffer(mediaCodecDecoder.inputIndex,
							0, 0, 0L, 4);
					mediaCodecDecoder.clearInput();
					break;
				}

				// Every sample is queued with presentation time 0; only the size read from the
				// extractor is passed along.
				mediaCodecDecoder.inputBuffer.flip();
				mediaCodecDecoder.codec.queueInputBuffer(mediaCodecDecoder.inputIndex,
						0, size, 0L, 0);
				mediaCodecDecoder.clearInput();
				continueInput = true;
			} while (continueInput);
		}
		// The delay is 10 ms while previewing and 2000 ms otherwise, minus this pass's cost and
		// never below 1 ms; e.g. previewing with a 4 ms pass gives 6 ms, and a 15 ms pass gives 1
		// ms. Pending pumps are removed so only one stays queued. An exception earlier in the pass
		// skips all of this, so pumping stops until message 1 arrives again.
		long delay = previewing ? 10 : 2000;
		workHandler.removeMessages(MSG_PUMP);
		long cost = SystemClock.uptimeMillis() - startTime;
		delay = delay - cost;
		if (delay <= 0) {
			delay = 1;
		}
		workHandler.sendEmptyMessageDelayed(MSG_PUMP, delay);
	}

	/**
	 * Final teardown. Nulling callbackHandler first means later errors go unreported, and quitting
	 * the thread discards any pending pump.
	 */
	public final void release() {
		callbackHandler = null;
		if (decoder != null) {
			((MediaCodecDecoder) decoder).release();
		}
		closeExtractor();

		handlerThread.quit();
		released = true;
	}

	/** Closes the current file and its extractor, if any. */
	private void closeExtractor() {
		if (frameSource != null && frameSource.extractor != null) {
			if (frameSource.extractor.file != null) {
				try {
					frameSource.extractor.file.close();
				} catch (IOException e) {
					Logger2.error("QT_FrameExtractor", "close error=" + e.toString());
				}
			}
			if (frameSource.extractor.extractor != null) {
				frameSource.extractor.extractor.release();
			}
		}
	}

	private static final int MSG_PUMP = 2;

	/**
	 * Dispatches numbered commands: 1 starts previewing and pumps at once, 2 pumps, 3 sets the
	 * view, 4 sets the requested time in microseconds (a Long), 5 sets the Format, 6 opens a new
	 * path, 7 stops and releases the decoder, and 8 tears everything down. An exception is posted
	 * to callbackHandler as message -1 with the exception as obj, and every message reports as
	 * handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
				case 1:
					previewing = true;
					workHandler.removeMessages(MSG_PUMP);
					workHandler.sendEmptyMessage(MSG_PUMP);
					break;
				case 2:
					pumpFrames();
					break;
				case 3:
					((MediaCodecDecoder) decoder).view = (View) msg.obj;
					break;
				case 4:
					long timeUs = (Long) msg.obj;
					MediaCodecDecoder mediaDecoder = ((MediaCodecDecoder) decoder);
					mediaDecoder.timeUs = timeUs;
					// The count stops at 100, well above the threshold of 10 that pumpFrames
					// checks.
					if (mediaDecoder.frameCount < 100) {
						mediaDecoder.frameCount++;
					}
					break;
				case 5:
					((MediaCodecDecoder) decoder).format = msg.obj != null ? (Format) msg.obj : null;
					break;
				case 6:
					// The new extractor is built before the old one is closed; the encryption flag
					// comes from whether videoInfo is non-null, and filePath is the fallback
					// source.
					FrameExtractor extractor = new FrameExtractor((String)msg.obj, videoInfo != null, videoInfo, filePath);
					closeExtractor();
					frameSource = new FrameSource();
					frameSource.extractor = extractor;
					((MediaCodecDecoder) decoder).frameSource = frameSource;
					break;
				// Stopping releases the codec but keeps format, view and extractor, so message 1
				// can reopen it; the decoder's eventHandler stays null afterward, so no further -2
				// message is sent.
				case 7:
					previewing = false;
					if (decoder != null) {
						((MediaCodecDecoder) decoder).release();
					}
					break;
				case 8:
					release();
					break;
			}
		} catch (Exception e) {
			if (callbackHandler != null) {
				callbackHandler.obtainMessage(-1,
						e).sendToTarget();
			}
		}
		return true;
	}
}
