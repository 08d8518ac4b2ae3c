/*
 * Maps a raw error code to a DetachResult. 0 becomes code 1 with "execute success"; -5 keeps its
 * value; any other value becomes -99. Each failure message embeds the raw code and the static
 * lastMessage, so errorCode 7 yields code -99 with 7 in its text.
 */
package app.media.transcode;

import media.encrypt.EncryptInfo;
import util.text.StringFormatter;
import app.video.metadata.VideoMetadata;

public class ResultCodes {
    public static String audioSuffix = "";
    public static boolean released = false;
    public static EncryptInfo encryptInfo;
    public static VideoMetadata videoMetadata;

    public static String lastMessage = "";

    public static DetachResult fromErrorCode(int errorCode, long conversionMs) {
        int code;
        String message;
        if (errorCode == 0) {
            code = 1;
            message = "execute success";
        } else if (errorCode == -5) {
            code = errorCode;
            message = StringFormatter.formatCount("execute fail, errCode=", errorCode, "--errMsg=").append(lastMessage).toString();
        } else {
            code = -99;
            message = StringFormatter.formatCount("execute fail, errCode=", errorCode, "--errMsg=").append(lastMessage).toString();
        }
        return new DetachResult(code, message, conversionMs);
    }
}
