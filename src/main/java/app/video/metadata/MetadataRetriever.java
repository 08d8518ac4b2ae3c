/*
 * Reads container metadata through an optional FFmpeg-based retriever class reached only by
 * reflection, so the app works without it on the classpath. isAvailable tests whether that class
 * loads. retrieveMetadata creates an instance, sets its data source and asks for each key in
 * MetadataKeys. It copies non-null values into a VideoMetadata and destroys the retriever at the
 * end. Calls are serialized on the shared singleton.
 */
package app.video.metadata;

import android.util.Log;

import media.encrypt.EncryptInfo;

import java.io.File;
import java.lang.reflect.Method;

public class MetadataRetriever {

	public static MetadataRetriever instance;

	/**
	 * Lazily creates the shared instance; the check inside the class lock keeps concurrent first
	 * calls from building two.
	 */
	public static MetadataRetriever getInstance() {
		if (instance == null) {
			synchronized (MetadataRetriever.class) {
				if (instance == null) {
					instance = new MetadataRetriever();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns false when the retriever class cannot be loaded, logging the lookup error.
	 */
	public static boolean isAvailable() {
		boolean ret = true;
		try {
			Class retrieverClass = Class.forName("com.google.android.exoplayer2.ext.ffmpeg.metadata" +
					".FFmpegMetadataRetriever");
		} catch (ClassNotFoundException e) {
			ret = false;
			Log.e("b", "found class error=" + e.toString());
		}
		return ret;
	}

	/**
	 * Returns null for a null, empty or nonexistent path. Otherwise it always returns an object,
	 * whose fields stay empty strings for any key that came back null or was never read because
	 * the lookup threw.
	 */
	public VideoMetadata retrieveMetadata(String filePath, EncryptInfo encryptInfo) {

		synchronized (this) {
			if (filePath == null || "".equals(filePath)) {
				return null;
			}
			File file = new File(filePath);
			if (!file.exists()) {
				Log.e("b", "filePath[" + filePath + "]not exist...");
				return null;
			}

			VideoMetadata videoMetadata = new VideoMetadata();
			Class retrieverClass = null;
			Object metadataRetriever = null;
			try {
				retrieverClass = Class.forName("com.google.android.exoplayer2.ext.ffmpeg.metadata" +
						".FFmpegMetadataRetriever");
				metadataRetriever = retrieverClass.newInstance();
				Method setDataSource = retrieverClass.getDeclaredMethod("setDataSource",
						new Class[]{String.class, int.class, long.class, int.class});
				// Encrypted files pass the EncryptInfo offset, length and flags to the
				// four-argument setDataSource; plain files pass zeros for all three.
				if (encryptInfo != null) {
					setDataSource.invoke(metadataRetriever, filePath, encryptInfo.offset, encryptInfo.length, encryptInfo.flags);
				} else {
					setDataSource.invoke(metadataRetriever, filePath, 0, 0, 0);
				}
				for (int i = 0; i < MetadataKeys.keys.length; i++) {
					String key = MetadataKeys.keys[i];
					String value = (String) retrieverClass.getDeclaredMethod("extractMetadata",
							new Class[]{String.class})
							.invoke(metadataRetriever, key);
					if (value != null) {
						Log.i("b", "Key: " + key + " Value: " +
								value);
						switch (key) {
							case "mime_type":
								videoMetadata.mimeType = value;
								break;
							case "duration":
								videoMetadata.duration = value;
								break;
							case "audio_codec":
								videoMetadata.audioCodec = value;
								break;
							case "video_codec":
								videoMetadata.videoCodec = value;
								break;
							case "rotate":
								videoMetadata.videoRotation = value;
								break;
							case "filesize":
								videoMetadata.fileSize = value;
								break;
							case "video_width":
								videoMetadata.videoWidth = value;
								break;
							case "video_height":
								videoMetadata.videoHeight = value;
								break;
							default:
								break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("b", "MetadataRetriever error=" + e.toString());
			} finally {
				// metadataRetriever is set only after retrieverClass loaded, so the destroy lookup
				// never runs on a null class.
				if (metadataRetriever != null) {
					try {
						Method release = retrieverClass.getDeclaredMethod("destroy", new Class[]{});
						release.invoke(metadataRetriever);
					} catch (Exception e) {
						Log.e("b", "release metadata error=" + e.toString());
					}
				}
			}
			return videoMetadata;
		}
	}
}
