/*
 * Owns the MediaCodec that renders preview frames straight onto a view's Surface, plus the buffer
 * indices and cursors through which FrameWorker drives it. openCodec needs format and view set
 * first, because configureCodec builds the MediaFormat from format and the Surface from view.
 * Input and output indices use -1 to mean no buffer is held. release returns everything to that
 * idle state so a later pump can reopen the codec.
 */
package app.video.frame;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.util.Util;
import app.util.AndroidUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

@TargetApi (16)
public class MediaCodecDecoder implements FrameDecoder {

	public View						view;
	public FrameSource					frameSource;
	public MediaCodec                  codec;
	public Handler                     eventHandler;
	public Format                      format;
	@Nullable
	public ArrayDeque<MediaCodecInfo> decoderInfos;
	public Surface surface;
	// Requested frame time in microseconds, set by message 4 and used as the seek target for every
	// queued input sample.
	public long                        timeUs;
	// Counts time requests since the last release; FrameWorker caps it at 100 and checks it
	// against 10.
	public int                         frameCount;

	// Reused for every input slot; only its data reference and time change on each dequeue.
	public final DecoderInputBuffer inputBuffer;
	public final MediaCodec.BufferInfo bufferInfo;

	public MediaCodecDecoder(Handler eventHandler) {
		this.eventHandler = eventHandler;

		inputBuffer = new DecoderInputBuffer(DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_DISABLED);
		bufferInfo = new MediaCodec.BufferInfo();
	}

	public boolean firstFrameShown = false;

	// Index of the codec buffer currently held, or -1; pumpFrames dequeues a new one only while
	// the index is negative.
	public int                       inputIndex;
	public int                       outputIndex;
	// Filled only below API 21, where buffers come from these arrays instead of per-index getters.
	public ByteBuffer[]              inputBuffers;
	public ByteBuffer[]              outputBuffers;
	public ByteBuffer                outputBuffer;

	// Creates the codec by name, configures it and starts it. On failure the partly built codec is
	// released and the exception rethrown, and this.codec is assigned only after every step
	// succeeds, so a failed attempt leaves it unchanged.
	public final void openCodec(MediaCodecInfo codecInfo) throws IOException {

		String codecName = codecInfo.name;
		String tag = "f";
		Log.e(tag, "codecInfo.name=" + codecName);

		MediaCodec codec = null;
		try {
			codec = MediaCodec.createByCodecName(codecName);
			configureCodec(codec);
			codec.start();
			if (Util.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				inputBuffers = codec.getInputBuffers();
				outputBuffers = codec.getOutputBuffers();
			}
		} catch (Exception e) {
			if (codec != null) {
				if (Util.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					inputBuffers = outputBuffers = null;
				}
				codec.release();
			}
			throw e;
		}
		this.codec = codec;
	}

	// The nested finally blocks make sure release runs even if stop throws, and that codec ends up
	// null either way.
	public void release() {
		eventHandler = null;
		firstFrameShown = false;
		clearInput();
		clearOutput();
		if (Util.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			inputBuffers = null;
			outputBuffers = null;
		}
		if (codec != null) {
			try {
				codec.stop();
			} finally {
				try {
					codec.release();
				} finally {
					codec = null;
				}
			}
		}
		if (surface != null) {
			try {
				// Only the TextureView case built this Surface itself in configureCodec; a
				// SurfaceView's Surface comes from its holder and is left alone.
				if (view instanceof TextureView) {
					surface.release();
				}
			} catch (Exception e) {
				Log.e("f", "surface release error=" + e.toString());
			} finally {
				surface = null;
			}
		}
		frameCount = 0;
	}

	public final void clearInput() {
		inputIndex = -1;
		inputBuffer.data = null;
	}

	public final void clearOutput() {
		outputIndex = -1;
		outputBuffer = null;
	}

	// Builds the MediaFormat from the current format field, which must be non-null.
	public final void configureCodec(MediaCodec codec) {
		Format format = this.format;
		MediaFormat mediaFormat = new MediaFormat();
		mediaFormat.setString(MediaFormat.KEY_MIME, format.sampleMimeType);
		mediaFormat.setInteger(MediaFormat.KEY_WIDTH, format.width);
		mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, format.height);
		AndroidUtils.applyInitializationData(mediaFormat, format.initializationData);
		float frameRate = format.frameRate;
		// -1 marks an unknown frame rate, and the key is then left out.
		if (frameRate != -1.0F) {
			mediaFormat.setFloat(MediaFormat.KEY_FRAME_RATE, frameRate);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			AndroidUtils.setInteger(mediaFormat, "rotation-degrees", format.rotationDegrees);
		}
		AndroidUtils.applyColorInfo(mediaFormat, format.colorInfo);
		if (Util.SDK_INT >= Build.VERSION_CODES.M) {
			mediaFormat.setInteger(MediaFormat.KEY_PRIORITY, 0 /* realtime priority */);
		}
		// These vendor keys are applied only when Util.MANUFACTURER equals NVIDIA.
		if ("NVIDIA".equals(Util.MANUFACTURER)) {
			mediaFormat.setInteger("no-post-process", 1);
			mediaFormat.setInteger("auto-frc", 0);
		}
		Log.e("f", "mediaFormat=" + mediaFormat.toString());
		if (view instanceof TextureView) {
			SurfaceTexture surfaceTexture = ((TextureView) view).getSurfaceTexture();
			if (surfaceTexture != null) {
				surface = new Surface(surfaceTexture);
			}
		} else if (view instanceof SurfaceView) {
			SurfaceHolder holder = ((SurfaceView) view).getHolder();
			if (holder != null) {
				surface = holder.getSurface();
			}
		}
		// With no Surface, e.g. a TextureView whose SurfaceTexture is not yet available, the codec
		// is left unconfigured.
		if (surface == null) {
			return;
		}

		codec.configure(mediaFormat, surface, null, 0);
	}

	// Posted to the view's thread after the first rendered frame when the view is a TextureView;
	// the body is empty.
	public void onRenderUpdate() {

	}
}
