/*
 * Fixed keys that MetadataRetriever queries in order, each handled by one switch case.
 */
package app.video.metadata;

public class MetadataKeys {
	public static final String[]    keys = {"mime_type", "duration",
			"audio_codec", "video_codec",
			"rotate", "filesize",
			"video_width", "video_height"};
}
