/*
 * Plain result holder: every field is a string defaulting to empty, so keys that are missing read
 * as empty, and toString joins the name=value pairs with hyphens.
 */
package app.video.metadata;

public class VideoMetadata {
	public String mimeType = "";
	public String videoCodec = "";
	public String audioCodec = "";
	public  String videoRotation = "";
	public  String duration = "";
	public  String fileSize = "";
	public  String videoWidth = "";
	public  String videoHeight = "";

	@Override
	public String toString() {
		return "mimeType=" + mimeType + "-" +
				"videoCodec=" + videoCodec + "-" +
				"audioCodec=" + audioCodec + "-" +
				"videoRotation=" + videoRotation + "-" +
				"duration=" + duration + "-" +
				"fileSize=" + fileSize + "-" +
				"videoWidth=" + videoWidth + "-" +
				"videoHeight=" + videoHeight;
	}
}
