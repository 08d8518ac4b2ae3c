/*
 * Opens a local video so its samples can be read. The constructor opens the file and picks one of
 * three MediaExtractor data sources, based on the encryption flag, API level and device. It then
 * selects the first video track. FrameWorker builds one of these for each path message, reads
 * samples through the public extractor and file fields, and closes both itself.
 */
package app.video.frame;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import app.log2.Logger2;
import app.encrypt.source.DecryptMediaSource;
import media.encrypt.EncryptInfo;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public class FrameExtractor {
	public static final byte[]         startCode = new byte[]{0x00, 0x00, 0x00, 0x01};
	public MediaExtractor              extractor;
	public RandomAccessFile            file;
	public DataSource                  dataSource;
	public byte[]                      buffer;

	public EncryptInfo                 videoInfo;

	/**
	 * Returns early on a null or empty path, leaving every field null, so FrameWorker later sees a
	 * null file and queues empty input. Failures after that are logged, not thrown, so the object
	 * may hold an open file but an extractor with no source or no selected track.
	 */
	public FrameExtractor(String uriPath, boolean encrypt, EncryptInfo fileDataSource, String filePath) {
		if (uriPath == null || uriPath.isEmpty()) {
			return;
		}

		videoInfo = fileDataSource;
		try {
			file = new RandomAccessFile(uriPath, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			// 128 KiB, i.e. 131072 bytes; if this allocation fails, construction stops before any
			// MediaExtractor is created.
			buffer = new byte[1024 * 128];
		} catch (OutOfMemoryError e) {
			Logger2.error("QT_FrameExtractor", "malloc memory error=" + e.toString());
			return;
		}

		Logger2.info("QT_FrameExtractor", "initMediaExtractor uriPath=" + uriPath);

		try {
			extractor = new MediaExtractor();
			if(encrypt){
				// The decrypting source needs API 23 (M), where MediaExtractor accepts a
				// MediaDataSource, plus an opened file and EncryptInfo, and it is skipped wherever
				// isVivoLegacy is true; otherwise encrypted input falls back to the separate
				// filePath argument.
				if(videoInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && null != file && !isVivoLegacy()){
					Logger2.info("QT_FrameExtractor", "encrypted video, use decryptMediaSource...");
					DecryptMediaSource decryptMediaSource = new DecryptMediaSource(videoInfo,file);
					extractor.setDataSource(decryptMediaSource);
				}else{
					Logger2.info("QT_FrameExtractor", "encrypted video, use localHttpProxy...");
					extractor.setDataSource(filePath);
				}
			}else{
				Logger2.info("QT_FrameExtractor", "normal video, use normal path...");
				extractor.setDataSource(uriPath);
			}
			// Only the first track whose MIME starts with video/ is selected; if there is none, no
			// track is selected and later reads yield no data.
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if (mime != null && mime.startsWith("video/")) {
					extractor.selectTrack(i);
					break;
				}
			}
		} catch (Exception e) {
			Logger2.info("QT_FrameExtractor", "mediaExtractor setDataSource error=" + e.toString());
		}
	}

	/**
	 * True when the lowercased Build.BRAND contains the matched substring and the API level is 23
	 * through 25; e.g. API 24 gives true, API 26 false. A null or empty brand never matches.
	 */
	public static boolean isVivoLegacy(){
		String vivoDeviceModel = Build.BRAND;
		if(TextUtils.isEmpty(vivoDeviceModel)){
			vivoDeviceModel = "";
		}else{
			vivoDeviceModel = vivoDeviceModel.toLowerCase();
		}
		if (vivoDeviceModel.contains("vivo") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
			return true;
		}
		return false;
	}
}
